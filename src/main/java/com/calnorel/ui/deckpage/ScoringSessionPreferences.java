/*
 * Collects a study session's settings from a client in one serializable object: session filter,
 * session type, which card side is shown, three quiz question-type flags, the card count as both a
 * number and text, and the current session index. setSessionPreferences copies type, filter and
 * card count out of a SessionPreferences into the local fields, so those getters reflect it
 * afterwards. getQuizPreferences turns the three flags into a new QuizPreferences, and toString
 * summarises the state for logs.
 */
package com.calnorel.ui.deckpage;

import com.sb.data.client.quiz.QuizPreferences;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.scoring.SessionType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is a helper class for capturing QuizPreferences, SessionFilter and side choice
 * from a client.  It also keeps track of current session index, the user specified
 * number of cards, etc.
 */
public class ScoringSessionPreferences implements Serializable {

    private static final String TAG = "ScoringSessionPreferences";

    /**
     * Slots in quizQuestionPreferences; every flag getter and setter goes through these indexes,
     * so the array must keep length three.
     */
    private static final int MULTIPLE_CHOICE_QUESTION_PREF_INDEX = 0;
    private static final int TRUE_FALSE_QUESTION_PREF_INDEX = 1;
    private static final int FILL_IN_THE_BLANK_QUESTION_PREF_INDEX = 2;

    private SessionFilter sessionFilter = SessionFilter.ALL_IN_ORDER;

    private SessionType sessionType = SessionType.FLASHCARDS;

    // 0 = term side, 1 = definition side
    private int sideChoice = 0;

    private SessionPreferences sessionPreferences;

    /**
     * All three question types start enabled, so a fresh instance yields a QuizPreferences with
     * every flag true.
     */
    private boolean[] quizQuestionPreferences = {true, true, true};

    /**
     * The default card count is held twice, as the number numCards and the text howMany;
     * setNumCards leaves howMany unchanged and setHowMany leaves numCards unchanged.
     */
    private int numCards = 20;
    private String howMany = "20";

    private int currentSessionIndex;


    public ScoringSessionPreferences() {
        // Starts with an empty SessionPreferences so getSessionPreferences returns an object even
        // before setSessionPreferences is called.
        sessionPreferences = new SessionPreferences();
    }

    public SessionPreferences getSessionPreferences() {
        return sessionPreferences;
    }

    public void setSessionPreferences(SessionPreferences sessionPreferences) {
        // Stores the object, then copies its type, filter and card count into the local fields so
        // the plain getters agree with it; side choice, quiz flags and howMany keep their earlier
        // values. A null argument throws NullPointerException after the field has already been
        // replaced.
        this.sessionPreferences = sessionPreferences;
        setSessionType(sessionPreferences.getSessionType());
        setSessionFilter(sessionPreferences.getSessionFilter());
        setNumCards(sessionPreferences.getNumCards());
    }

    public void setCurrentSessionIndex(int currentSessionIndex) {
        this.currentSessionIndex = currentSessionIndex;
    }

    public int getCurrentIndex() {
        return currentSessionIndex;
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }

    public void setSessionFilter(SessionFilter sessionFilter) {
        this.sessionFilter = sessionFilter;
    }

    public int getNumCards() {
        return numCards;
    }

    public void setNumCards(int numCards) { this.numCards = numCards; }

    public String getHowMany() {
        return howMany;
    }

    public void setHowMany(String howMany) {
        this.howMany = howMany;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public int getSideChoice() {
        return sideChoice;
    }

    public void setSideChoice(int sideChoice) {
        this.sideChoice = sideChoice;
    }

    public boolean[] getQuizQuestionPreferences() {
        // Returns the live array rather than a copy, so writes to it change these preferences and
        // what getQuizPreferences builds.
        return quizQuestionPreferences;
    }

    public void setQuizQuestionPreferences(boolean multipleChoice,
                                           boolean trueFalse,
                                           boolean fillInTheBlank) {

        quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX] = multipleChoice;
        quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX] = trueFalse;
        quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX] = fillInTheBlank;
    }

    public boolean getMultipleChoiceQuestionPreference() {
        return quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX];
    }

    public void setMultipleChoiceQuestionPreference(boolean multipleChoice) {
        quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX] = multipleChoice;
    }


    public boolean getTrueFalseQuestionPreference() {
        return quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX];
    }

    public void setTrueFalseQuestionPreference(boolean trueFalse) {
        quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX] = trueFalse;
    }

    public boolean getFillInTheBlankQuestionPreference() {
        return quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX];
    }

    public void setFillInTheBlankQuestionPreference(boolean fillInTheBlank) {
        quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX] = fillInTheBlank;
    }

    public QuizPreferences getQuizPreferences() {

        // Builds a new QuizPreferences on each call from the three current flags, in multiple
        // choice, true/false, fill in the blank order.
        return new QuizPreferences(getMultipleChoiceQuestionPreference(),
                                   getTrueFalseQuestionPreference(),
                                   getFillInTheBlankQuestionPreference());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScoringSessionPreferences{");
        sb.append("sessionFilter=").append(sessionFilter);
        sb.append(", sessionType=").append(sessionType);
        sb.append(", sideChoice=").append(getSideChoiceString());
        sb.append(", numCards=").append(numCards);
        sb.append(", currentSessionIndex=").append(currentSessionIndex);
        // Question-type flags are listed only for quiz sessions; for other types they are left out
        // even though they are still stored.
        if (sessionType == SessionType.QUIZ) {
            sb.append(", quizQuestionPreferences=").append(getQuizPrefsString());
        }
        sb.append('}');
        return sb.toString();
    }

    private String getSideChoiceString() {
        // Maps 0 to TERM and 1 to DEFINITION; any other value is printed as its number, so 5
        // appears as "5".
        final String strSideChoice;
        switch (sideChoice) {
            case 0:
                strSideChoice = "TERM";
                break;
            case 1:
                strSideChoice = "DEFINITION";
                break;
            default:
                strSideChoice = String.valueOf(sideChoice);
                break;
        }
        return strSideChoice;
    }

    private String getQuizPrefsString() {
        // Adds a short code for each enabled flag in slot order, so all three on prints [MC, TF,
        // FB], only true/false prints [TF], and none prints [].
        ArrayList<String> strings = new ArrayList<String>();
        if (quizQuestionPreferences[MULTIPLE_CHOICE_QUESTION_PREF_INDEX]) {
            strings.add("MC");
        }
        if (quizQuestionPreferences[TRUE_FALSE_QUESTION_PREF_INDEX]) {
            strings.add("TF");
        }
        if (quizQuestionPreferences[FILL_IN_THE_BLANK_QUESTION_PREF_INDEX]) {
            strings.add("FB");
        }
        return strings.toString();
    }

}
