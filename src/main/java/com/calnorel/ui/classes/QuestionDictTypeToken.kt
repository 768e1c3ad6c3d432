/*
 * Gson type token that captures HashMap<String, String> so string-valued JSON maps can be parsed.
 */
package com.calnorel.ui.classes

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class QuestionDictTypeToken : TypeToken<HashMap<String, String>>() {
}
