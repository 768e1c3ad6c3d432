/*
 * Loads the user's scoring-session preferences from the server and adds the saved flashcard side
 * choice from the user preference store. The session preferences are required. Reading the side
 * choice is best-effort: if it fails, the error is logged and the load still succeeds. The
 * ScoringSessionPreferences object created in the constructor is filled and returned on every
 * load.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.SessionPreferences;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.UserPreferences;
import com.calnorel.ui.deckpage.ScoringSessionPreferences;
import com.calnorel.util.Log;

public class PreferencesLoader extends SbAsyncTaskLoader<ScoringSessionPreferences> {

    /**
     * Side-choice codes. 0 matches the "front" string that NewSessionLoader saves when the side
     * choice is 0, and 1 matches its "back".
     */
    private static final int SIDE_CHOICE_TERM = 0;
    private static final int SIDE_CHOICE_DEFINITION = 1;
    
    private final String token;

    private ScoringSessionPreferences scoringSessionPreferences;

    public PreferencesLoader(Context context,String token) {
        super(context, true);
        this.token = token;
        this.scoringSessionPreferences = new ScoringSessionPreferences();
    }

    @Override
    public ScoringSessionPreferences load() throws SbException {
        SessionPreferences sessionPreferences = Scoring.getSessionPreferences(token);
        if (sessionPreferences == null) {
            // A null response becomes an SbHttpException, so callers see a load failure rather
            // than a null result.
            throw new SbHttpException(new NullPointerException());
        }

        scoringSessionPreferences.setSessionPreferences(sessionPreferences);

        retrieveSideChoice();
        retrieveQuizQuestionTypes();
        return scoringSessionPreferences;
    }

    /**
     * Gets the user preference corresponding to FLASHCARD_SIDE_CHOICE.
     * 
     */
    private void retrieveSideChoice() {
        String sideChoice = null;

        try {
            sideChoice =
                    UserPreferences.getUserPreference(token, UserPreferenceType.FLASHCARD_SIDE_CHOICE);
        }
        catch (SbException e) {
        	Log.e("Warn", "Couldn't retrieve UserPreference for SideChoice", e);
        }

        // Any stored value other than "front", such as "back", selects the definition side. When
        // no value was obtained, the side choice is left as it is.
        if (sideChoice != null) {
            if(!sideChoice.equals("front")) {
                scoringSessionPreferences.setSideChoice(SIDE_CHOICE_DEFINITION);
            }
            else {
                scoringSessionPreferences.setSideChoice(SIDE_CHOICE_TERM);
            }
        }
    }
    
    private void retrieveQuizQuestionTypes() {
        
    }
}
