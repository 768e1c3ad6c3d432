package com.calnorel.ui.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.UserActivityEnum;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.gcm.NotificationTracker;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserActivity;
import com.calnorel.service.sync.MemBroadcastReceiver;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SbMainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, AcceptProDialogFragment.Callbacks,
                                                                ISbSlidingMenuActivity,ISbTrackingActivity, INetworkStateListener,
                                                                StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener, LoginOnboardSchoolsFrag.Callbacks
                                                                , ProPricingFragment.Callbacks, DeckCreateFragment.Callbacks,RecentsFragment.Callbacks,
                                                                ClassJoinFragment.Callbacks,LoginOnboardInterestsFrag.Callbacks,LoginOnboardClassesFrag.Callbacks,
                                                                LoginOnboardClassesSuggestFrag.Callbacks {


    private static final String TAG;
    private boolean isNewUser;
    private boolean isSignInUser;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLinearLayout;
    private ListView mDrawerListView;
    private IabHelper mIabHelper;
    private SyncServiceForOffline syncServiceForOffline;
    private Tracker tracker;
    private boolean isDrawerLockedOpen = false;
    private boolean mAllowOfflineSync = true;
    private String oneSignalGroupIdStr= "";
    private String oneSignalClassIdStr = "";
    private String familyNameStr = "";
    private boolean mIsCreated = false;
    private boolean mIsResumed = false;


    private void setUpFirebaseDynamicLinks(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    // The listeners are tied to this activity, so they stop firing once the
                    // activity stops.
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        String referralParams = "";

                        // The data is null when the intent carries no dynamic link; the handler
                        // then does nothing.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if ((deepLink != null)
                                && (deepLink.getPath() != null)) {


                            String deepLinkStr = deepLink.toString();
                            if(deepLinkStr.contains(getString(R.string.firebase_android_deeplink))){
                                // Everything after the first occurrence of the deeplink prefix
                                // becomes the referral. The deck and doc checks below may narrow
                                // it further.
                                referralParams = deepLinkStr.substring(deepLinkStr.indexOf(getString(R.string.firebase_android_deeplink)) + getString(R.string.firebase_android_deeplink).length());
                                Log.d(TAG, "Logging: FirebaseDynamicLinks Listener firebase_android_deeplink "+referralParams);

                                if(isNewUser){
                                    Map<String,Object> signUpMap = new LinkedHashMap<>();
                                    signUpMap.put(AmplitudeProp.signup_url.name(),deepLinkStr);
                                    Utils.sendAmplitudeTracking(SbMainActivity.this, AmplitudeEvent.Sign_Up,signUpMap);
                                }
                                if(deepLinkStr.contains(getString(R.string.deck_uri_prefix))){
                                    //substring the deck/ short url
                                    String suf = deepLinkStr.substring(deepLinkStr.indexOf(getString(R.string.deck_uri_prefix)),deepLinkStr.length());
                                    int end = suf.indexOf("&");
                                    referralParams = end >= 0 ? suf.substring(0, end) : suf;
                                }
                                else if(deepLinkStr.contains(getString(R.string.doc_uri_prefix))){
                                    //substring the doc/ short url
                                    String suf = deepLinkStr.substring(deepLinkStr.indexOf(getString(R.string.doc_uri_prefix)),deepLinkStr.length());
                                    int end = suf.indexOf("&");
                                    referralParams = end >= 0 ? suf.substring(0, end) : suf;
                                }
                            }


                            // Attribution does not depend on the deeplink prefix. Any link with a
                            // non-empty utm_campaign is posted.
                            String campaignStr = deepLink.getQueryParameter("utm_campaign");

                            //if there is param for utm_campaign then it is attribution url
                            if(!StringUtils.isNullOrEmpty(campaignStr)){
                                // A missing utm_source or utm_medium is sent as an empty string,
                                // never as null.
                                String source = (deepLink.getQueryParameter("utm_source") == null) ? "" : deepLink.getQueryParameter("utm_source");
                                String medium = (deepLink.getQueryParameter("utm_medium") == null) ? "" : deepLink.getQueryParameter("utm_medium");
                                Map<String,String> paramMap = new HashMap<>();
                                paramMap.put("utm_campaign",campaignStr);
                                paramMap.put("utm_source",source);
                                paramMap.put("utm_medium",medium);
                                // The flags are exclusive: new users get signup=true, signed-in
                                // users get signup=false, and everyone else gets persistent=true
                                // instead of a signup key.
                                if(isNewUser){
                                    paramMap.put("signup","true");
                                }else if (isSignInUser){
                                    paramMap.put("signup","false");
                                }else
                                    paramMap.put("persistent","true");

                                Log.d(TAG, "Logging: FirebaseDynamicLinks Listener params "+paramMap);

                                SbAttributionManager.getInstance().postUserAttribution(paramMap);
                            }


                            // The referral stays empty when the link lacks the deeplink prefix, so
                            // no navigation happens. Only the extracted path fragment is parsed,
                            // not the full link.
                            if(!StringUtils.isNullOrEmpty(referralParams)){
                                Uri contentUri = Uri.parse(referralParams);
                                handleUri(contentUri);
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG,"Logging: getDynamicLink:onFailure", e);
                        Log.e(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG,"Logging: onNewIntent getIntent()  "+getIntent());
        // The new intent must be stored before handling, because appStateNotifClickTracking reads
        // and resets it through setIntent. The log above still prints the previous intent.
        setIntent(intent);
        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent){
        Log.d(TAG,"Logging: handleNewIntent  "+intent);
        if (intent != null ) {
            // Tracking runs before the branches and passes isNewIntent as true, so a reused
            // activity always takes the ordinary notification_clicked path.
            appStateNotifClickTracking(intent,true);
            //check to see if intent is from Notification Screen
            final boolean isFromNotification = intent.getBooleanExtra("NOTIFICATION", false);
            //Check to see if intent is from StudyStats Notification
            final boolean isFromStudyStatsNotification = intent.getBooleanExtra("STUDY_STATS", false);
            //Check to see if intent is from OneSignal  Notification
            boolean isFromOneSignalClassNotification = intent.getBooleanExtra("ONE_SIGNAL_CLASS", false);
            // The branches are exclusive and checked in priority order: notification screen, then
            // study stats, then OneSignal class, then a data URI.
            if (isFromNotification) {
                handleNotificationsScreenIntent(intent);
            }
            else if (isFromStudyStatsNotification) {
                handleStudyStatsNotificationIntent(intent);
            }
            else if(isFromOneSignalClassNotification){
                // All three values are stored even when some are missing. The class opens only
                // when group id, class id and family name are all non-empty.
                oneSignalGroupIdStr = intent.getStringExtra("groupId");
                oneSignalClassIdStr = intent.getStringExtra("classId");
                familyNameStr = intent.getStringExtra("familyName");
                Log.d(TAG,"Logging: handleNewIntent oneSignalGroupIdStr  "+oneSignalGroupIdStr);
                if(!StringUtils.isNullOrEmpty(oneSignalGroupIdStr) && !StringUtils.isNullOrEmpty(oneSignalClassIdStr)
                        && !StringUtils.isNullOrEmpty(familyNameStr)){
                    Log.d(TAG,"Logging: handleNewIntent openClassFromOneSignal " +familyNameStr);
                    openClassFromOneSignal(oneSignalGroupIdStr,oneSignalClassIdStr,familyNameStr,true);
                }
            } else if(intent.getData() != null) {
                handleUri(intent.getData());
                // The data is cleared after handling so the same intent, read again through
                // getIntent, does not open the URI a second time.
                intent.setData(null);
            }
        }
    }




    /**
     * Tracks a notification click as a user activity event, using the appState value from the intent extras.
     * The appState extra is cleared afterwards so the click is tracked only once.
     * @param intent
     * @param isNewIntent
     */

    private void appStateNotifClickTracking(Intent intent,boolean isNewIntent) {
        Log.d(TAG,"Logging: appStateNotifClickTracking intent " +intent);
        if( intent != null) {
            Log.d(TAG,"Logging: appStateNotifClickTracking intent.getStringExtra(appState])  "+intent.getStringExtra("appState"));

            if (!StringUtils.isNullOrEmpty(intent.getStringExtra("appState"))) {
                // The closed-launch event is used only for the first intent before the activity
                // has resumed. Every new intent, and any call after resume, counts as an ordinary
                // click.
                if(!isNewIntent && !mIsResumed){

                    // The label comes from SourceTypestr unless the intent already has one. If a
                    // label exists and SourceTypestr is one_signal, the else branch overwrites it
                    // with one_signal.
                    if(!NotificationTracker.hasAnalyticsLabel(intent) && !StringUtils.isNullOrEmpty(intent.getStringExtra("SourceTypestr")))
                        NotificationTracker.setAnalyticsLabel(intent, intent.getStringExtra("SourceTypestr"));
                    else if(SourceType.one_signal.name().equals(intent.getStringExtra("SourceTypestr")))
                        NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());

                    NotificationTracker.trackNotification(this,EventCategory.NOTIFICATIONS, EventAction.notification_clicked_while_closed, intent);


                    String sourceTypestr = "";
                    if(!StringUtils.isNullOrEmpty(intent.getStringExtra("SourceTypestr")))
                        sourceTypestr = intent.getStringExtra("SourceTypestr");

                    // The activity string is built from the enum name, so a OneSignal click reads
                    // "push_notification_clicked_while_closed;one_signal;click". An absent source
                    // gives "push_notification_clicked_while_closed;;click".
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION,
                            "push_" + EventAction.notification_clicked_while_closed.name() + ";" + sourceTypestr + ";click");
                }
                else {
                    if(!NotificationTracker.hasAnalyticsLabel(intent) && !StringUtils.isNullOrEmpty(intent.getStringExtra("SourceTypestr")))
                        NotificationTracker.setAnalyticsLabel(intent, intent.getStringExtra("SourceTypestr"));
                    else if(SourceType.one_signal.name().equals(intent.getStringExtra("SourceTypestr")))
                        NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());


                    NotificationTracker.trackNotification(this,EventCategory.NOTIFICATIONS, EventAction.notification_clicked, intent);

                    String sourceTypestr = "";
                    if (!StringUtils.isNullOrEmpty(intent.getStringExtra("SourceTypestr")))
                        sourceTypestr = intent.getStringExtra("SourceTypestr");

                    Log.d(TAG, "Logging: appStateNotifClickTracking click sourceTypestr " + sourceTypestr);

                    // Here the appState value itself fills the middle part. For example, appState
                    // "background" with source "gcm" posts "push_background;gcm;click".
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION,
                            "push_" + intent.getStringExtra("appState") + ";" + sourceTypestr + ";click");
                }

            }
            // appState is blanked rather than removed. The isNullOrEmpty check above treats "" as
            // absent, so tracking the same intent a second time records nothing. This runs even
            // when appState was never set.
            intent.putExtra("appState","");
            setIntent(intent);

        }
    }

    /**
     * Tracks a OneSignal notification click: as notification_clicked_while_closed when the activity was not created yet,
     * otherwise as notification_clicked when the application is in the background.
     * @param intent
     */
    private void oneSignalOnEventNotifClickTracking(Intent intent) {
        if( !mIsCreated) {

            if (!NotificationTracker.hasAnalyticsLabel(intent))
                NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());

            // The analytics event says clicked_while_closed, but the posted user activity uses
            // notification_launched_app for the same click.
            NotificationTracker.trackNotification(this,EventCategory.NOTIFICATIONS, EventAction.notification_clicked_while_closed, intent);

            UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION,
                    "push_" + EventAction.notification_launched_app.name() + ";" + SourceType.one_signal.name() + ";click");


        }else if(!ActLifecycleHandler.isApplicationInForeground() && !ActLifecycleHandler.isApplicationStarted()) {//checking if application is in background

            if (!NotificationTracker.hasAnalyticsLabel(intent))
                NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());

            NotificationTracker.trackNotification(this,EventCategory.NOTIFICATIONS, EventAction.notification_clicked, intent);

            Log.d(TAG, "Logging: appStateNotifClickTracking notification_received_background " + SourceType.one_signal.name());
            UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION,
                    "push_" + EventAction.notification_received_background.name() + ";" + SourceType.one_signal.name() + ";click");
        }
    }


    //[START] setting up offline sync

    private void setupOfflineSync() {
        // check for the network connection and start syncServiceForOffline
        // Get the system service
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (NetworkReceiver.isOnline()) {
            // Because && binds tighter than ||, this reads (wifi connected && wifi-only) ||
            // !wifi-only. Sync starts whenever the wifi-only preference is off, and only on a
            // connected wifi network when it is on.
            if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) && PreferenceUtils.isWifiSyncOnly() || !PreferenceUtils.isWifiSyncOnly()) {
                Log.d(TAG, "Logging: setupOfflineSync starting sync ");
                Intent intent = new Intent(this, SyncServiceForOffline.class);
                // BIND_AUTO_CREATE creates the service if it is not already running. It then lives
                // as long as this binding holds.
                bindService(intent, syncServiceForOfflineConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public void manualOfflineSyncStart(){
        // Nothing happens when offline sync is disallowed. Under low memory the title is changed
        // instead of syncing.
        if(mAllowOfflineSync) {
            if(!MemBroadcastReceiver.isMemoryLow()) {
                // check for the network connection and start syncServiceForOffline
                // Get the system service
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (NetworkReceiver.isOnline()) {
                    // This uses the same wifi rule as setupOfflineSync. It only asks an already
                    // bound service to update; it never binds one, so nothing happens while
                    // syncServiceForOffline is still null.
                    if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) && PreferenceUtils.isWifiSyncOnly() || !PreferenceUtils.isWifiSyncOnly()) {
                        if(syncServiceForOffline != null) {
                            syncServiceForOffline.update();
                        }
                    }
                }
            }else {
                //action bar title changes as 'Low Memory'"
                if(getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.low_memory));
                }
            }
        }
    }


    // [END] setting up offline sync

    private void closeDrawer() {
        // While the drawer is locked open it is left visible, and close requests are ignored.
        if(!isDrawerLockedOpen)
            mDrawerLayout.closeDrawer(mDrawerLinearLayout);
    }

    //[START] set up the trackers with user ID
    public void setUpGoogleTrackingWithUserId() {

        tracker = ((SbApplication) getApplicationContext()).getGaTracker();
        // A user id of -1 means none is stored. In that case no uid is set and no Sign In event is
        // sent.
        if(PreferenceUtils.getUserId(this) != -1) {
            tracker.set("&uid", Integer.toString(PreferenceUtils.getUserId(this)));
            tracker.send(MapBuilder.createEvent("UX", "Sign In", null, null).build());
        }
    }

    //IN APP BILLING:
    private void setBillingExistsPref() {
        String helperKey = SbApplication.getHelperKey();
        mIabHelper = new IabHelper(this, helperKey);

        // enable debug logging (for a production application, you should set this to false).
        mIabHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "billing Setup finished.");
                // The support flag is saved before the success check, so a failed setup records
                // false.
                PreferenceUtils.saveBillingSupported(result.isSuccess());

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mIabHelper == null)
                    return;

                Log.d(TAG, "billing Setup successful.");


                // Once support is known the helper is released. The stored preference is the only
                // result this method keeps.
                if( null != mIabHelper){
                    mIabHelper.dispose();
                }
                mIabHelper = null;
            }
        });
    }



    private void openContentNode(final ContentNode node) {
        int node_type;
        // The node must not be null. GROUP containers get navigation type 3 and every other
        // container type gets 4. The node is then shown as a new root fragment.
        node_type = (node.getContainerType() == ContentNode.CONTAINER_TYPE.GROUP) ? 3 : 4;
        NavigationItem navItem = getNavigationItem(node_type, "", null, null,node);
        replaceFragmentToRoot(navItem);
    }


    // Lock the Drawer list open when scrolling
    private void lockDrawerOpenDuringScrolling(){
        // The drawer stays locked open while the list is touch-scrolling or flinging, so a
        // sideways drift during the scroll cannot close it. It is unlocked again when scrolling
        // goes idle.
        mDrawerListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        break;
                    case SCROLL_STATE_FLING:
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        break;
                }
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

}
