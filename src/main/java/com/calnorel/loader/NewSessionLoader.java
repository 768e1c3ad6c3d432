package com.calnorel.loader;

import android.content.Context;
import android.util.Log;

import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.UserPreferences;
import com.calnorel.ui.deckpage.ScoringSessionPreferences;
import com.calnorel.ui.deckpage.SessionContainer;

/**
 * Attempts to open a session with the server using the specified session
 * preferences. If a session cannot be established, an exception is not thrown;
 * this loader simply returns null. The only time an exception is thrown is when 
 * WRONGS is chosen, and there are 0 wrongs to review.
 */
public class NewSessionLoader extends SbAsyncTaskLoader<SessionContainer> {
    /**
     * Tag for the debug log written when a REVIEW session is skipped.
     */
    private static final String TAG = "NewSessionLoader";
    
    
    private final String token;

    private final ScoringSessionPreferences scoringSessionPreferences;

    private final SessionBucket sessionBucket;

    /**
     * Not final, because load() stores a newly created id here. A second load on the same instance
     * then reuses that session instead of creating another.
     */
    private String sessionId;
    
    private final int documentId;

    /**
     * Creates a loader that opens a new session.
     * @param token
     * @param scoringSessionPreferences
     * @param sessionBucket
     * @param documentId
     */
    public NewSessionLoader(Context context,
                            String token,
                            ScoringSessionPreferences scoringSessionPreferences,
                            SessionBucket sessionBucket,
                            int documentId) {
        this(context, token, scoringSessionPreferences, sessionBucket, null, documentId);
    }

    /**
     * Session ID already exists, so we should use this.
     *
     * @param token
     * @param scoringSessionPreferences
     * @param sessionBucket
     * @param sessionId
     * @param documentId
     */
    public NewSessionLoader(Context context,
                            String token,
                            ScoringSessionPreferences scoringSessionPreferences,
                            SessionBucket sessionBucket,
                            String sessionId,
                            int documentId) {
        super(context);
        this.token = token;
        this.scoringSessionPreferences = scoringSessionPreferences;
        this.sessionBucket = sessionBucket;
        this.sessionId = sessionId;
        this.documentId = documentId;
    }

    @Override
    public SessionContainer load() throws SbException {
        // A REVIEW sheet never contacts the server and never saves preferences.
        if(scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
            Log.d(TAG, "Logging: Review sheet does not need a scoring session " + scoringSessionPreferences.getSessionType());
            return null;
        }
        
        String sessionType = scoringSessionPreferences.getSessionType().toString();
        String sessionFilter = scoringSessionPreferences.getSessionFilter().name();

        // A session is created only when none was passed in.
        if (sessionId == null) {
            sessionId = Scoring.newSession(token, sessionType, sessionFilter, sessionBucket.name(),
                                           documentId, scoringSessionPreferences.getNumCards());
        }

        // A null id after creation means the server would not open a session.
        if (sessionId == null) {
            // If filter is WRONGS, we do not allow session creation if there are 0 wrongs.
            if (scoringSessionPreferences.getSessionFilter() == SessionFilter.WRONGS) {
                throw new NoWrongsAvailableException();
            }
            else {
                return null;
            }
        }

        // Opens the session for the id, which was either passed in or created above.
        ScoringSession scoringSession = Scoring.newSession(token, sessionId);

        SessionContainer sessionContainer = new SessionContainer(scoringSession, null);
        
        //We save the session preferences, sideChoice and numCards
        Scoring.saveSessionPreferences(token, scoringSessionPreferences.getSessionType(),scoringSessionPreferences.getSessionFilter(),
        		scoringSessionPreferences.getNumCards());
        UserPreferences.setUserPreference(token, UserPreferenceType.FILTER_PREF,
                scoringSessionPreferences.getSessionFilter().name());   
        
        int nCards = scoringSessionPreferences.getNumCards();
        // Only 5, 10 and 20 are stored as numbers. Any other count, for example 15 or 0, is stored
        // as "all".
        if(nCards != 5 && nCards != 10 && nCards != 20) {
            UserPreferences.setUserPreference(token, UserPreferenceType.NUM_CARDS, "all");
        }
        else {
            UserPreferences.setUserPreference(token, UserPreferenceType.NUM_CARDS, Integer.toString(nCards));
        }
        
        if(scoringSessionPreferences.getSessionType().equals(SessionType.FLASHCARDS)) {
            // Side choice 0 is written as "front" and any other value as "back". PreferencesLoader
            // reads "front" back as 0 and anything else as 1.
            UserPreferences.setUserPreference(token, UserPreferenceType.FLASHCARD_SIDE_CHOICE,
                    (scoringSessionPreferences.getSideChoice() == 0)? "front" : "back" );
        }
        else if(scoringSessionPreferences.getSessionType().equals(SessionType.QUIZ)) {
        }
        
        
        return sessionContainer;
    }

}
