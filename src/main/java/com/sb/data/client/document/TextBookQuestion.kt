/*
 * Describes one textbook question that is read by Gson and made Parcelable through Parcelize, with
 * its page range nested as another Parcelable. Only the number and type fields get non-null
 * getters.
 */
package com.sb.data.client.document

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookQuestion(
    val id: Number?,
    val sectionId: Number?,
    val chapterId: Number?,
    @SerializedName("number") private val _number: String? = "",
    val parentEditionQuestionId: Number?,
    @SerializedName("type") private val _type: String? = "",
    val text: String?,
    val pageRange: TextBookPageRange?,
    val forceSortIndex: Number?
): Parcelable {
    /**
     * Falls back to an empty string when Gson left the field null, and type below does the same.
     */
    val number: String
        get() = _number ?: ""

    val type: String
        get() = _type ?: ""
}
