// Stand-in for Fabric Answers' CustomEvent, which can't be had: a named event.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String name) {
    }
}
