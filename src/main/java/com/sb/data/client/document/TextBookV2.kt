/*
 * Holds a textbook's catalogue data from JSON and sends it between Android components as a
 * Parcelable. Every field has a non-null getter that replaces null with an empty string or zero.
 */
package com.sb.data.client.document

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookV2(
    @SerializedName("title") private val _title: String? = "",
    @SerializedName("isbn") private val _isbn: String? = "",
    @SerializedName("author") private val _author: String? = "",
    @SerializedName("edition") private val _edition: String? = "",
    @SerializedName("publisher") private val _publisher: String? = "",
    @SerializedName("pictureLink") private val _pictureLink: String? = "",
    @SerializedName("lastUpdate") private val _lastUpdate: Long? = 0L,
    @SerializedName("status") private val _status: String? = "",
    @SerializedName("id") private val _id: Int? = 0
) : Parcelable {
    val title: String
        get() = _title ?: ""
    val isbn: String
        get() = _isbn ?: ""
    val author: String
        get() = _author ?: ""
    val edition: String
        get() = _edition ?: ""
    val publisher: String
        get() = _publisher ?: ""
    val pictureLink: String
        get() = _pictureLink ?: ""
    /**
     * A missing or null lastUpdate reads as 0L, the same as an explicit zero.
     */
    val lastUpdate: Long
        get() = _lastUpdate ?: 0L
    val status: String
        get() = _status ?: ""
    /**
     * An id of 0 also stands for an absent id.
     */
    val id: Int
        get() = _id ?: 0
}
