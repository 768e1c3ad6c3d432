package com.calnorel.ui.mainactivity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentDisplayBase;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.referrers.ReferralCredit;
import com.sb.data.client.scoring.SessionName;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.billing.PremiumRecord;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.PriceLoader;
import com.calnorel.loader.PurchasedDocumentsLoader;
import com.calnorel.loader.ReferralsGetLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.NetworkDisplayDeserializer;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.ResumeStudySessionDialogFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SbMainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener,
        AcceptProDialogFragment.Callbacks,
        ISbSlidingMenuActivity,
        ISbTrackingActivity,
        INetworkStateListener, StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
        LoginOnboardSchoolsFrag.Callbacks,
        ProPricingFragment.Callbacks,
        DeckCreateFragment.Callbacks,
        RecentsFragment.Callbacks, ClassJoinFragment.Callbacks, LoginOnboardInterestsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks {

    private static final String TAG;

    private List<NavDrawerListItem> mNavDrawerListItems;
    private SharedPreferences mSharedPrefs;
    private boolean mGetAndStoreProfileInfo = false;
    private String[] mRefereeIds;
    private String[] mRefereeNames;

    private boolean showKillSwitch = false;
    private boolean showRefund = false;
    private boolean isProForAll = false;
    private boolean shouldOpenDrawer = false;

    private boolean hasAddClassAdjustUtm = false;
    private boolean hasRegdUserWithNetwork = false;
    private String adjustNetworkIdStr;
    private String currGroupIdStr;
    private String currFamilyIdStr;


    /**
     * Fetches v2 user info on the io scheduler and applies the flags on the main thread. Errors
     * are only logged and leave existing flags and preferences as they were.
     */
    private void getUserIdAndInfoV2() {
        ApiV2RestClient.getApiV2Client().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserDisplayV2>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getUserIdAndInfoV2 retrofitError e" + e);
                    }

                    @Override
                    public void onNext(UserDisplayV2 userInfoResps) {
                        if (null != userInfoResps) {
                            // PRO_FOR_ALL is a one-way flag. isProForAll becomes true only on the
                            // launch where the stored preference first flips from false to true.
                            // On later launches the preference is already true, so isProForAll
                            // stays false even when the server still reports pro-for-all.
                            if (userInfoResps.getProForAll() != null && userInfoResps.getProForAll()) {
                                if (!PreferenceUtils.getSharedPrefValue(
                                        SbMainActivity.this, "PRO_FOR_ALL", false)) {
                                    PreferenceUtils.writeSharedPrefValue(
                                            SbMainActivity.this, "PRO_FOR_ALL", true);
                                    isProForAll = true;
                                }
                            }
                            // showRefund and showKillSwitch, like KILL_SWITCH_CLOSEABLE below, are
                            // only ever set to true here. A later response with false or null does
                            // not clear a value already set.
                            if (userInfoResps.getRefundEligiblel() != null && userInfoResps.getRefundEligiblel()) {
                                showRefund = true;
                            }
                            if (userInfoResps.getKillSwitch() != null && userInfoResps.getKillSwitch()) {
                                showKillSwitch = true;
                            }
                            if (userInfoResps.getKillSwitchCloseable() != null &&
                                    userInfoResps.getKillSwitchCloseable()) {
                                PreferenceUtils.writeSharedPrefValue(SbMainActivity.this,
                                        "KILL_SWITCH_CLOSEABLE", true);
                            }
                            // A null or empty URL or package leaves any previously stored value
                            // unchanged, so the last non-empty value from the server persists.
                            String killSwitchPageURL = userInfoResps.getKillSwitchPageURL();
                            if (!StringUtils.isNullOrEmpty(killSwitchPageURL)) {
                                PreferenceUtils.writeSharedPrefValue(SbMainActivity.this,
                                            "KILL_SWITCH_UPGRADE_URL", killSwitchPageURL);
                            }
                            String killSwitchAndroidPackage = userInfoResps.getKillSwitchAndroidPackage();
                            if (!StringUtils.isNullOrEmpty(killSwitchAndroidPackage)) {
                                PreferenceUtils.writeSharedPrefValue(SbMainActivity.this,
                                        "KILL_SWITCH_APP_PACKAGE_NAME", killSwitchAndroidPackage);
                            }
                        } else {
                            Log.e(TAG, "null user info from getUserInfo V2 call");
                        }
                    }
                });
    }


    private void postUserToExistingNetworkRx(final int networkId) {
        Log.d(TAG, "Logging: postUserToExistingNetworkRx networkId " + networkId);
        // Non-positive network ids send no request, so networkAddCallbackListener is not invoked
        // for them.
        if (networkId > 0) {
            ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer())
                    .networkEnrollInExisting(networkId, networkAddCallbackListener);
        }
    }

    private void putInitialEmailPushNotificationsSettings(Map<String, String> settingsHm) {
        ApiV2RestClient.getApiV2Client().putEmailNotificationsSettingsV2Rx(settingsHm,
                new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // Only an exact 200 saves the "never" email preferences. Any other success
                        // status neither saves nor shows the error toast.
                        if (response.getStatus() == 200) {
                            saveNeverEmailNotificationPreferences();
                        }
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        Toast.makeText(SbMainActivity.this,
                                SbMainActivity.this.getString(R.string.error_unable_save_notif),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void saveFirebaseTokenLocal(String firebaseTokenStr) {
        // A null or empty token is not written, so the last stored token is kept.
        if (!StringUtils.isNullOrEmpty(firebaseTokenStr)) {
            PreferenceUtils.writeSharedPrefValue(this, "FIREBASE_TOKEN", firebaseTokenStr);
        }
    }

    private void putRefreshedTokenV2UserPrefs(final String firebaseToken) {
        Map<String, String> userPrefsHm = new HashMap<>();
        userPrefsHm.put("FIREBASE_TOKEN", firebaseToken);
        ApiV2RestClient.getApiV2Client().putUserPrefs(userPrefsHm,
                new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object o, Response response) {
                        // The token is stored locally only after the server accepts it with 200. A
                        // failure or any other status leaves the previously stored token
                        // unchanged.
                        if (response.getStatus() == 200) {
                            Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs success ");
                            saveFirebaseTokenLocal(firebaseToken);
                        } else {
                            Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs not 200 " + response.getStatus());
                        }
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        Log.d(TAG, "Logging: putRefreshedTokenV2UserPrefs failure " + e.getMessage());
                    }
                });
    }

    /**
     * Loads the backpack contents (classes, interest folders, documents) that drive the side nav
     * and the drafts and unfiled counts.
     */
    private class NavDrwrClassesInterestsManager
            implements SbLoaderCallbacks<BackpackLoader.BackpackLoaderResult> {

        private final String TAG = SbMainActivity.TAG + "."
                + NavDrwrClassesInterestsManager.class.getSimpleName();

        @Override
        public Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> onCreateLoader(int id, Bundle args) {
            Loader loader = null;
            // Only loader id 0 is handled, and any other id returns null.
            if (id == 0) {
                // Starts loading classes and user interests/folders for side nav
                loader = new BackpackLoader(SbMainActivity.this, PreferenceUtils.getToken(), true);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader,
                                   final SbLoaderResult<BackpackLoader.BackpackLoaderResult> result) {

            // Successfully retrieved classes/folders and interests for the side nav
            if (null != result && null != result.getData()) {
                // Check for unfiled docs and docs in draft status
                int draftsCount = 0;
                int unfiledCount = 0;
                for (ContentNode contentNode : result.getData().getContentNodes()) {
                    // Only DocumentDisplayBase nodes are counted. Every document that is not a
                    // draft is counted as unfiled, and other node types are ignored.
                    if (contentNode instanceof DocumentDisplayBase) {
                        DocumentDisplayBase docDisplay = (DocumentDisplayBase) contentNode;
                        if (docDisplay.isDraft()) {
                            draftsCount++;
                        } else {
                            unfiledCount++;
                        }
                    }
                }
                PreferenceUtils.saveDraftsCount(draftsCount);
                PreferenceUtils.saveUnfiledCount(unfiledCount);

                // Check if student has any classes/interesting folders in their backpack
                final List<ContentNode> contentNodeList = result.getData().getContentNodes();
                if (contentNodeList != null && contentNodeList.size() > 0) {
                    // HAS_CLASINTERESTFLDR is only ever set, never cleared here, so a later empty
                    // backpack keeps it true.
                    if (!mSharedPrefs.getBoolean("HAS_CLASINTERESTFLDR", false)) {
                        mSharedPrefs.edit()
                                .putBoolean("HAS_CLASINTERESTFLDR", true)
                                .apply();
                    }
                }
                final boolean isArchived = result.getData().isArchiveItems();
                // The post defers drawer setup and the add-class flow until after onLoadFinished
                // returns, because the support library rejects fragment transactions made inside a
                // loader's onLoadFinished. The Handler binds to the calling thread's looper, which
                // is the main thread here.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUpNavDrawerListItemsAll(contentNodeList, isArchived);
                        // The add-class flow from adjust is opened only when the drawer is not
                        // about to be opened.
                        if (hasAddClassAdjustUtm && !shouldOpenDrawer) {
                            openAddClassFromAdjust(adjustNetworkIdStr, currGroupIdStr, currFamilyIdStr);
                        }
                    }
                });
            } else {
                Log.d(TAG, "No classes or interests found");
            }
            // This runs whether or not data arrived, so loader 0 is always marked inactive once a
            // load finishes.
            setLoaderActive(0, false);
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader) {
        }

    }

    private void startPriceLoader() {
    }

    private class PriceLoaderManager implements LoaderManager.LoaderCallbacks<SbLoaderResult<String>> {
        @Override
        public Loader<SbLoaderResult<String>> onCreateLoader(int id, Bundle args) {
            // The rider count is one per referee, falling back to 1 when no referrals were loaded.
            // For example, three referral credits give numRiders 3.
            int numRiders = mRefereeIds != null ? mRefereeIds.length : 1;
            return new PriceLoader(SbMainActivity.this, "tier1.monthly", numRiders);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<String>> loader, SbLoaderResult<String> result) {
            Log.d(TAG, "Logging: onLoadFinished: data = " + result);

            final String price = result.getData();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int numRiders = mRefereeNames != null ? mRefereeNames.length : 1;
                    AcceptProDialogFragment.newInstance(price, numRiders, mRefereeNames)
                            .show(getSupportFragmentManager(), "AcceptProDialog");
                }
            });

            // Loader 26 is the price loader, and it is marked inactive once its dialog is queued.
            setLoaderActive(26, false);
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<String>> loader) {
            Log.d(TAG, "onLoaderReset");
        }
    }

    private class ReferralsGetLoaderManager implements
            LoaderManager.LoaderCallbacks<SbLoaderResult<List<ReferralCredit>>> {

        private final String TAG = SbMainActivity.TAG + "." + ReferralsGetLoaderManager.class.getSimpleName();

        @Override
        public Loader<SbLoaderResult<List<ReferralCredit>>> onCreateLoader(int id, Bundle args) {
            Loader loader = null;

            Log.d(TAG, "onCreateLoader");
            // Make sure the logged in person is not a guest
            if (!StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
                if (id == 27) {
                    loader = new ReferralsGetLoader(SbMainActivity.this, PreferenceUtils.getToken());
                }
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<ReferralCredit>>> loader,
                                   SbLoaderResult<List<ReferralCredit>> result) {
            Log.d(TAG, "onLoadFinished: data = " + result);
            if (result != null) {
                List<ReferralCredit> referralCredits = result.getData();
                if (referralCredits != null && !referralCredits.isEmpty()) {
                    // Set the referee ID array
                    mRefereeIds = new String[referralCredits.size()];
                    mRefereeNames = new String[referralCredits.size()];
                    for (int i = 0; i < mRefereeIds.length; i++) {
                        mRefereeIds[i] = referralCredits.get(i).getReferree().getId().toString();
                        mRefereeNames[i] = referralCredits.get(i).getReferreeDetails().getFirstName();
                    }

                    // Get the ReferralCredits price info from the server
                    startPriceLoader();
                } else {
                    Log.d(TAG, "No new referral credits found");
                }
            }

            setLoaderActive(27, false);
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<ReferralCredit>>> loader) {
            Log.d(TAG, "onLoaderReset");
        }
    }

    // Loader used to fetch purchased documents
    private class PurchasedDocumentsLoaderManager implements
            LoaderManager.LoaderCallbacks<SbLoaderResult<List<PremiumRecord>>> {

        private final String TAG = SbMainActivity.TAG + "." + PurchasedDocumentsLoaderManager.class.getSimpleName();

        @Override
        public Loader<SbLoaderResult<List<PremiumRecord>>> onCreateLoader(int id, Bundle args) {
            Loader loader = null;

            Log.d(TAG, "onCreateLoader");
            // Make sure the logged in person is not a guest
            if (!StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
                if (id == 25) {
                    loader = new PurchasedDocumentsLoader(SbMainActivity.this, PreferenceUtils.getToken());
                }
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<PremiumRecord>>> loader,
                                   SbLoaderResult<List<PremiumRecord>> result) {
            if (result != null && result.getData() != null) {
                List<PremiumRecord> premDocs = result.getData();
                for (PremiumRecord premDoc : premDocs) {
                    // Each purchased document is recorded by id, so later checks can treat it as
                    // owned.
                    UserUtils.setDocumentPurchased(premDoc.getPremiumDocument().getId());
                }
            } else {
                Log.d(TAG, "No" +
                        " premium documents found");
            }

            setLoaderActive(25, false);
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<PremiumRecord>>> loader) {
            Log.d(TAG, "onLoaderReset");
        }
    }

    private class UserContainerLoaderManager implements
            LoaderManager.LoaderCallbacks<SbLoaderResult<UserContainer>> {

        @Override
        public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args) {

            Loader loader = null;

            // Create the loader if we have an active session token
            if (!StringUtils.isNullOrEmpty(PreferenceUtils.getToken()) &&
                    id == 1) {
                loader = new UserContainerLoader(SbMainActivity.this, PreferenceUtils.getToken());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
                                   SbLoaderResult<UserContainer> result) {

            // Successfully retrieved UserContainer
            if (null != result.getData()) {

                UserContainer userContainer = result.getData();
                UserDisplay userDisplay = userContainer.getUser().getUser();

                Date vipExpirationDate = userDisplay.getVipExpirationDate();
                boolean isPremium = userDisplay.isVip();

                onSaveExpirDateToSharedPrefs(vipExpirationDate, isPremium);

                // Update OneSignal with new user data - school name & number of schools
                List<NetworkNode> userNetworks = UserUtils.getUserNetworks();
                boolean hasSchools = false;
                JSONObject jsonObject = new JSONObject();
                // The tag keys are built like this: networks with key ids 12 and 40 named "A" and
                // "B" give school_12="1", school_40="1", school_name_1="A", school_name_2="B" and
                // has_schools=1. Name tags use the one-based list position, and a null name skips
                // its tag without renumbering the rest.
                try {
                    jsonObject.put("first_name", userDisplay.getFirstName());
                    jsonObject.put("last_name", userDisplay.getLastName());
                    if (null != userNetworks && userNetworks.size() > 0) {
                        hasSchools = true;
                        for (int i = 0; i < userNetworks.size(); i++) {
                            jsonObject.put("school_" + userNetworks.get(i).getKey().getId(), "1");
                            if (null != userNetworks.get(i).getName()) {
                                jsonObject.put("school_name_" + (i + 1), userNetworks.get(i).getName());
                            }
                        }
                    }
                    jsonObject.put("has_schools", hasSchools ? 1 : 0);
                } catch (JSONException je) {
                    Log.e(TAG, "json error OneSignal", je);
                } catch (Exception e) {
                    Log.e(TAG, "error OneSignal", e);
                }
                // Tags are sent even if building the object threw, so OneSignal then gets only the
                // fields added before the failure.
                OneSignal.sendTags(jsonObject);

                // Profile fields are stored only when requested, and the flag is then cleared so
                // later user-container loads do not overwrite them.
                if (mGetAndStoreProfileInfo) {
                    // Store profile information if requested
                    if (null == mSharedPrefs) {
                        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(SbMainActivity.this);
                    }

                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    String picLink = result.getData().getUser().getUser().getPicLink();
                    // A null picture link leaves any previously stored picture in place.
                    if (picLink != null) {
                        editor.putString("PROFILE_PICTURE", picLink);
                    }

                    editor.putString("PROFILE_FIRST_NAME", userDisplay.getFirstName());
                    editor.putString("PROFILE_LAST_NAME", userDisplay.getLastName());

                    // Schools are joined one per line, so two networks "A" and "B" give "A\nB". No
                    // networks stores an empty string.
                    StringBuilder school = new StringBuilder();
                    for (NetworkDisplay n : userContainer.getNetworks()) {
                        if (school.length() > 0) school.append('\n');
                        school.append(n.getName());
                    }
                    editor.putString("PROFILE_SCHOOL", school.toString());

                    editor.apply();
                    mGetAndStoreProfileInfo = false;

                    // Update the nav drawer profile header with new data
                    setUpProfileHeader();
                }
                PreferenceUtils.saveShowingMobileAds(result.getData().getUser().getUser().isShowingMobileAds());
                PreferenceUtils.savePremium(result.getData().getUser().isPremium());
                PreferenceUtils.savePremiumLevel(result.getData().getUser().getPremiumLevel());
                PreferenceUtils.saveUserType(result.getData().getUser().getUser().getUserType());
                PreferenceUtils.saveUserDisplayName(result.getData().getUser().getUser().getDisplayName());
                PreferenceUtils.saveUserFirstName(result.getData().getUser().getUser().getFirstName());
                PreferenceUtils.saveUserLastName(result.getData().getUser().getUser().getLastName());

                // If the user has an active session, resume it
                UserContainerLoader ucl = (UserContainerLoader) loader;
                String sessionId = ucl.getSessionId();
                SessionName sessionName = ucl.getSessionName();

                // The resume dialog appears only when the loader found a session name. The session
                // id is passed as-is and may be null.
                if (sessionName != null) {

                    Bundle args = new Bundle();
                    args.putString("SESSION_ID", sessionId);
                    args.putInt("ID", sessionName.getBucketKey().getId());
                    args.putString("TITLE", sessionName.getName());
                    args.putString("SESSION_BUCKET", sessionName.getBucket().name());
                    args.putString("SESSION_TYPE", sessionName.getType().toString());
                    ResumeStudySessionDialogFragment dialog = new ResumeStudySessionDialogFragment();
                    dialog.setArguments(args);
                    dialog.show(getSupportFragmentManager(), ResumeStudySessionDialogFragment.class.getSimpleName());
                }
                // Check for new referral credits for this user
                startReferralsGetLoader();

            } else if (result.getException() != null) {
                // Call reset if user's token has expired/otherwise authentication is required
                if (result.getException().getServiceError() == ServiceErrorEnum.AUTHENTICATION_REQUIRED) {
                    LoginUtils.logout(SbMainActivity.this, true);
                }
            }

            // The loader is marked inactive on success and on failure alike.
            setLoaderActive(1, false);
            // The adjust school flow is posted for the same reason as in the drawer loader.
            // hasRegdUserWithNetwork is cleared so it runs once, while hasAddClassAdjustUtm is
            // left set for the drawer path.
            if (hasRegdUserWithNetwork && hasAddClassAdjustUtm) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        launchSchoolFragFromAdjust();
                    }
                });
                hasRegdUserWithNetwork = false;
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
        }
    }


    /**
     * Starts the server session off the main thread. Failure is only logged, and nothing else here
     * reacts to it.
     */
    private class StartSessionTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                LoginUtils.startSession(PreferenceUtils.getToken());
            } catch (SbException e) {
                Log.d(TAG, "Unable to start session.", e);
            }
            return null;
        }
    }


    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NavDrawerListItem item = mNavDrawerListItems.get(position);
            // Rows with a negative highlight resource id ignore clicks, so they act as
            // non-selectable rows.
            if (item.getImgHiliteResID() >= 0) SelectNavDrwrItem(position);
        }
    }

    @Override
    public void onBackStackChanged() {
    }
}
