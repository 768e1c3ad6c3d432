/*
 * Adds version-two headers to each request: the stored token, a fixed application name, a dotted
 * app version and a JSON content type, with every value read afresh per request.
 */
package com.calnorel.retrofit;

import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import retrofit.RequestInterceptor;

public class ApiV2RequestInterceptor implements RequestInterceptor{
    private String verMajor;
    private String verMinor;
    private String verPatch;
    private String versionString;

    @Override
    public void intercept(RequestFacade request) {
        //Add the request headers
        verMajor = Utils.getManifestMetadata("ver_major");
        verMinor = Utils.getManifestMetadata("ver_minor");
        verPatch = Utils.getManifestMetadata("bamboo_ver");
        //Let's build the version string so we can send it in the request header
        if (verPatch != null && !verPatch.equals("") &&
                !verPatch.equals("0")) {
            // The patch part is added only when it is non-null, non-empty and not "0": major 3,
            // minor 2 and patch 41 give 3.2.41, while patch 0 gives 3.2.
            versionString = String.format("%s.%s.%s", verMajor, verMinor, verPatch);
        } else {
            versionString = String.format("%s.%s", verMajor, verMinor);
        }

        request.addHeader("sb-Token", PreferenceUtils.getToken());
        request.addHeader("sb-Application", "ANDROID");
        request.addHeader("sb-AppVersion", versionString);
        request.addHeader("Content-Type", "application/json");
    }
}
