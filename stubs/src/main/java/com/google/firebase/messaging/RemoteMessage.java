// Stand-in for Firebase Cloud Messaging's RemoteMessage, which can't be had. Built from a Bundle:
// "notification.title" and "notification.body" make the notification part, every other string
// extra is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TITLE = "notification.title";
    private static final String BODY = "notification.body";

    private final Map<String, String> mData = new HashMap<String, String>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every string extra except the two notification keys becomes data here, unlike the
            // real RemoteMessage, whose getData leaves out reserved keys such as "from" and those
            // starting with "google.".
            if (value instanceof String && !TITLE.equals(key) && !BODY.equals(key)) {
                mData.put(key, (String) value);
            }
        }
        if (bundle.containsKey(TITLE) || bundle.containsKey(BODY)) {
            mNotification = new Notification(bundle.getString(TITLE), bundle.getString(BODY));
        } else {
            mNotification = null;
        }
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
