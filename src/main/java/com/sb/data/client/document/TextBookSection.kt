/*
 * Holds one textbook section, filled by Gson from JSON and made Parcelable by Parcelize. Its
 * getters turn a null backing field into 0, an empty string or an empty list, so only pageRange
 * can return null.
 */
package com.sb.data.client.document

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextBookSection(
    @SerializedName("id")
    private val _id: Int? = 0,

    @SerializedName("name")
    private val _name: String? = "",

    @SerializedName("number")
    private val _number: String? = "",

    val pageRange: TextBookPageRange?,

    @SerializedName("questions")
    private val _questions: List<TextBookQuestion>? = arrayListOf()
) : Parcelable {
    /**
     * A null or missing id reads as 0, so it looks the same as a real id of 0.
     */
    val id: Int
        get() = _id ?: 0
    val name: String
        get() = _name ?: ""
    val number: String
        get() = _number ?: ""
    val questions: List<TextBookQuestion>
        get() = _questions ?: ArrayList()
}
