/*
 * Holds nullable lower and higher page bounds, made Parcelable by the Parcelize plugin for Android
 * parcels.
 */
package com.sb.data.client.document

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookPageRange(
    val higher: Number?,
    val lower: Number?
): Parcelable
