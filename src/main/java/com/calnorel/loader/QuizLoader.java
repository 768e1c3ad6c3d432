/*
 * Asks the server to create a quiz for a scoring session. It passes along the requested question
 * count and which question kinds (multiple choice, true/false, fill in the blank) may appear.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.quiz.Quiz;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.Log;

public class QuizLoader extends SbAsyncTaskLoader<Quiz> {

    private final String token;
    private final String sessionID;

    /**
     * These true defaults are always overwritten by the constructor's arguments.
     */
    private boolean multipleChoice = true;
    private boolean trueFalse = true;
    private boolean fillInTheBlank = true;
    
    private String docId;
    private int quizSize;
 
    public QuizLoader(Context context,String token, String sessionID, int numQuestions, boolean multipleChoice, boolean trueFalse, boolean fillInTheBlank) {
        super(context);
        this.token = token;
        this.sessionID = sessionID;
        
        this.multipleChoice = multipleChoice;
        this.trueFalse = trueFalse;
        this.fillInTheBlank = fillInTheBlank;
        this.quizSize = numQuestions;
    }

    @Override
    public Quiz load() throws SbException {
    	Log.d("quizzing loader", " loading?");
    	
        // All settings go to Scoring.createQuiz in a single call, and its Quiz is returned as is.
        return Scoring.createQuiz(token, sessionID, quizSize , multipleChoice, trueFalse, fillInTheBlank);   	      	
    }   


	
}
