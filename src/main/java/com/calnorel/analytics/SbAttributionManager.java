/*
 * Tracks install attribution as a persisted state machine and forwards the saved referrer
 * parameters to the server once a user is logged in. Referrer or offer strings arrive through
 * onAttributionArrival or onOfferArrival, are saved through PreferenceUtils, and move the state to
 * STORED_LOCALLY. From there, signup, login, app-launch and network callbacks advance it. Every
 * setState call writes the state name to the "sb_preferences" file and posts an
 * AttributionStateChangeEvent, and entering STORED_LOCALLY or RECORDED chains straight into a
 * login check or into clearing the params and completing. A post's success moves the state to
 * RECORDED and may set reward flags, while a failure moves it to WAITING_TO_RETRY, which is
 * retried on launch or reconnect; a separate static helper asks the Adjust forget-device endpoint
 * to drop this device.
 */
package com.calnorel.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.adjust.sdk.Reflection;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sb.data.client.user.SbLoginToken;
import com.sb.data.client.user.billing.PremiumLevel;
import com.calnorel.SbApplication;
import com.calnorel.events.AttributionStateChangeEvent;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.ApiV2RestService;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Shared through getInstance, which also registers the instance for network changes so that a
 * reconnect can retry a pending post.
 */
public class SbAttributionManager implements INetworkStateListener {

    private static final String TAG = SbAttributionManager.class.getSimpleName();

    /**
     * Constant names are persisted with toString and read back with valueOf, so renaming a
     * constant makes a stored value fall back to NOT_RECEIVED.
     */
    public enum AttributionState {
        NOT_RECEIVED,
        STORED_LOCALLY,
        SENT_DURING_SIGNUP,
        SENT_AFTER_SIGNUP,
        WAITING_TO_RETRY,
        RECORDED,
        COMPLETE;

        /**
         * Splits the name on underscores and capitalises each word, e.g. WAITING_TO_RETRY gives
         * "Attribution Waiting To Retry"; Locale.US keeps the lowercasing independent of the
         * device locale.
         */
        public String getFriendlyString() {
            String[] words = this.toString().split("_");
            for (int i = 0; i < words.length; i++) {
                words[i] = Character.toUpperCase(words[i].charAt(0)) + words[i].toLowerCase(Locale.US).substring(1);
            }
            return "Attribution " + TextUtils.join(" ", words);
        }
    }

    static final String ATTRIBUTION_STATE_KEY = "com.calnorel.attributionState";

    // Used to determine whether a login is an existing user received a valid offer during their current session
    static final String ATTRIBUTION_IS_OFFER_KEY = "SBAttributionIsOffer";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static SbAttributionManager sInstance;

    private AttributionState mState;

    /**
     * Held in memory only and set by onLoginSuccess, so after a restart it is false until the next
     * login.
     */
    private boolean mNewUser;

    /**
     * When non-null, replaces the default client from ApiV2RestClient in postUserAttribution.
     */
    private ApiV2RestService mApiV2Client;

    public static SbAttributionManager getInstance() {
        if (sInstance == null) {
            // A missing key yields NOT_RECEIVED, and an unknown stored name is caught below and
            // also falls back to NOT_RECEIVED.
            final String attributionState = getSharedPreferences().getString(ATTRIBUTION_STATE_KEY,
                    AttributionState.NOT_RECEIVED.toString());
            AttributionState state;
            try {
                state = AttributionState.valueOf(attributionState);
            } catch (Throwable t) {
                state = AttributionState.NOT_RECEIVED;
            }
            // The constructor runs setState, which rewrites the same value, posts an event and,
            // for STORED_LOCALLY, runs the login check before sInstance is assigned.
            sInstance = new SbAttributionManager(state);
            NetworkReceiver.addNetworkStateListener(sInstance);
        }
        return sInstance;
    }

    /**
     * Starting at NOT_RECEIVED here also overwrites whatever state was stored.
     */
    SbAttributionManager() {
        this(AttributionState.NOT_RECEIVED);
    }

    /**
     * Routing through setState means construction persists the state, posts an event and runs any
     * chained transition.
     */
    public SbAttributionManager(final AttributionState state) {
        setState(state);
        Log.d(TAG, "SbAttributionManager: state = " + state);
    }

