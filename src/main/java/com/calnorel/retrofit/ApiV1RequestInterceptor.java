/*
 * Attaches the stored auth token, a fixed application name and the manifest's major and minor
 * version as headers to each request sent through a Retrofit 1 adapter it is installed on, reading
 * each value afresh on every call.
 */
package com.calnorel.retrofit;

import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import retrofit.RequestInterceptor;

public class ApiV1RequestInterceptor implements RequestInterceptor{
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
        //Let's build the version string
        if (verPatch != null && !verPatch.equals("") &&
                !verPatch.equals("0")) {
            versionString = String.format("%s.%s.%s", verMajor, verMinor, verPatch);
        } else {
            versionString = String.format("%s.%s", verMajor, verMinor);
        }
        // The token is read per request, so a changed token also applies to adapters that were
        // built earlier.
        request.addHeader("token", PreferenceUtils.getToken());
        request.addHeader("applicationName", "ANDROID");
        request.addHeader("verMajor", verMajor);
        request.addHeader("verMinor", verMinor);
    }
}
