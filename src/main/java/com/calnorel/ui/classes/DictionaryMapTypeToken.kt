/*
 * Gson type token that captures HashMap<String, Any> so generic JSON objects can be parsed.
 */
package com.calnorel.ui.classes

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class DictionaryMapTypeToken : TypeToken<HashMap<String, Any>>() {
}
