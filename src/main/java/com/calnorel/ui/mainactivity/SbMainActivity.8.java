package com.calnorel.ui.mainactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.badge.BadgesService;
import com.calnorel.badge.MessageBroadCastReceiver;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.events.OneSignalClassEvent;
import com.calnorel.events.OneSignalContentEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Referrals;
import com.calnorel.service.sync.MemBroadcastReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.DateUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SbMainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener, ISbSlidingMenuActivity,
        ISbTrackingActivity, AcceptProDialogFragment.Callbacks, INetworkStateListener, StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener, LoginOnboardSchoolsFrag.Callbacks, ProPricingFragment.Callbacks, DeckCreateFragment.Callbacks, RecentsFragment.Callbacks, ClassJoinFragment.Callbacks, LoginOnboardInterestsFrag.Callbacks, LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks {
    private static final String TAG;

    /**
     * Set by sticky events for a newly added interest or class.
     */
    private FolderContentNode mOpenNewInterestFolder;
    private FolderDisplay mOpenNewClassFolder;

    private String[] mRefereeNames;
    private String[] mRefereeIds;

    /**
     * Null means no current item; networkStateChanged then leaves the screen alone.
     */
    private NavigationItem mCurrentNavItem;
    private LinearLayout mDrawerOfflineFooterLay;
    private RelativeLayout mDrawerHeaderLayout;
    private Button mNotifBtn;
    private SharedPreferences mSharedPrefs;

    private AlertDialog offlineAlertDialog;

    /**
     * -9 means no drawer position chosen yet, so going offline will set and highlight position 0.
     */
    private int mCurrMenuPosition = -9;
    private Tracker tracker;

    private final NetworkReceiver networkBroadCastReceiver = new NetworkReceiver() {
    };

    /**
     * Built at construction from the application context, which must already exist by then.
     */
    private final NavigationItem mRecentsNavigationItem = new NavigationItem(RecentsFragment.class,
            SbApplication.getAppContext().getString(R.string.recents));

    /**
     * EventBus calls this off the UI thread; it only starts the badge service.
     */
    public void onEventBackgroundThread(GCMReceivedEvent event) {
        updateBadgeCountFromServer();
    }

    /**
     * Keeps the folder of a newly added interest and removes the sticky event.
     *
     * @param event
     */
    public void onEvent(InterestAddedEvent event) {
        mOpenNewInterestFolder = event.getFolderContentNode();
        // Removing the sticky event means it is handled once and not delivered again on the next
        // registration.
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Keeps the folder of a newly added class and removes the sticky event.
     *
     * @param event
     */
    public void onEvent(ClassAddedEvent event) {
        mOpenNewClassFolder = event.getFolderDisplay();
        EventBus.getDefault().removeStickyEvent(event);
    }

    public void onEvent(OneSignalContentEvent event) {
        Log.d(TAG, "Logging:  onEvent(" + event + ")");
        String docIdStr = event.getDocumentKey();
        Intent i = getIntent();
        Log.d(TAG, "Logging: onEvent  intent " + i);
        if (i != null) {
            // The intent is tagged with the OneSignal source before tracking, so the click is
            // counted under that source.
            i.putExtra("SourceTypestr", SourceType.one_signal.name());
        }

        oneSignalOnEventNotifClickTracking(i);

        // Without a document key nothing is opened, but the click is still tracked and the event
        // removed.
        if (!StringUtils.isNullOrEmpty(docIdStr)) {
            openDocumentToRoot(docIdStr, false);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    private String oneSignalGroupIdStr = "";
    private String oneSignalClassIdStr = "";
    private String familyNameStr = "";
    private boolean hasOneSignalClassEvent = false;
    /**
     * Stores the group id, class id and family name of a OneSignalClassEvent and tracks the notification click.
     *
     * @param event
     */
    public void onEvent(OneSignalClassEvent event) {
        Log.d(TAG, "Logging: onEvent(" + event + ")");
        // Each event replaces all three values, which may be null if the event carries none.
        hasOneSignalClassEvent = true;
        oneSignalGroupIdStr = event.getGroupId();
        oneSignalClassIdStr = event.getClassId();
        familyNameStr = event.getFamilyName();
        Log.d(TAG, "Logging: onEvent familyNameStr " + familyNameStr);
        Log.d(TAG, "Logging: onEvent oneSignalGroupIdStr " + oneSignalGroupIdStr);
        Log.d(TAG, "Logging: onEvent oneSignalClassIdStr " + oneSignalClassIdStr);
        oneSignalOnEventNotifClickTracking(getIntent());
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void onSaveVipPcpToSharedPrefs(String key, String str) {
        // A null or empty string is not written, so the earlier stored value stays.
        if (!StringUtils.isNullOrEmpty(str)) {
            PreferenceUtils.writeSharedPrefValue(this, key, str);
        }
    }

    private void onSaveVipPcpToSharedPrefs(String key, Boolean bool) {
        // A null Boolean leaves the stored value as it was.
        if (bool != null) {
            PreferenceUtils.writeSharedPrefValue(this, key, bool.booleanValue());
        }
    }

    /**
     * Written always, including zero.
     */
    private void onSaveVipPcpToSharedPrefs(String key, int i) {
        PreferenceUtils.writeSharedPrefValue(this, key, i);
    }

    private void onSaveAutoReminderPrefs(String key, String str) {
        if (!StringUtils.isNullOrEmpty(str)) {
            PreferenceUtils.writeSharedPrefValue(this, key, str);
        }
    }

    private void onSaveExpirDateToSharedPrefs(Date expiriationDate, Boolean isPowerCreator) {

        // Preferences are fetched on first use and kept in the field.
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = mSharedPrefs.edit();

        // isPowerCreator is unboxed here, so a null argument throws NullPointerException before
        // anything is written.
        if (isPowerCreator) {
            editor.putBoolean("IS_POWERCREATOR", true);
        } else {
            editor.putBoolean("IS_POWERCREATOR", false);
        }
        if (expiriationDate != null) {

            editor.putString("PCP_EXPIRIATION_DATE", DateUtils.formatSimpleDate(expiriationDate));

            Calendar c = Calendar.getInstance();
            Calendar expDate = Calendar.getInstance();
            expDate.setTime(expiriationDate);
            // Days left are rounded up, so any part of a day counts as a whole day. An expiration
            // 36 hours away gives 1.5, stored as 2; one an hour away gives 1. A date that is not
            // after now stores -1.
            if (expDate.after(c)) {
                // days until expiration, also across month ends
                Integer daysLeft = (int) Math.ceil((expDate.getTimeInMillis() - c.getTimeInMillis()) / 86400000.0);
                editor.putInt("PCP_DAYS_LEFT", daysLeft);
            } else {
                editor.putInt("PCP_DAYS_LEFT", -1);
            }

        } else {
            // Without an expiration date the stored date is empty and days left is -1.
            editor.putString("PCP_EXPIRIATION_DATE", "");
            editor.putInt("PCP_DAYS_LEFT", -1);
        }
        // apply stores asynchronously; the values are visible in memory right away.
        editor.apply();
    }

    private String key;
    private Object value;

    @Override
    public void setValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getValue(String key) {
        // Holds a single key and value; a new setValue replaces the old pair, and any other key
        // gives null. A null key throws NullPointerException.
        if (key.equals(this.key)) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * @param fragment
     * @return
     */
    @Override
    public boolean finishFragment(Fragment fragment) {
        Log.d(TAG, "finishFragment: " + fragment + ", " + getSupportFragmentManager().getBackStackEntryCount());
        // The pop finds the entry by the fragment's simple class name, so it must have been added
        // to the back stack under that name. Returns false if no such entry was popped.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        return getSupportFragmentManager().popBackStackImmediate(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void trackPageView(String pageName) {
        if (tracker != null) {
            tracker.set("&cd", pageName);
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action) {
        // Missing label and value default to "" and 0.
        trackEvent(category, action, "", 0);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, long value) {
        trackEvent(category, action, "", value);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, String label) {
        trackEvent(category, action, label, 0);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, String label, long value) {
        // Analytics/GA events
        Map<String, String> trackerEvent = MapBuilder.createEvent(
                category.name().toLowerCase(Locale.ENGLISH),
                action.name().toLowerCase(Locale.ENGLISH),
                label,
                value
        ).build();

        tracker.send(trackerEvent);

        // Firebase events
        ((SbApplication) SbApplication.getAppContext()).sendFirebaseAnalyticsEvent(category, action, label, value);
    }

    private boolean isOnlineNow() {
        boolean isOnline = false;
        // isDestroyed exists only from API 17; older versions check isFinishing alone. A closing
        // activity is reported as offline.
        if (Build.VERSION.SDK_INT >= 17) {
            if (!isDestroyed() && !isFinishing()) {
                isOnline = Utils.isCurrentlyOnline(SbMainActivity.this);
            }
        } else {
            if (!isFinishing()) {
                isOnline = Utils.isCurrentlyOnline(SbMainActivity.this);
            }
        }
        return isOnline;
    }


    public void  prepDrawerAndLoader(boolean isOnline) {
        //set drawer header gone/vis
        int visibility = ((isOnline ) ? View.VISIBLE : View.GONE);
        mDrawerHeaderLayout.setVisibility(visibility);

        if (isOnline ) {
            startNavDrwrClassesInterestGetLoader();
        } else {
            setUpNavDrawerListItemsAll(null, false);
        }
    }

    @Override
    public void networkStateChanged(boolean b) {
        Log.d(TAG, "Logging: networkStateChanged  mDrawerOfflineFooterLay = " + (mDrawerOfflineFooterLay.getVisibility() == View.VISIBLE));
        // No dialog while the offline footer is shown, and none if one is already on screen.
        if (!NetworkReceiver.isOnline() && mDrawerOfflineFooterLay.getVisibility() != View.VISIBLE) {
            if (offlineAlertDialog == null || (offlineAlertDialog != null && !offlineAlertDialog.isShowing())) {
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_offline_mode, null);
                TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
                TextView dialogText = (TextView) view.findViewById(R.id.dialog_message);
                dialogTitle.setText(R.string.about_offlinemode_title);
                dialogText.setText(R.string.about_offlinemode_text);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view)
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.more_info, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                new AlertDialog.Builder(SbMainActivity.this)
                                        .setTitle(R.string.about_offlinemode_title)
                                        .setMessage(R.string.offline_more_info)
                                        .setCancelable(true)
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                        });
                offlineAlertDialog = builder.create();
                offlineAlertDialog.show();
            }

            // If we're currently on the recents, interest, or class screens, don't change anything
            if (mCurrentNavItem != null &&
                    (!(mCurrentNavItem.getFragment() instanceof RecentsFragment) &&
                            !(mCurrentNavItem.getFragment() instanceof InterestFragment) &&
                            !(mCurrentNavItem.getFragment() instanceof ClassFragment))) {
                mCurrentNavItem = null;
                showRecents();
                // Highlight recents in the drawer
                if (mCurrMenuPosition != 0) {
                    mCurrMenuPosition = 0;
                    setCurrNavDrwrHilite(mCurrMenuPosition);
                }
            }
        } else { // Online again: dismiss the offline dialog if it is up
            if (offlineAlertDialog != null && offlineAlertDialog.isShowing()) {
                offlineAlertDialog.dismiss();
            }
        }

        // Runs for both going offline and coming back online; the drawer follows the flag passed
        // in.
        invalidateOptionsMenu();
        prepDrawerAndLoader(b);
    }


    @Override
    public void showRecents() {
        replaceFragmentToRoot(mRecentsNavigationItem);
    }

    private void registerNetworkBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context, so it must be unregistered on that same context.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        getApplicationContext().registerReceiver(networkBroadCastReceiver, intentFilter);
    }

    private void unregisterNetworkBroadcastReceiver() {
        getApplicationContext().unregisterReceiver(networkBroadCastReceiver);
    }

    private final MessageBroadCastReceiver messageBroadCastReceiver = new MessageBroadCastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Received broadcast message in");
            updateBadgeCountFromServer();
        }
    };

    private void registerMessageBroadcastReceiver() {
        // The action must match the one used by whoever broadcasts message changes.
        IntentFilter intentFilter = new IntentFilter("com.calnorel.MESSAGE_CHANGED");
        getApplicationContext().registerReceiver(messageBroadCastReceiver, intentFilter);
    }

    private void unregisterMessageBroadcastReceiver() {
        getApplicationContext().unregisterReceiver(messageBroadCastReceiver);
    }

    private final MemBroadcastReceiver memoryBroadCastReceiver = new MemBroadcastReceiver() {
        // empty implementation
    };

    private void registerMemoryBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        getApplicationContext().registerReceiver(memoryBroadCastReceiver, intentFilter);
    }

    private void unregisterMemoryBroadcastReceiver() {
        getApplicationContext().unregisterReceiver(memoryBroadCastReceiver);
    }

    /**
     * Updates the badge count from most recent values on the server
     */
    private void updateBadgeCountFromServer() {
        // Offline, nothing is requested and the stored counts stay unchanged.
        if (NetworkReceiver.isOnline()) {
            Intent i = new Intent(this, BadgesService.class);
            i.putExtra("TOKEN", PreferenceUtils.getToken());
            // With no Handler the result arrives on the sending thread, so the preference writes
            // are moved to the UI thread.
            i.putExtra("RESULT_RECEIVER_EXTRA", new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(final int resultCode, final Bundle resultData) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BadgesService.BadgesParcelable badgesParcelable = (BadgesService.BadgesParcelable) resultData.getParcelable("BADGE_VALUES");
                            // A missing parcelable leaves the stored counts as they were.
                            if (badgesParcelable != null) {
                                PreferenceUtils.setUnreadMessageCount(badgesParcelable.getUnreadMessages());
                                PreferenceUtils.setOverdueRemindersCount(badgesParcelable.getOverdueReminders());
                            }
                        }
                    });
                }
            });
            startService(i);
        }
    }

    /**
     * Updates badge count according to what's in shared preferences
     */
    private void updateBadgeCount() {
        int unreadMessagesCount = PreferenceUtils.getUnreadMessageCount();
        int overdueRemindersCount = PreferenceUtils.getOverdueRemindersCount();

        int badgesTotalCnt = unreadMessagesCount + overdueRemindersCount;
        Log.d(TAG, "updateBadgeCount: badgesTotalCnt = " + badgesTotalCnt);
        // Shows the sum, e.g. 3 unread plus 2 overdue gives "5"; a sum of zero or below shows "0".
        if (badgesTotalCnt > 0) {
            mNotifBtn.setText(Integer.toString(badgesTotalCnt));
        } else {
            mNotifBtn.setText("0");
        }
    }

    //StudyStats
    private String token;
    private String groupKey;
    private String userKey;
    private String requestorKey;
    private String courseName;

    /**
     * Takes an intent and creates a dialog to approve a teacher's study stats request. Used to handle Study Stats request notifications.
     *
     * @param intent
     */
    private void handleStudyStatsNotificationIntent(Intent intent) {
        Log.d(TAG, "handleStudyStatsNotificationIntent: intent = " + intent);
        // Concatenating with "" turns a null token or user id into the text "null", so these two
        // are never null or empty.
        token = "" + PreferenceUtils.getToken();
        groupKey = intent.getStringExtra("GROUP_ID");
        userKey = "" + PreferenceUtils.getUserId(SbMainActivity.this);
        requestorKey = intent.getStringExtra("REQUESTOR_ID");
        String message = intent.getStringExtra("TITLE");
        courseName = intent.getStringExtra("COURSE");

        // The dialog needs a group, user and requestor; message and course may be null.
        if (!StringUtils.isNullOrEmpty(groupKey) && !StringUtils.isNullOrEmpty(userKey) && !StringUtils.isNullOrEmpty(requestorKey)) {
            Bundle args = new Bundle();
            args.putString("TOKEN", token);
            args.putString("GROUP_ID", groupKey);
            args.putString("USER_ID", userKey);
            args.putString("REQUESTOR_ID", requestorKey);
            args.putString("MESSAGE", message);
            args.putBoolean("CHECK_FOR_OTHERS", true);
            StudyStatsInviteDialogFragment dialogFragment = new StudyStatsInviteDialogFragment();
            dialogFragment.setArguments(args);
            dialogFragment.show(getSupportFragmentManager(), StudyStatsInviteDialogFragment.class.getSimpleName());
        }
        // Marks the request as handled and stores the intent, so getIntent returns this version
        // afterwards.
        intent.putExtra("STUDY_STATS", false);
        setIntent(intent);
    }

    @Override
    public void onStudyStatsApprove(String group_Id, Boolean isOtherTeachers) {
        if (mCurrentNavItem != null && isOtherTeachers && mCurrentNavItem.getBackStackName().equals("BACKPACK_FRAGMENT_NAME")) {
            openUsingGroupId(group_Id);
        } else if (!isOtherTeachers) {
            if (allTeachersStatsRequestMap != null && !StringUtils.isNullOrEmpty(token) &&
                    !StringUtils.isNullOrEmpty(group_Id) && !StringUtils.isNullOrEmpty(userKey) && !StringUtils.isNullOrEmpty(requestorKey)) {
                processOthersStudyStats(allTeachersStatsRequestMap, token, group_Id, userKey, requestorKey);
            }
        } else {
            if (mCurrentNavItem != null && mCurrentNavItem.getBackStackName().equals("ClassFragment")) {
                openUsingGroupId(group_Id);
            } else {
                // Falls back to the item kept across a configuration change; that object must be a
                // NavigationItem or the cast throws.
                mCurrentNavItem = (NavigationItem) getLastCustomNonConfigurationInstance();
                openUsingGroupId(group_Id);
            }
        }
        // Clearing groupKey makes a later onStudyStatsDeny do nothing until
        // processOthersStudyStats sets it again.
        groupKey = null;
    }

    @Override
    public void onStudyStatsDeny() {
        if (allTeachersStatsRequestMap != null && !StringUtils.isNullOrEmpty(token) && !StringUtils.isNullOrEmpty(groupKey) &&
                !StringUtils.isNullOrEmpty(userKey) && !StringUtils.isNullOrEmpty(requestorKey)) {
            processOthersStudyStats(allTeachersStatsRequestMap, token, groupKey, userKey, requestorKey);
        }
    }

    private Map<String, String> allTeachersStatsRequestMap;

    @Override
    public void processOthersStudyStats(Map<String, String> allTeachersStatsRequestMap, String token, String groupId,
                                        String userId, String requestor_Id) {
        this.allTeachersStatsRequestMap = allTeachersStatsRequestMap;
        this.token = token;
        this.groupKey = groupId;
        this.userKey = userId;
        this.requestorKey = requestor_Id;

        if (allTeachersStatsRequestMap != null && allTeachersStatsRequestMap.size() > 0) {
            if (!StringUtils.isNullOrEmpty(requestor_Id)) {
                // Removes every entry whose value is the answered requestor, so a teacher who sent
                // several requests is dropped at once. Removal goes through the iterator to avoid
                // ConcurrentModificationException. The caller's map is changed in place and also
                // kept in the field.
                Iterator<Map.Entry<String, String>> entryIterator = allTeachersStatsRequestMap.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> nextEntry = entryIterator.next();
                    if (requestor_Id.equals(nextEntry.getValue())) {
                        entryIterator.remove();
                    }
                }
            }

            if (allTeachersStatsRequestMap != null && allTeachersStatsRequestMap.size() > 0) {
                // Shows a dialog for the first remaining entry with a non-null key only; the key
                // is the name put into the message. Example: with {A→r1, B→r2} and requestor r1,
                // r1 is removed and the dialog asks about A's neighbour B with requestor r2.
                Iterator<Map.Entry<String, String>> entryIterator = allTeachersStatsRequestMap.entrySet().iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<String, String> nextEntry = entryIterator.next();
                    if (nextEntry.getKey() == null) {
                        continue;
                    }

                    String message = "";
                    if (!StringUtils.isNullOrEmpty(courseName)) {
                        message = getString(R.string.instructor)
                                + " " + nextEntry.getKey() + " " + getString(R.string.study_stats_message_pre) + " "
                                + courseName + " " + getString(R.string.study_stats_message_post);
                    } else {
                        message = getString(R.string.instructor) + " " + nextEntry.getKey() + " " +
                                getString(R.string.study_stats_message);
                    }

                    // The field now points at the shown request, so the next approve or deny
                    // removes that one.
                    this.requestorKey = nextEntry.getValue();
                    if (!StringUtils.isNullOrEmpty(groupId) && !StringUtils.isNullOrEmpty(userId) && !StringUtils.isNullOrEmpty(requestor_Id)) {
                        Bundle args = new Bundle();
                        args.putString("TOKEN", token);
                        args.putString("GROUP_ID", groupKey);
                        args.putString("USER_ID", userKey);
                        args.putString("REQUESTOR_ID", this.requestorKey);
                        args.putString("MESSAGE", message);
                        args.putBoolean("CHECK_FOR_OTHERS", false);
                        StudyStatsInviteDialogFragment dialogFragment = new StudyStatsInviteDialogFragment();
                        dialogFragment.setArguments(args);
                        dialogFragment.show(getSupportFragmentManager(), StudyStatsInviteDialogFragment.class.getSimpleName());
                    }

                    // only the first remaining request is shown
                    break;
                }
            }
        }
    }

    @Override
    public void onAcceptProDialogDismiss() {
        Log.d(TAG, "Logging: SBMain onAcceptProDialogDismiss ");
        // Nothing to redeem without referee ids.
        if (mRefereeIds == null || mRefereeIds.length == 0) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // The ids are taken and the fields cleared before the call, so a later dismiss
                    // finds nothing to redeem. A failed call is only logged and not retried.
                    String[] refIds = mRefereeIds;
                    mRefereeIds = null;
                    mRefereeNames = null;

                    Referrals.putReferralCredits(PreferenceUtils.getToken(),
                            refIds);
                } catch (SbException e) {
                    Log.e(TAG, "Failed to redeem referral credits");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The user is reloaded whether the redeem succeeded or failed.
                startUserLoader();
            }
        }.execute();
    }
}
