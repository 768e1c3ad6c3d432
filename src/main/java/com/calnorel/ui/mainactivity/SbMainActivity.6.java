package com.calnorel.ui.mainactivity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adjust.sdk.Adjust;
import com.sb.data.client.ContentNode;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.gcm.GCMBroadcastReceiver;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.ProgressDialogFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import io.intercom.android.sdk.Intercom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main screen: a navigation drawer and one content fragment area, hosting callbacks for many
 * fragments. Most drawer behaviour depends on isDrawerLockedOpen.
 */
public class SbMainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
        AcceptProDialogFragment.Callbacks,
        ISbSlidingMenuActivity,
        ISbTrackingActivity,
        INetworkStateListener,
        StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
        LoginOnboardSchoolsFrag.Callbacks,
        ProPricingFragment.Callbacks,
        DeckCreateFragment.Callbacks,
        RecentsFragment.Callbacks,
        ClassJoinFragment.Callbacks,
        LoginOnboardInterestsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks,
        LoginOnboardClassesSuggestFrag.Callbacks {

    private static final String TAG = Log.getActivityLogTag(SbMainActivity.class);
    private static String SYNC_FOR_OFFLINE = "com.calnorel.SYNC_FOR_OFFLINE";

    private DrawerLayout mDrawerLayout;
    private boolean isDrawerLockedOpen = false;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mDrawerLinearLayout;
    private ListView mDrawerListView;
    private ArrayList<ContentNode> mClassesNodes = new ArrayList<>();
    private ArrayList<ContentNode> mInterestsNodes;
    /**
     * -9 is the value before any drawer item is chosen. -5 means search is selected.
     */
    private int mCurrMenuPosition = -9;
    private LocalBroadcastManager mLbManager;
    private boolean isConfigChange;
    private boolean isActivityResult;
    private long lastCheckExistingSessionTime;
    private boolean mAllowOfflineSync = true;
    private SharedPreferences mSharedPrefs;


    private String oneSignalGroupIdStr = "";
    private String oneSignalClassIdStr = "";
    private String familyNameStr = "";
    private boolean mIsResumed = false;
    private boolean hasOneSignalClassEvent = false;

    private String[] mRefereeIds;
    private String[] mRefereeNames;

    private NavigationItem activityResultNavigationItem;

    private UserContainerLoaderManager userContainerLoaderManager;
    private PurchasedDocumentsLoaderManager purchasedDocumentsLoaderManager;
    private ReferralsGetLoaderManager refereesGetLoaderManager;
    private SparseBooleanArray mActiveLoaders;
    private NavDrwrClassesInterestsManager navDrwrClassesInterestsManager;

    /**
     * Built when the activity is constructed, so the application context must already be
     * available.
     */
    private final NavigationItem mSearchNavigationItem = new NavigationItem(SearchFragment.class, SbApplication.getAppContext().getString(R.string.search_title));

    private boolean mIsInForegroundMode;

    private void showProgressDialog(int stringResourceId) {

        final String msg = getString(stringResourceId);

        String oldMsg = null;
        ProgressDialogFragment newFragment;
        ProgressDialogFragment oldFragment = getProgressDialogFragment();
        if (oldFragment != null) {
            // A request for the message already showing does nothing. Any other message dismisses
            // the old dialog first, so only one fragment ever holds the "progressDialog" tag.
            if (oldFragment.getMessageStringId() == stringResourceId) {
                Log.i(TAG, "showProgressDialog: \"" + msg + "\" (already visible; skipping)");
                return;
            } else {
                oldMsg = getString(oldFragment.getMessageStringId());
                oldFragment.dismiss();
            }
        }

        if (oldMsg != null) {
            Log.i(TAG, "showProgressDialog: \"" + msg + "\" (replacing \"" + oldMsg + "\")");
        } else {
            Log.i(TAG, "showProgressDialog: \"" + msg + "\"");
        }

        newFragment = ProgressDialogFragment.newInstance(stringResourceId);
        newFragment.show(getSupportFragmentManager(), "progressDialog");
    }

    private void dismissProgressDialog() {
        // The lookup is posted to the main thread rather than run inline, so it runs on a later
        // pass. That gives a pending show() transaction the chance to add the tagged fragment
        // first.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                ProgressDialogFragment fragment = getProgressDialogFragment();
                if (fragment != null) {
                    fragment.dismiss();
                }
            }
        });
    }

    /**
     * Finds only dialogs shown through showProgressDialog, which always uses this tag.
     */
    private ProgressDialogFragment getProgressDialogFragment() {
        return (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
    }

    private void handleNotificationsScreenIntent(Intent intent) {
        Log.d(TAG, "Logging: handleNotificationsScreenIntent() intent = [" + intent + "]");
        Serializable fragment = intent.getSerializableExtra("NOTIFICATION_FRAGMENT");
        if (fragment != null) {
            clearPriorNotifications(this);
            // The extra holds the fragment class to open. The title is only a placeholder, and the
            // whole extras bundle becomes the fragment's arguments.
            NavigationItem fragmentData = new NavigationItem((Class) fragment, getString
                    (R.string.class_placeholder));
            fragmentData.setBundle(intent.getExtras());

            int notificationContentId = intent.getIntExtra("ID", 0);
            // A positive ID names the posted notification to cancel. 0 or a missing ID cancels
            // nothing.
            if (notificationContentId > 0) {
                NotificationManager mNotificationMgr = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationMgr.cancel(notificationContentId);
            }

            replaceFragment(fragmentData);
            closeNavDrawer();
            // The notification extras are stripped and the intent is stored back, so a later
            // getIntent() cannot open the same screen again.
            intent.removeExtra("NOTIFICATION_FRAGMENT");
            intent.removeExtra("NOTIFICATION");

            // Keep the intent without the notification extras
            setIntent(intent);
        }
    }

    private void clearPriorNotifications(Context context) {
        // Sends an explicit broadcast to the receiver with the clear flag set.
        Intent clearIntent = new Intent(context, GCMBroadcastReceiver.class);
        clearIntent.putExtra("NOTIFICATION_CLEAR", true);
        clearIntent.setAction("");
        sendBroadcast(clearIntent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        if (hasOneSignalClassEvent) {
            if (!StringUtils.isNullOrEmpty(oneSignalGroupIdStr) &&
                    !StringUtils.isNullOrEmpty(oneSignalClassIdStr) &&
                    !StringUtils.isNullOrEmpty(familyNameStr)) {
                Log.d(TAG, "Logging: onResumeFragments openClassFromOneSignal " + familyNameStr);
                openClassFromOneSignal(oneSignalGroupIdStr, oneSignalClassIdStr, familyNameStr, true);
                // The flag is cleared only once all three ids were present. If any is missing, the
                // event stays pending and is retried on the next resume.
                hasOneSignalClassEvent = false;
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "Logging:onPostResume activityResultNavigationItem " + activityResultNavigationItem);


        // Results are applied here, after resume, so the fragment transaction runs once the
        // fragment state is restored. The item is cleared so it is applied only once.
        if (activityResultNavigationItem != null) {
            if (activityResultNavigationItem.getFragment() instanceof DialogFragment) {
                DialogFragment dialogFragment = (DialogFragment) activityResultNavigationItem
                        .getFragment();
                dialogFragment.setArguments(activityResultNavigationItem.getBundle());
                dialogFragment.show(getSupportFragmentManager(), DialogFragment.class
                        .getSimpleName());
            } else {
                replaceFragment(activityResultNavigationItem);
            }
            activityResultNavigationItem = null; // handled, so it is cleared
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Logging: onResume ");
        mIsInForegroundMode = true;
        Adjust.onResume();

        // Register for Firebase Dynamic Links.
        setUpFirebaseDynamicLinks();

        // Show Intercom in-app messages on this screen
        Intercom.client().setInAppMessageVisibility(io.intercom.android.sdk.Intercom.Visibility.VISIBLE);

        trackOfflineUsage();
        final String token = PreferenceUtils.getToken();
        // With no token the method returns before listeners, loaders and mIsResumed are set, so
        // nothing below runs for a logged-out user.
        if (token == null) {
            Log.d(TAG, "No token found, switching to login page.");
            launchLoginActivity();
            // return here without setting mIsResumed to true or starting the loaders
            return;
        }

        // Listen for offline sync broadcasts, if allowed
        if (mAllowOfflineSync) {
            mLbManager = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter(SYNC_FOR_OFFLINE);
            mLbManager.registerReceiver(mSyncForOfflineReceiver, filter);
        }

        NetworkReceiver.addNetworkStateListener(this);
        networkStateChanged(NetworkReceiver.isOnline());

        // Refresh the loaders at most once a minute
        if ((System.currentTimeMillis() - lastCheckExistingSessionTime) > 60 * 1000 &&
                !isActivityResult && !isConfigChange) {
            lastCheckExistingSessionTime = System.currentTimeMillis();
            startRefreshLoaders();
        }
        // isActivityResult is cleared on every resume, so only the resume straight after a result
        // skips the refresh. isConfigChange is not cleared here.
        isActivityResult = false;

        // These flags are read but not cleared here, so they take effect on every resume while
        // they stay set.
        if (getSharedPreferences("sb_preferences", 0).getBoolean("USER_RECEIVED_REFEREE_CREDIT", false)) {
            Log.d(TAG, "onResume: USER_RECEIVED_REFEREE_CREDIT detected");
                startPriceLoader();

        }

        // Campaign Offer interstitial
        if (getSharedPreferences("sb_preferences", 0).getBoolean("USER_RECEIVED_CAMPAIGN_OFFER", false)) {
            Log.d(TAG, "onResume: USER_RECEIVED_CAMPAIGN_OFFER detected");
            startActivity(new Intent(SbMainActivity.this, UpgradeInterstitialActivity.class));

        }

        mIsResumed = true;


    }

    /**
     * Runs only when offline sync is allowed and the device is online. Each stored value is reset
     * to its sentinel after reporting, so every event is sent once.
     */
    private void trackOfflineUsage() {
        if (!mAllowOfflineSync) return;

        if (!NetworkReceiver.isOnline()) {
            return;
        }

        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        // offline study session
        int offLineStudyCount = mSharedPrefs.getInt("OFFLINE_STUDY_SESSION", -1);
        if (offLineStudyCount >= 0) {
            // A stored -1 means nothing is pending. The loop starts at -1, so a stored n fires n +
            // 1 events: 0 fires one and 2 fires three.
            for (int z = -1; z < offLineStudyCount; z++) {
                Log.d(TAG, "Logging: offLineStudyCount " + offLineStudyCount);
                trackEvent(EventCategory.OFFLINE, EventAction.offline_study_session);
            }
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putInt("OFFLINE_STUDY_SESSION", -1);
            editor.apply();
        }

        // failed document sync
        boolean isSyncFailed = mSharedPrefs.getBoolean("OFFLINE_SYNC_FAIL", false);
        if (isSyncFailed) {
            trackEvent(EventCategory.OFFLINE, EventAction.document_failure_network);
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putBoolean("OFFLINE_SYNC_FAIL", false);
            editor.apply();
        }

        // document sync success rate
        int percent = mSharedPrefs.getInt("OFFLINE_SYNC_PERCENT", -1);
        if (percent >= 0) {
            trackEvent(EventCategory.OFFLINE_SYNC, EventAction.success_rate, percent);
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putInt("OFFLINE_SYNC_PERCENT", -1);
            editor.apply();
        }

        // retry registering a stored purchase
        int retryCnt = mSharedPrefs.getInt("PRODUCT_REG_RETRY_CNT", -1);
        Log.d(TAG, "Logging: retryCnt " + retryCnt);
        String receipt = mSharedPrefs.getString("PRODUCT_RECEIPT", "");
        // Retries run only while the count is 0, 1 or 2 and a receipt is stored. incrRegRetryCnt
        // never raises -1, so -1 keeps retries off for good. Once the count reaches 3 nothing more
        // is posted.
        if (retryCnt >= 0 && retryCnt < 3 && !StringUtils.isNullOrEmpty(receipt)) {
            Log.d(TAG, "Logging: receipt " + receipt);
            String productId = mSharedPrefs.getString("PRODUCT_ID", "");
            String productName = mSharedPrefs.getString("PRODUCT_NAME", "");
            String productSig = mSharedPrefs.getString("PRODUCT_SIG", "");
            String productSkuId = mSharedPrefs.getString("SKU_ID", "");
            Map<String, Object> data = new HashMap<String, Object>();
            // PRODUCT_ID must hold a decimal integer whenever a receipt is stored, because
            // parseInt throws on anything else, including the empty default.
            data.put("productId", Integer.parseInt(productId));
            data.put("productName", productName);
            // Product ids 12 and 6 send fixed prices. Every other id sends 19.
            if(Integer.parseInt(productId) == 12){
                data.put("price", 79.99);
            }else if(Integer.parseInt(productId) == 6){
                data.put("price", 59.99);
            }else{
                data.put("price", 19);
            }
            data.put("receipt", receipt);
            data.put("signature", productSig);
            if (!StringUtils.isNullOrEmpty(productSkuId))
                data.put("skuId", productSkuId);
            ApiV2RestClient.getApiV2Client().postUpgradePurchase(data,
                    retrofitPurchaseRegisterCallbackListener);
        }

    }

    private void incrRegRetryCnt() {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        SharedPreferences.Editor editor = mSharedPrefs.edit();

        int retryCnt = mSharedPrefs.getInt("PRODUCT_REG_RETRY_CNT", -1);
        // Only an already-started counter is bumped, so a purchase never marked for retry stays at
        // -1.
        if (retryCnt >= 0) {
            retryCnt++;
            editor.putInt("PRODUCT_REG_RETRY_CNT", retryCnt);
            editor.apply();
        }
    }

    private void startRefreshLoaders() {
        loadV2UserPrefs();
        loadV2UserBillingInfo();

        startUserLoader();
        if (NetworkReceiver.isOnline()) {
            startPurchasedDocumentsLoader();
        }
        startNavDrwrClassesInterestGetLoader();
    }

    private void setLoaderActive(int loaderId, boolean isActive) {
        if (isActive) {
            mActiveLoaders.put(loaderId, true);
        } else {
            mActiveLoaders.delete(loaderId);
            mActiveLoaders.size();
        }
    }

    /**
     * A generic method to start any of the loaders.
     *
     * @param loaderId  id of the loader to start or restart
     * @param callback  callbacks for the loader
     */
    private void startLoader(int loaderId, LoaderManager.LoaderCallbacks<?> callback) {
        // An existing loader is restarted so it loads fresh data. A new one is initialised
        // instead.
        Loader loader = getSupportLoaderManager().getLoader(loaderId);
        if (loader != null) {
            getSupportLoaderManager().restartLoader(loaderId, null, callback);
        } else {
            getSupportLoaderManager().initLoader(loaderId, null, callback);
        }
        setLoaderActive(loaderId, true);
    }

    private void startUserLoader() {
        // Loader ids 1, 25, 27 and 0 share this activity's LoaderManager and must stay distinct.
        startLoader(1, userContainerLoaderManager);
    }

    private void startPurchasedDocumentsLoader() {
        startLoader(25, purchasedDocumentsLoaderManager);
    }

    private void startReferralsGetLoader() {

        // only when the accept-pro dialog is not already showing
        if (getSupportFragmentManager().findFragmentByTag
                ("AcceptProDialog") == null) {
            startLoader(27, refereesGetLoaderManager);
        }
    }

    public void startNavDrwrClassesInterestGetLoader() {
        startLoader(0, navDrwrClassesInterestsManager);
    }



    private void launchLoginActivity() {
        Intent intent = new Intent(SbMainActivity.this, SignUpLoginActivity.class);
        // The flags clear this task so login becomes the new root, and finish() removes this
        // screen. The sign-in flag and any data URI are forwarded so a deep link survives login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getIntent().getBooleanExtra("EXTRA_SHOW_SIGN_IN", false)) {
            intent.putExtra("EXTRA_SHOW_SIGN_IN", true);
        }
        Log.logIntentWithExtras(TAG, getIntent(), "LoginOnboardingActivity2: getIntent()");
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
            Log.d(TAG, "Logging: intent getDataString " + intent.getDataString());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (!isDrawerLockedOpen && mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the open state of the navigation drawer
        if (!isDrawerLockedOpen && mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
            outState.putBoolean("SLIDING_MENU_OPEN", true);
        }
        outState.putLong("LAST_CHECK_EXISTING_SESSION_TIME", lastCheckExistingSessionTime);
        outState.putStringArray("KEY_REFEREE_IDS", mRefereeIds);
        outState.putStringArray("KEY_REFEREE_NAMES", mRefereeNames);

        outState.putSerializable("NAV_DRWR_CLASSLIST", mClassesNodes);
        outState.putSerializable("NAV_DRWR_INTERESTSLIST",
                mInterestsNodes);
        outState.putInt("NAV_DRWR_SELECTED_ITEM", mCurrMenuPosition);

        // Each key is written, as false, only when its preference is false. When the preference is
        // true, the key is left out.
        if (!mSharedPrefs.getBoolean("SHOW_UNJOINED_CLASS_SCREEN", false)) {
            outState.putBoolean("SHOW_UNJOINED_CLASS_SCREEN", false);
        }
        if (!mSharedPrefs.getBoolean("EXTRA_SHOW_SUGGESTED_CLASSES", false)) {
            outState.putBoolean("EXTRA_SHOW_SUGGESTED_CLASSES", false);
        }
    }

    /**
     * All drawer helpers do nothing while the drawer is locked open, except isMenuDrawerOpen.
     */
    private void toggle() {
        if (!isDrawerLockedOpen) {
            if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
                mDrawerLayout.closeDrawer(mDrawerLinearLayout);
            } else {
                mDrawerLayout.openDrawer(mDrawerLinearLayout);
            }
        }
    }

    public void closeNavDrawer() {
        if (isDrawerLockedOpen) {
            return;
        }

        if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
            mDrawerLayout.closeDrawer(mDrawerLinearLayout);
        }
    }

    public void openNavDrawer() {
        if (!isDrawerLockedOpen && !mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
            mDrawerLayout.openDrawer(mDrawerLinearLayout);
        }
    }

    /**
     * Unlike openNavDrawer, this calls openDrawer without first checking whether the drawer is
     * already open.
     */
    public void assureNavDrawerOpen() {
        if (!isDrawerLockedOpen) {
            mDrawerLayout.openDrawer(mDrawerLinearLayout);
        }
    }

    // Lets fragments query the open/closed state of the navigation drawer.
    public boolean isMenuDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerLinearLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_drawer_actionbar, menu);
        if (null != mDrawerToggle && !isDrawerLockedOpen) {
            // The drawer indicator is shown only at the root. Below the root the icon acts as up.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) { //if the menu is at the home page...
                mDrawerToggle.setDrawerIndicatorEnabled(true); //enable the slide-out nav drawer.
            } else {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // With a back stack, home pops one entry, after confirmation if the fragment asks
                // for it. At the root it toggles the drawer instead.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                    if (fragment instanceof FragmentDismissInterceptor) {
                        ((FragmentDismissInterceptor) fragment).showConfirmCloseDialog(new
                                Runnable() {
                                    @Override
                                    public void run() {
                                        getSupportFragmentManager().popBackStackImmediate();
                                    }
                                });

                    } else {
                        getSupportFragmentManager().popBackStackImmediate();
                    }
                } else {
                    toggle();
                }
                return true;
            case R.id.action_search:
                if (isDrawerLockedOpen) {
                    // -5 marks search as the current drawer selection, so choosing search again
                    // does not replace the fragment.
                    if (mCurrMenuPosition != -5) {
                        clearCurrNavDrwrHilite();
                        mCurrMenuPosition = -5;
                        replaceFragmentToRoot(mSearchNavigationItem);
                        mDrawerListView.setItemChecked(-1, true);
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(getString(R.string.search_title));
                        }
                    }
                } else {
                    // With an unlocked drawer, search acts only while the drawer is open.
                    // Otherwise the item is consumed and nothing happens.
                    if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
                        if (mCurrMenuPosition != -5) {
                            clearCurrNavDrwrHilite();
                            mCurrMenuPosition = -5;
                            replaceFragmentToRoot(mSearchNavigationItem);
                            mDrawerListView.setItemChecked(-1, true);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(getString(R.string.search_title));
                            }
                        }
                        closeDrawer();
                    }
                }
                return true;
            default:
                closeNavDrawer();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // At the root, back first opens a closed drawer. If the drawer is already open or
            // locked, back asks before leaving.
            if (!isDrawerLockedOpen && getSupportFragmentManager().getBackStackEntryCount() == 0 &&
                    !mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
                mDrawerLayout.openDrawer(mDrawerLinearLayout);
                return true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.sb_exit_dialog_title))
                        .setMessage(getString(R.string.sb_exit_dialog_question))
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Calls the superclass method so leaving skips this
                                        // override.
                                        SbMainActivity.super.onBackPressed();
                                    }
                                })
                        .setNegativeButton(android.R.string.no, new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                    }
                                })
                        .show();
                return true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                // Below the root, a fragment may ask for confirmation before the back key goes
                // through. A BackButtonInterceptor returning true consumes the key. Otherwise the
                // default handling runs.
                if (fragment instanceof FragmentDismissInterceptor) {
                    ((FragmentDismissInterceptor) fragment).showConfirmCloseDialog(new Runnable
                            () {
                        @Override
                        public void run() {
                            SbMainActivity.super.onKeyUp(keyCode, event);
                        }
                    });
                    return true;
                } else if (fragment instanceof BackButtonInterceptor) {
                    Log.d(TAG, "Logging: onKeyUp instanceof BackButtonInterceptor ");
                    BackButtonInterceptor interceptor = (BackButtonInterceptor) fragment;
                    if (interceptor.onBackButtonPressed()) {
                        return true;
                    }

                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
