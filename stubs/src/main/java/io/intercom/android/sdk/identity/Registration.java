// Stand-in for Intercom's Registration, which can't be had: the user a registration names.
package io.intercom.android.sdk.identity;

public class Registration {

    public Registration withUserId(String userId) {
        return this;
    }
}
