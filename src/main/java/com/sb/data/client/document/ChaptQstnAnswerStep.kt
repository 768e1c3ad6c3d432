/*
 * Holds one named answer step read by Gson, which can leave the fields null despite their
 * defaults, so the getters substitute empty strings.
 */
package com.sb.data.client.document

import com.google.gson.annotations.SerializedName

data class ChaptQstnAnswerStep(
    @SerializedName("name") private val _name: String? = "",
    @SerializedName("content") private val _content: String? = ""
) {
    val name: String
        get() = _name ?: ""
    val content: String
        get() = _content ?: ""
}
