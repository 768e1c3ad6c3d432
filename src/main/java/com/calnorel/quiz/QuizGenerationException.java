/*
 * SbException subtype for quiz generation whose service error is QUIZ_GENERATION_ERROR whichever
 * constructor built it.
 */
package com.calnorel.quiz;

import com.calnorel.exception.SbException;
import com.calnorel.exception.ServiceErrorEnum;

public class QuizGenerationException extends SbException {

    public QuizGenerationException() {
    }

    public QuizGenerationException(Throwable cause) {
        super(cause);
    }

    public QuizGenerationException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return ServiceErrorEnum.QUIZ_GENERATION_ERROR;
    }
}
