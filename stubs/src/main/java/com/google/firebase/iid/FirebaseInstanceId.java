// Stand-in for Firebase Instance ID, which can't be had. The stand-in push service knows this
// install by a token made once per process, which getToken answers.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private final String mToken = UUID.randomUUID().toString();

    public String getToken() {
        return mToken;
    }
}
