/*
 * Groups a textbook with its chapters and dictionary map; only the chapter list is non-null.
 */
package com.sb.data.client.document

import com.sb.data.client.asset.TextBook

data class TextBookDetails(
    val textBook: TextBook?,
    val chapters: ArrayList<TextbookChapter>,
    val dictionaryMap: DictionaryMap?
)
