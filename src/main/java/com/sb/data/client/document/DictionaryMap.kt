package com.sb.data.client.document

import java.util.HashMap

/**
 * Titles of a textbook's question types and subtypes, keyed by their codes (the type of a
 * TextBookQuestion). Gson reads and writes it as a plain JSON object of strings.
 */
class DictionaryMap : HashMap<String, String>()
