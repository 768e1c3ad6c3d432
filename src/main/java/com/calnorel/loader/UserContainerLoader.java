/*
 * Loads the current user and stores the user's networks in UserUtils, or clears them when no user
 * is returned. It then looks up the scoring session name when the user has a session id, keeping
 * the id and name in fields for callers to read after the load. Because the cached-result fallback
 * is enabled, a SbHttpUsingCacheException from Users.getUser delivers the cached user along with
 * the exception.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.user.UserContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.Users;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

public class UserContainerLoader extends SbAsyncTaskLoader<UserContainer>
{
    private static final String TAG = UserContainerLoader.class.getSimpleName();
    
    private String token;

    private String sessionId;
    private SessionName sessionName;
    
    public UserContainerLoader(Context context, String token) {
        super(context, true);
        this.token = token;
        this.sessionId = null;
        this.sessionName = null;
    }
    
    @Override
    public UserContainer load() throws SbException {
        UserContainer result = Users.getUser(token);
        
        //set networks
        if (result != null) {
            UserUtils.setUserNetworkDisplays(result.getNetworks());
        }
        else {
            UserUtils.setUserNetworks(null);
        }
        
        //set session info, if any
        sessionId = null;
        sessionName = null;
        try {
            sessionId = result.getUser().getUser().getScoringSession();
            if (!StringUtils.isNullOrEmpty(sessionId)) {
                sessionName = Scoring.getSessionName(token, sessionId);
            }
        }
        catch (Exception e) {
            Log.d(TAG, "Failed to load scoring session");
        }
        
        return result;
    }
    
    public String getSessionId() {
        return sessionId;
    }
    
    public SessionName getSessionName() {
        return sessionName;
    }
}
