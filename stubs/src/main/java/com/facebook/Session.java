// Stand-in for Facebook SDK 3's Session, which can't be had. It keeps the active session and its
// state and callbacks, but completes no sign-in: opening only moves it to OPENING, and no login
// result ever arrives, so it never becomes OPENED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** Nothing is kept across instances (there is never a token to keep), so there is none to restore. */
    public static Session restoreSession(Context context, Object cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        return null;
    }

    public static void saveSession(Session session, Bundle bundle) {
    }

    public final synchronized SessionState getState() {
        return mState;
    }

    public final synchronized boolean isOpened() {
        return mState.isOpened();
    }

    public final synchronized boolean isClosed() {
        return mState.isClosed();
    }

    public final String getAccessToken() {
        return null;
    }

    public final synchronized void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public final synchronized void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    public final void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public final void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        // No login service to ask; the permissions never arrive.
    }

    /** No login activity was started by this session, so no result is ever its own. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void close() {
        setState(SessionState.CLOSED);
    }

    public final void closeAndClearTokenInformation() {
        close();
    }

    private void open(OpenRequest openRequest) {
        if (openRequest != null && openRequest.mCallback != null) {
            addCallback(openRequest.mCallback);
        }
        setState(SessionState.OPENING);
    }

    private void setState(SessionState newState) {
        List<StatusCallback> callbacks;
        synchronized (this) {
            if (mState == newState || mState.isClosed()) {
                return;
            }
            mState = newState;
            callbacks = new ArrayList<StatusCallback>(mCallbacks);
        }
        for (StatusCallback callback : callbacks) {
            callback.call(this, newState, null);
        }
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    public static class OpenRequest {
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public final OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public final OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }
    }
}
