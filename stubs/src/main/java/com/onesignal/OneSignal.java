// Stand-in for the OneSignal push SDK, which can't be had. Tags are dropped; with no push service
// no ids become available and no notification is opened, so the handlers are never called.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            return this;
        }

        public void init() {
        }
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
    }

    public static void sendTags(JSONObject keyValues) {
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
    }
}
