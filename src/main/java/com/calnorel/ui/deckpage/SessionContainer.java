/*
 * Holds a single ScoringSession, set first by the constructor and replaceable later through
 * setSession; the constructor stores only the session.
 */
package com.calnorel.ui.deckpage;

import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.scoring.ScoringSession;

public class SessionContainer {

    private ScoringSession session;

    public SessionContainer(ScoringSession session, Quiz quiz) {
        this.session = session;
    }

    public void setSession(ScoringSession session) {
        this.session = session;
    }

    public ScoringSession getSession() {
        return session;
    }
}
