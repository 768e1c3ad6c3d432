/*
 * Callback receiving an answered quiz question, whether it was correct, and whether it was
 * skipped.
 */
package com.calnorel.ui.quiz;

import com.sb.data.client.quiz.question.QuizQuestion;

public interface OnQuestionAnsweredHandler {

    void questionAnswered(QuizQuestion question, boolean correct, boolean skipped);
}
