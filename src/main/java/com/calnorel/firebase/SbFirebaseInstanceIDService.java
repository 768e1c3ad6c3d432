package com.calnorel.firebase;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SbFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * This method is invoked when Instance Id is initially created or when it is updated. The refreshed token is
     * sent to the server and then persisted locally.
     */

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Logging: Refreshed token");

        // Send any registration to your app's servers.
        sendRegistrationToServer(refreshedToken);
    }

    // Sending any registration to your app's servers.

    private void sendRegistrationToServer(String refreshedToken) {
        // Only the server update happens here. The token is written to preferences only after the
        // server answers with status 200.
        putRefreshedTokenV2UserPrefs(refreshedToken);
    }

    private void saveFirebaseTokenLocal(String refreshedToken) {
        // Uses the same key as the server preference map. apply writes in the background, so the
        // value may not be on disk yet when this returns.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("FIREBASE_TOKEN", refreshedToken).apply();
    }

    private void putRefreshedTokenV2UserPrefs(String refreshedToken) {
        Map<String, String> m = new HashMap<>();
        // This is where refreshToken gets updated onto the server.
        m.put("FIREBASE_TOKEN", refreshedToken);

        ApiV2RestClient.getApiV2Client().putUserPrefs(m, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // Other success statuses are only logged and keep the previously stored token.
                // Failures leave the stored token unchanged too.
                if (response.getStatus() == 200) {
                    Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs success ");
                    saveFirebaseTokenLocal(refreshedToken);
                } else {
                    Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs not 200 " + response.getStatus());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs failure, poss fresh install " +error.getMessage());
            }
        });
    }

}
