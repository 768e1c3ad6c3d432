// Stand-in for Facebook SDK 3's Settings, which can't be had. Installs are not reported anywhere.
package com.facebook;

import android.content.Context;

public final class Settings {

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
