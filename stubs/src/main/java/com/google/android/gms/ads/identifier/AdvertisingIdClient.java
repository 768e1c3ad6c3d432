// Stand-in for play-services-ads-identifier's AdvertisingIdClient, which can't be had. There is
// no Play services advertising id on this device, so the lookup fails as it does without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    /** Never handed out: getAdvertisingIdInfo always fails. */
    public static final class Info {
        private Info() {
        }

        public String getId() {
            return null;
        }
    }
}
