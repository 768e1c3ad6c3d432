/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.calnorel.ui.widget.quizzing;

public class QuizView {
}
