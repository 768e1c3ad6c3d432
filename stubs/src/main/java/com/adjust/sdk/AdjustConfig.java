// Stand-in for Adjust's AdjustConfig, which can't be had: the settings handed to Adjust.onCreate.
// No attribution ever arrives, so the listener is never called.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
