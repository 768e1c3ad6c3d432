// Stand-in for the Intercom messaging SDK, which can't be had. There is no messenger: users are
// not registered anywhere and no in-app message is ever shown.
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility {
        VISIBLE, GONE
    }

    private static final Intercom CLIENT = new Intercom();

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void setInAppMessageVisibility(Visibility visibility) {
    }

    public void reset() {
    }
}
