// Stand-in for Fabric Answers' InviteEvent, which can't be had: an invite was sent.
package com.crashlytics.android.answers;

public class InviteEvent {
}
