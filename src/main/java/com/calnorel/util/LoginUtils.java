/*
 * Talks to the account endpoints: login, signup, session start and device registration each build
 * a relative URL ending in the device's OS level and model, then post it through SbPostRequest
 * along with "json" and any ids the URL's placeholders name. Only signup also appends attribution
 * parameters. Logout works only on local state: it wipes the "sb_preferences" store apart from the
 * server choice and two first-run flags, clears the token and user data, resets Facebook login,
 * the recents-sync timer and Intercom, and then relaunches SbMainActivity.
 */
package com.calnorel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.sb.data.client.user.SbLoginToken;
import com.calnorel.R;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;
import com.calnorel.openapi.SbAbstractOpenApi;
import com.calnorel.service.sync.RecentsSyncService;
import com.calnorel.ui.mainactivity.SbMainActivity;

import io.intercom.android.sdk.Intercom;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class LoginUtils extends SbAbstractOpenApi {
    private static final String TAG = "openapid." + LoginUtils.class.getSimpleName();

    /**
     * The credentials go as form fields signup_email and password, and the reply is parsed into an
     * SbLoginToken.
     */
    public static SbLoginToken findLogin(String email, String password) throws SbException {
        String url = "login.{format}?" + getDeviceInfoParams();
        MultiValueMap<String, String> postVariables = new LinkedMultiValueMap<String, String>();
        postVariables.add("signup_email", email);
        postVariables.add("password", password);

        return new SbPostRequest().execute(url, SbLoginToken.class, postVariables, new Object[]{"json"});
    }

    public static void logout(Context context, boolean showSessionExpired) {
        // Get the server from prefs so we can maintain it
        SharedPreferences prefs = context.getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        // Read before clear() wipes the store; a null result means no server was saved, and then
        // none is restored.
        String server = prefs.getString("OPENAPI_SERVER", null);

        // Read now for the same reason and written back after the clear.
        boolean hasShownFirstTimeTab = prefs.getBoolean("HAS_SHOWN_FIRST_TIME_TAB", false);

        // Clear prefs but maintain some settings
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.clear();
        if (server != null) {
            prefsEdit.putString("OPENAPI_SERVER", server);
        }
        // Commits the clear and the restored server before the flags below are added to the same
        // editor.
        prefsEdit.apply();

        // Set this explicitly so as not to reset it
        prefsEdit.putBoolean("HAS_SHOWN_FIRST_TIME_RECOM", true);
        // HAS_SHOWN_FIRST_TIME_RECOM is forced to true just above, while this flag keeps its
        // earlier value; both go out with the second apply().
        prefsEdit.putBoolean("HAS_SHOWN_FIRST_TIME_TAB", hasShownFirstTimeTab);
        prefsEdit.apply();

        PreferenceUtils.clearToken();
        UserUtils.cleanupOnLogout();

        facebookLogout();
        RecentsSyncService.clearLastRunStartTime();
        Intercom.client().reset();

        Intent startIntent = new Intent(context, SbMainActivity.class);
        // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP removes any
        // activities stacked above an existing SbMainActivity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (showSessionExpired) {
            startIntent.putExtra("EXTRA_SHOW_SIGN_IN", true);

            Toast.makeText(context, R.string.session_expired, Toast.LENGTH_SHORT).show();
        }
        context.startActivity(startIntent);
    }

    public static void facebookLogout() {
        // LoginManager is touched only once the Facebook SDK is initialized; otherwise this does
        // nothing.
        if(FacebookSdk.isInitialized()){
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Adds signup attribution (UTM) parameters to the supplied URL
     *
     * @param previous
     *            The previous URL to append parameters to.
     * @return The URL including the appended parameters
     */
    private static String appendReferrerParams(String previous) {
        String referralParams = SbAttributionManager.getInstance().getUtmStringForSignup();
        // TextUtils.isEmpty covers both null and "", so either one leaves the URL unchanged.
        if (TextUtils.isEmpty(referralParams)) {
            return previous;
        }

        // For example, "user/new.{format}?osMajor=28&deviceDetails=X" with "utm_source=a" becomes
        // "user/new.{format}?osMajor=28&deviceDetails=X&utm_source=a".
        return previous + "&" + referralParams;
    }

    public static SbLoginToken createAccount(String firstName, String lastName, String signupEmail, String password, String birthDate) throws SbException {
        String url = "user/new.{format}?" + getDeviceInfoParams();
        MultiValueMap<String, String> postVariables = new LinkedMultiValueMap<String, String>();
        postVariables.add("firstName", firstName);
        postVariables.add("lastName", lastName);
        postVariables.add("signupEmail", signupEmail);
        postVariables.add("password", password);
        postVariables.add("birthDate", birthDate);

        return new SbPostRequest().execute(appendReferrerParams(url), SbLoginToken.class, postVariables, new Object[]{"json"});
    }

    public static String startSession(String token) throws SbException {
        String url = "startSession.{format}?token={token}&" + getDeviceInfoParams();
        // The trailing values follow the URL's placeholder order: {format}, then {token}.
        return new SbPostRequest().execute(url, String.class, "json", token);
    }

    public static boolean registerDevice(String token, String androidId) throws SbException {
        String url = "registerDevice.{format}?gcm=1&deviceId={deviceId}&token={token}&" + getDeviceInfoParams();
        // The values are listed in the same order as the placeholders: {format}, {deviceId},
        // {token}.
        String resp = new SbPostRequest().execute(url, String.class, "json", androidId, token);
        // The result is ok(), inherited from SbAbstractOpenApi, applied to the raw response
        // string.
        return ok(resp);
    }

    private static String getDeviceInfoParams() {
        // Send OS version and device model
        StringBuilder paramsBuilder = new StringBuilder();
        paramsBuilder.append("osMajor=").append(Build.VERSION.SDK_INT);
        try {
            // SDK_INT 28 and the model "XY 12" give "osMajor=28&deviceDetails=XY+12", because
            // URLEncoder turns the space into +. If encoding throws, only the osMajor part is
            // returned and the error is logged.
            String modelEnc = URLEncoder.encode(Build.MODEL, "UTF-8");
            paramsBuilder.append("&deviceDetails=").append(modelEnc);
        } catch (UnsupportedEncodingException exc) {
            Log.e(TAG, "failed to encode device model", exc);
        }
        return paramsBuilder.toString();
    }
}
