/*
 * Opens and closes the app-wide active Facebook SDK Session. Each open method builds a fresh
 * Session from the activity, makes it active and opens it with the given permissions and status
 * callback, for read or publish rights. removeActiveSession closes whatever session is active.
 */
package com.calnorel.util;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;

import org.holoeverywhere.app.Activity;

public class FacebookUtils {
    private static final String TAG = FacebookUtils.class.getSimpleName();

    public static Session openActiveReadSession(final Activity activity, final boolean allowLoginUI, final Session.StatusCallback callback, final String[] permissions) {
    	Log.d(TAG, "openActiveReadSession: " + activity + ", " + allowLoginUI + ", " + callback + ", " + permissions);
        Session.OpenRequest request = new Session.OpenRequest(activity);
        request.setPermissions(Arrays.asList(permissions));
        request.setCallback(callback);

        Session session = new Session.Builder(activity).build();
        // The session is opened only if a cached token was loaded or the caller allows the login
        // UI; otherwise null is returned and the active session is left unchanged.
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForRead(request);
        } else {
            Log.d(TAG, "openActiveReadSession failed: " + session);
            session = null;
        }

        return session;
    }
    
    public static Session openActivePublishSession(final Activity activity, final boolean allowLoginUI, final Session.StatusCallback callback, final String[] permissions) {
    	Log.d(TAG, "openActivePublishSession: " + activity + ", " + allowLoginUI + ", " + callback + ", " + permissions);
        Session.OpenRequest request = new Session.OpenRequest(activity);
        request.setPermissions(Arrays.asList(permissions));
        request.setCallback(callback);

        Session session = new Session.Builder(activity).build();
        // Same rule as the read path, but the request asks for publish permissions.
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForPublish(request);
        } else {
            Log.d(TAG, "openActivePublishSession failed: " + session);
            session = null;
        }

        return session;
    }

    public static void removeActiveSession(final Session.StatusCallback callback) {
    	Log.d(TAG, "removeActiveSession: " + callback);
        Session session = Session.getActiveSession();
        if (session != null) {
            // The callback is detached before closing so it does not hear the close. Clearing
            // token information also drops the cached token, so a later open with allowLoginUI
            // false returns null.
            session.removeCallback(callback);
            session.closeAndClearTokenInformation();
        }
        // Cleared even when no session was active.
        Session.setActiveSession(null);
    }
}
