// Stand-in for the old GCM client library's GCMRegistrar, which can't be had. There is no push
// service, so a registration request never completes.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void register(Context context, String... senderIds) {
    }
}
