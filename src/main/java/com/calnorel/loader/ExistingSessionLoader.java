/*
 * Background loader that fetches an existing scoring session by its string id through
 * Scoring.getSession and returns it unchanged, including a null result.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.ScoringSession;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;

public class ExistingSessionLoader extends SbAsyncTaskLoader<ScoringSession> {
    private final String token;
    private final String sessionId;

    public ExistingSessionLoader(Context context, String token, String sessionId) {
        super(context);
        this.token = token;
        this.sessionId = sessionId;
    }

    @Override
    public ScoringSession load() throws SbException {
        return Scoring.getSession(token, sessionId);
    }
}
