/*
 * Holds one textbook chapter with its nested sections and questions, built by Gson and passed as a
 * Parcelable. The name, number and list getters return empty values for null, but id, bookId and
 * pageRange can still be null.
 */
package com.sb.data.client.document

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TextbookChapter(
    val id: Number?,
    val bookId: Number?,
    @SerializedName("name")
    private val _name: String? = "",

    @SerializedName("number")
    private val _number: String? = "",

    val pageRange: TextBookPageRange?,

    @SerializedName("sections")
    private val _sections: List<TextBookSection>? = arrayListOf(),

    @SerializedName("questions")
    private val _questions: List<TextBookQuestion>? = arrayListOf()
) : Parcelable {
    val name: String
        get() = _name ?: ""

    val number: String
        get() = _number ?: ""

    val sections: List<TextBookSection>
        get() = _sections ?: ArrayList()

    val questions: List<TextBookQuestion>
        get() = _questions ?: ArrayList()
}
