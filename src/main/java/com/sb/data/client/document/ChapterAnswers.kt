/*
 * Holds a chapter's answer steps as parsed by Gson, with non-null getters over nullable backing
 * fields.
 */
package com.sb.data.client.document

import com.google.gson.annotations.SerializedName

data class ChapterAnswers(
    @SerializedName("id") private val _id: Int? = 0,
    @SerializedName("chapterId") private val _chapterId: Int? = 0,
    val sectionId: Number?,
    val bookId: Number?,
    @SerializedName("steps") private val _steps: List<ChaptQstnAnswerStep>? = ArrayList()
) {
    val id: Int
        get() = _id ?: 0
    val chapterId: Int
        get() = _chapterId ?: 0
    /**
     * Each read returns a new empty list when the parsed steps were null.
     */
    val steps: List<ChaptQstnAnswerStep>
        get() = _steps ?: ArrayList()
}
