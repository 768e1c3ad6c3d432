/*
 * Background loader that closes a scoring session and then polls for its completed results. Review
 * sessions are rejected with IllegalArgumentException before any network call. The polling makes
 * up to 30 requests, each followed by a two-second sleep. It returns the last result seen, which
 * may be null or incomplete if the tries run out.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.Log;

public class EndSessionLoader extends SbAsyncTaskLoader<ScoringSessionResult> {

    private static final String TAG = EndSessionLoader.class.getSimpleName();

    private final String token;
    private final SessionType sessionType;
    private final SessionFilter sessionFilter;
    private final SessionBucket sessionBucket;
    private final String sessionId;
    private final int id;
    private final int number;

    public EndSessionLoader(Context context, String token, SessionType sessionType, SessionFilter sessionFilter, SessionBucket sessionBucket,
            String sessionId, int id, int number) {
        super(context);
        this.sessionType = sessionType;
        this.sessionFilter = sessionFilter;
        this.sessionBucket = sessionBucket;
        this.sessionId = sessionId;
        this.id = id;
        this.number = number;
        this.token = token;
    }

    @Override
    public ScoringSessionResult load() throws SbException {
        if (sessionType == SessionType.REVIEW) {
            throw new IllegalArgumentException("Review sheet does not need a scoring session; see ReviewSheet.finish()");
        } else {
            // The session is ended before its completed details are requested; the return value of
            // endSession is not used.
            Scoring.endSession(token, sessionId);
            ScoringSessionResult result = null;

            int tries = 30;
            try {
                // The loop stops on a complete result, or sooner as soon as a progress graph is
                // present, even if isComplete is still false. With 30 tries and a 2000 ms sleep
                // after each, it can wait about 60 seconds.
                while (tries > 0 && (result == null || !result.isComplete())) {
                    result = Scoring.getCompletedSessionDetails(token, sessionId);

                    if(result != null && result.getProgressGraph() != null) {
                       break;
                   }

                    tries--;
                    Thread.sleep(2000);
                }
            } catch (InterruptedException ignore) {
                Log.e(TAG, "sleep failed?");
            }
            return result;
        }
    }
}