    /**
     * Reads the app token and Android ID on the calling thread, fetches the advertising ID in the
     * background (the Play Services lookup must not run on the main thread), then sends the
     * forget-device request from onPostExecute and shows the result as a Toast.
     */
    public static void resetAdjust() {
        final String ADJUST_APP_TOKEN = Utils.getManifestMetadata("AdjustAppToken");
        final String androidId = Reflection.getAndroidId(SbApplication.getAppContext());
        new AsyncTask<Void, Void, Void>() {
            // Stays null if the lookup throws, which sends onPostExecute to the Android ID branch.
            private String playAdId = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    playAdId = AdvertisingIdClient.getAdvertisingIdInfo(SbApplication.getAppContext()).getId();
                } catch (Throwable t) {
                    Log.e(TAG, t);
                }

                Log.d(TAG, "resetAdjust: playAdId = " + playAdId);
                Log.d(TAG, "resetAdjust: androidId = " + androidId);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                AdjustService mAdjustService = new RestAdapter.Builder()
                        .setEndpoint("http://app.adjust.io")
                        .setLogLevel(RestAdapter.LogLevel.FULL)
                        .build().create(AdjustService.class);

                Callback<Response> cb = new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        try {
                            byte[] buffer = new byte[response.getBody().in().available()];
                            response.getBody().in().read(buffer);
                            String json = new String(buffer);
                            Toast.makeText(SbApplication.getAppContext(), "Success:\n" + json + "\n\nNow manually uninstall the app and clear your cookies.", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(SbApplication.getAppContext(), "Error: " + error, Toast.LENGTH_LONG).show();
                    }
                };

                // The advertising ID is preferred and the Android ID is the fallback; with
                // neither, no request is made and only an error Toast appears.
                if (playAdId != null) {
                    mAdjustService.forgetDeviceByAdId(ADJUST_APP_TOKEN, playAdId, cb);
                } else if (androidId != null) {
                    mAdjustService.forgetDeviceByAndroidId(ADJUST_APP_TOKEN, androidId, cb);
                } else {
                    Toast.makeText(SbApplication.getAppContext(), "Error: No device ID available", Toast.LENGTH_LONG).show();
                }
            }

        }.execute();
    }

    /**
     * Passing null restores the default client from ApiV2RestClient.
     */
    void setApiV2Client(final ApiV2RestService apiV2Client) {
        mApiV2Client = apiV2Client;
    }

    public AttributionState getState() {
        return mState;
    }

    /**
     * Order matters: the state is persisted, then the event is posted, then any chained transition
     * runs. RECORDED clears the params and immediately recurses into COMPLETE, so observers
     * receive two events and RECORDED is never the stored state on return. STORED_LOCALLY may
     * recurse into SENT_AFTER_SIGNUP or RECORDED through checkUserLoginStatus.
     */
    void setState(final AttributionState state) {
        mState = state;

        Log.i(TAG, "setState(" + state + ")");
        getSharedPreferences().edit().putString(ATTRIBUTION_STATE_KEY, mState.toString()).apply();

        EventBus.getDefault().post(new AttributionStateChangeEvent());

        if (AttributionState.STORED_LOCALLY == mState) {
            checkUserLoginStatus();
        } else if (AttributionState.RECORDED == mState) {
            storeParams(null);
            setState(AttributionState.COMPLETE);
        }
    }

    /**
     * Null, empty or whitespace-only input clears the saved params instead of saving them;
     * storeParams(null) on RECORDED relies on this.
     */
    void storeParams(final String params) {
        Log.d(TAG, "Logging: storeParams: " + params);
        if (params != null && TextUtils.getTrimmedLength(params) > 0) {
            PreferenceUtils.saveReferrerParams(params);
        } else {
            PreferenceUtils.clearReferrerParams();
        }
    }

    public String getUtmStringForSignup() {
        return getUtmString(PreferenceUtils.getReferrerParams());
    }

    /**
     * Emits only these seven keys, in this fixed order, with unencoded values joined by "&". For
     * example, {utm_source=a, utm_campaign=b, x=y} gives "utm_campaign=b&utm_source=a". A null
     * map, or one with none of these keys, gives "".
     */
    public static String getUtmString(final Map<String, String> params) {
        if (params != null) {
            final List<String> paramStrings = new ArrayList<>(params.size());

            if (params.containsKey("utm_campaign")) {
                paramStrings.add("utm_campaign=" + params.get("utm_campaign"));
            }
            if (params.containsKey("utm_source")) {
                paramStrings.add("utm_source=" + params.get("utm_source"));
            }
            if (params.containsKey("utm_medium")) {
                paramStrings.add("utm_medium=" + params.get("utm_medium"));
            }
            if (params.containsKey("utm_content")) {
                paramStrings.add("utm_content=" + params.get("utm_content"));
            }
            if (params.containsKey("utm_term")) {
                paramStrings.add("utm_term=" + params.get("utm_term"));
            }
            if (params.containsKey("network_id")) {
                paramStrings.add("network_id=" + params.get("network_id"));
            }
            if (params.containsKey("signup")) {
                paramStrings.add("signup=" + params.get("signup"));
            }
            return TextUtils.join("&", paramStrings);
        } else {
            return "";
        }
    }

    /**
     * Does nothing without a stored token, so the state stays STORED_LOCALLY until a login
     * callback. For a new user or an offer, the state is set to SENT_AFTER_SIGNUP before posting,
     * because the async callbacks act only in that state. An existing user without an offer goes
     * to RECORDED, which clears the params and completes.
     */
    private void checkUserLoginStatus() {
        if (PreferenceUtils.getToken() != null) {
            final Map<String, String> referrerParams = PreferenceUtils.getReferrerParams();

            if (mNewUser) {
                Log.i(TAG, "checkUserLoginStatus: Logged in new user detected - sending attribution to SB");
                setState(AttributionState.SENT_AFTER_SIGNUP);
                // The marker is removed from the map being posted; the success handler reads the
                // params from PreferenceUtils again to decide whether this was an offer.
                referrerParams.remove(ATTRIBUTION_IS_OFFER_KEY);
                postUserAttribution(referrerParams);
            } else if (referrerParams != null && isOffer(referrerParams)) {
                Log.i(TAG, "checkUserLoginStatus: Logged in existing user with offer detected - sending attribution to SB");
                setState(AttributionState.SENT_AFTER_SIGNUP);
                referrerParams.remove(ATTRIBUTION_IS_OFFER_KEY);
                postUserAttribution(referrerParams);
            } else {
                Log.i(TAG, "checkUserLoginStatus: Logged in existing user detected - bypassing attribution");
                setState(AttributionState.RECORDED);
            }
        }
    }

    /**
     * The retry path: it reloads the saved params, strips the marker and posts. With no saved
     * params nothing is sent, and the state stays as the caller left it.
     */
    private void postUserAttribution() {
        final Map<String, String> referrerParams = PreferenceUtils.getReferrerParams();
        if (referrerParams != null) {
            referrerParams.remove(ATTRIBUTION_IS_OFFER_KEY);
        }
        postUserAttribution(referrerParams);
    }

    /**
     * Posts only when utm_campaign is present; otherwise it returns without touching the state, so
     * a caller's SENT_AFTER_SIGNUP remains and a later launch or reconnect calls again.
     */
    public void postUserAttribution(Map<String, String> referrerParams) {
        if (referrerParams == null) {
            return;
        }

        if (referrerParams.containsKey("utm_campaign")) {
            StringBuilder attributions = new StringBuilder();
            for (Map.Entry<String, String> stringStringEntry : referrerParams.entrySet()) {
                attributions.append(stringStringEntry.getKey());
                attributions.append("=");
                attributions.append(stringStringEntry.getValue());
                attributions.append(",");
            }
            // The map holds at least utm_campaign, so a trailing comma always exists to delete;
            // {utm_campaign=b, signup=true} logs "utm_campaign=b,signup=true" in the map's
            // iteration order.
            attributions.deleteCharAt(attributions.length() - 1);
            Log.i(TAG, "User Attribution: " + attributions.toString());

            ApiV2RestService client = ApiV2RestClient.getApiV2Client();
            if (mApiV2Client != null) {
                client = mApiV2Client;
            }

            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> stringStringEntry : referrerParams.entrySet()) {
                params.append(stringStringEntry.getKey());
                params.append("=");
                params.append(stringStringEntry.getValue());
                params.append(",");
            }
            params.deleteCharAt(params.length() - 1);
            Log.i(TAG, "User Attribution: " + params.toString());

            // Both handlers act only while the state is still SENT_AFTER_SIGNUP, so a response
            // arriving after another transition is ignored.
            client.postUserAttribution(referrerParams, new Callback<SbLoginToken>() {

                @Override
                public void success(SbLoginToken loginToken, Response response) {
                    onPostUserAttributionSuccess(loginToken);
                }

                @Override
                public void failure(RetrofitError error) {
                    onPostUserAttributionFailure(error);
                }
            });
        }
    }

    /**
     * Holds the state key and the two reward flags written below.
     */
    private static SharedPreferences getSharedPreferences() {
        return SbApplication.getAppContext().getSharedPreferences("sb_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Only ever set to true here; nothing in this class clears it.
     */
    private void setUserReceivedRefereeCredit() {
        Log.d(TAG, "setUserReceivedRefereeCredit");
        getSharedPreferences().edit().putBoolean("USER_RECEIVED_REFEREE_CREDIT", true).apply();
    }

    private void setUserReceivedCampaignOffer() {
        Log.d(TAG, "setUserReceivedCampaignOffer");
        getSharedPreferences().edit().putBoolean("USER_RECEIVED_CAMPAIGN_OFFER", true).apply();
    }

    /**
     * A launch that finds SENT_DURING_SIGNUP means no login outcome arrived, so the state returns
     * to STORED_LOCALLY, which also reruns the login check. A pending or failed post is sent
     * again.
     */
    public void onAppLaunch() {
        Log.i(TAG, "onAppLaunch()");
        if (AttributionState.SENT_DURING_SIGNUP == mState) {
            setState(AttributionState.STORED_LOCALLY);
        } else if (AttributionState.SENT_AFTER_SIGNUP == mState || AttributionState.WAITING_TO_RETRY == mState) {
            Log.i(TAG, "onAppLaunch: Retry - sending attribution to SB");
            setState(AttributionState.SENT_AFTER_SIGNUP);
            postUserAttribution();
        }
    }

    /**
     * Only the first attribution is accepted; later arrivals are ignored once the state has left
     * NOT_RECEIVED.
     */
    public void onAttributionArrival(final String params) {
        Log.i(TAG, "onAttributionArrival(" + params + ")");
        if (AttributionState.NOT_RECEIVED == mState) {
            storeParams(params);
            setState(AttributionState.STORED_LOCALLY);
        }

        // Nothing else to do, won't be able to send to server until we get a login
    }

    /**
     * Accepted in any state and overwrites the saved params. For a logged-in existing user,
     * "utm_campaign=x" is saved as "utm_campaign=x&signup=false&SBAttributionIsOffer=true". The
     * following STORED_LOCALLY then posts at once through the login check.
     */
    public void onOfferArrival(final String params) {
        final boolean isNewUserOrNotLoggedIn = isNewUser() || PreferenceUtils.getToken() == null;
        Log.i(TAG, "onOfferArrival(" + params + ")");
        storeParams(params + "&signup=" + isNewUserOrNotLoggedIn + "&" + ATTRIBUTION_IS_OFFER_KEY + "=true");
        setState(AttributionState.STORED_LOCALLY);
    }

    /**
     * Marks the params as having gone out with the signup request, but only from STORED_LOCALLY.
     */
    public void onSignupRequestSent() {
        Log.i(TAG, "onSignupRequestSent");
        if (AttributionState.STORED_LOCALLY == mState) {
            setState(AttributionState.SENT_DURING_SIGNUP);
        }
    }

    public void onLoginSuccess(boolean isNewUser) {
        Log.i(TAG, "onLoginSuccess(isNewUser = " + isNewUser + ")");
        setNewUser(isNewUser);

        // For an existing user, "&signup=true" becomes "&signup=false" in the saved string; a
        // signup pair at the very start, with no leading "&", is not matched.
        if (!isNewUser) {
            storeParams(PreferenceUtils.getReferrerParamsString().replace("&signup=true", "&signup=false"));
        }

        // Read before any transition, because entering RECORDED wipes the saved params.
        final boolean isOffer = isOffer(PreferenceUtils.getReferrerParams());

        // An existing user without an offer is finished unless already COMPLETE. A signup that
        // carried the params is recorded as-is, with the matching reward flag. Params still only
        // stored locally go through the login check, which posts them.
        if (AttributionState.COMPLETE != mState && !isNewUser && !isOffer) {
            setState(AttributionState.RECORDED);
        } else if (AttributionState.SENT_DURING_SIGNUP == mState) {
            setState(AttributionState.RECORDED);
            if (isOffer) {
                setUserReceivedCampaignOffer();
            } else if (PreferenceUtils.isPremium()) {
                setUserReceivedRefereeCredit();
            }
        } else if (AttributionState.STORED_LOCALLY == mState) {
            checkUserLoginStatus();
        }
    }

    /**
     * Keeps the params by returning to STORED_LOCALLY; the chained login check does nothing
     * without a token.
     */
    public void onLoginFailure() {
        Log.i(TAG, "onLoginFailure");
        if (AttributionState.SENT_DURING_SIGNUP == mState) {
            setState(AttributionState.STORED_LOCALLY);
        }
    }

    /**
     * Acts only on a reconnect while a post is pending or has failed.
     */
    @Override
    public void networkStateChanged(boolean connected) {
        Log.i(TAG, "networkStateChanged(" + connected + ")");
        if (connected && (AttributionState.SENT_AFTER_SIGNUP == mState
                || AttributionState.WAITING_TO_RETRY == mState)) {
            Log.i(TAG, "networkStateChanged: Retry - sending attribution to SB");
            setState(AttributionState.SENT_AFTER_SIGNUP);
            postUserAttribution();
        }
    }

    /**
     * True only when the marker is present and Boolean.valueOf parses it as true, which ignores
     * case; a null map gives false.
     */
    private boolean isOffer(final Map<String, String> referrerParams) {
        return referrerParams != null && referrerParams.containsKey(ATTRIBUTION_IS_OFFER_KEY)
                && Boolean.valueOf(referrerParams.get(ATTRIBUTION_IS_OFFER_KEY));
    }

    /**
     * Ignored unless the state is SENT_AFTER_SIGNUP. isOffer is read before setState(RECORDED),
     * because that call clears the saved params.
     */
    void onPostUserAttributionSuccess(final SbLoginToken loginToken) {
        Log.i(TAG, "onPostUserAttributionSuccess(" + loginToken + ")");
        if (AttributionState.SENT_AFTER_SIGNUP == mState) {
            final boolean isOffer = isOffer(PreferenceUtils.getReferrerParams());
            Log.d(TAG, "onPostUserAttributionSuccess: isOffer = " + isOffer);
            setState(AttributionState.RECORDED);
            if (isOffer) {
                setUserReceivedCampaignOffer();
            }

            // Update user account information
            PremiumLevel oldLevel = PreferenceUtils.getPremiumLevel();
            if (loginToken != null) {
                PreferenceUtils.savePremiumLevel(loginToken.getPremiumLevel());
                PreferenceUtils.savePremium(loginToken.getPremium());
            }
            if (loginToken != null && loginToken.getPremium() == true && (loginToken.getPremiumLevel() != oldLevel)) {
                Log.d(TAG, "Setting USER_RECEIVED_REFEREE_CREDIT");
                getSharedPreferences().edit().putBoolean(
                        "USER_RECEIVED_REFEREE_CREDIT", true).apply();
            }
        }
    }

    /**
     * Parks the state at WAITING_TO_RETRY, which onAppLaunch and networkStateChanged retry.
     */
    void onPostUserAttributionFailure(RetrofitError error) {
        Log.i(TAG, "onPostUserAttributionFailure(" + error + ")");
        if (AttributionState.SENT_AFTER_SIGNUP == mState) {
            setState(AttributionState.WAITING_TO_RETRY);
        }
    }

    void setNewUser(final boolean newUser) {
        Log.i(TAG, "setNewUser(" + newUser + ")");
        mNewUser = newUser;
    }

    private boolean isNewUser() {
        return mNewUser;
    }

    /**
     * Two GET requests to the same path that differ only in the query parameter naming the device
     * identifier.
     */
    private interface AdjustService {
        @GET("/forget_device")
        void forgetDeviceByAndroidId(@Query("app_token") String appToken, @Query("android_id") String androidId, Callback<Response> callback);

        @GET("/forget_device")
        void forgetDeviceByAdId(@Query("app_token") String appToken, @Query("gps_adid") String adId, Callback<Response> callback);
    }

}
