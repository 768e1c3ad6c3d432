// Stand-in for Google Analytics v3's Tracker, which can't be had. Keeps the fields set on it
// (so get returns what set stored); send drops the hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<String, String>();

    public synchronized void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public synchronized String get(String key) {
        return mFields.get(key);
    }

    public void send(Map<String, String> params) {
        // No analytics service: the hit goes nowhere.
    }
}
