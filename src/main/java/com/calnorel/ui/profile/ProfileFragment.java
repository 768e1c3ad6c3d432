/*
 * Builds an account and settings screen from a preference XML resource and keeps it in step with a
 * remote API, using the default SharedPreferences as the cache that every display method reads.
 * onActivityCreated wires listeners onto the preferences, then starts three loaders (user
 * container, billing info, privacy settings), two Rx requests (push and email notification
 * settings) and a one-off subscription status call. Each of the five main loads writes its result
 * into SharedPreferences, sets its own loaded flag and calls updateUI, which swaps the progress
 * indicator for the list only once all five flags are true. The profile, privacy and notification
 * change listeners return false and apply a new value only after the server accepts it. The loaded
 * and billing flags go into the instance state bundle, so a recreated fragment skips loads it has
 * already done.
 */
package com.calnorel.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumState;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;
import com.calnorel.R;
import com.calnorel.db.SbJsonCache;
import com.calnorel.events.ProfileChangeEvent;
import com.calnorel.events.ProfileCreatorEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.PrivacySettingsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserBillingInfoLoader;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.openapi.Settings;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Manage user profile and settings
 */
public class ProfileFragment extends PreferenceFragment implements
    CreatorDialogFragment.CreatorDialogCallback {
  /**
   * Request code for the upgrade screen started from the options menu; onActivityResult only acts
   * on results that carry this code.
   */
  private static final int REQUEST_PRO_PRICING = 0;
  private static final String TAG = ProfileFragment.class.getSimpleName();
  private static final int TITLE_ID = R.string.profile_title;

  /**
   * The four email-level list preferences are kept as fields because
   * togglePushEmailSubNotifications removes them from the notifications category and re-adds them,
   * so the same instances must survive between toggles.
   */
  private SbListPreference emailPushClassContentPref;
  private SbListPreference emailPushMessagesPref;
  private SbListPreference emailPushClassMatesPref;
  private SbListPreference emailPushAutoReminderPref;

  /**
   * The three push switches are kept as fields for the same reason: togglePushSubNotifications
   * adds and removes these exact instances.
   */
  private SbSwitchOnOffPreference pushContentSwitchPref;
  private SbSwitchOnOffPreference pushMessagesSwitchPref;
  private SbSwitchOnOffPreference pushRemindersSwitchPref;

  private PreferenceCategory notificationsCategory;
  private PreferenceCategory preferenceAcctType;

  /**
   * These flags must mirror whether the sub-preferences are in the notifications category. Both
   * start false to match the removals made in initAndHidePushSubPrefs.
   */
  private boolean isPushNotifsVisible;
  private boolean isPushEmailNotifsVisible;

  /**
   * Read from the "PRO_FOR_ALL" shared preference in onActivityCreated. When true, the billing
   * category is removed, no billing loader runs, the upgrade menu is not inflated and the account
   * type summary is not set.
   */
  private boolean isProForAll = false;
  /**
   * saveBillingPreferences only ever sets these billing flags to true, based on PremiumState.
   * updateProfile and setUpBillOrExpireDate read them to pick labels and decide which billing rows
   * stay.
   */
  private boolean isGoogleSubscription;
  private boolean isSubscription;
  private boolean isItunesSubscription;
  private boolean isCompUser;
  /**
   * Set at the end of saveBillingPreferences and restored from the bundle. It lets
   * initAccountBillingPreferences redraw the billing rows from restored fields on a recreated
   * fragment without reloading.
   */
  private boolean hasInit;
  /**
   * True only when the shown date came from the next bill date rather than an end date. In that
   * case updateProfile appends the purchase period to the account type.
   */
  private boolean hasRecurringBillDate = false;
  /**
   * Holds the bill or expiry date formatted as two-digit month, two-digit day and four-digit year,
   * separated by slashes.
   */
  private String nextBillOrExpireDateStr;
  /**
   * Built in saveBillingPreferences as "$" followed by the renewal price. It is saved to the
   * bundle only when non-empty.
   */
  private String amountText;

  /**
   * Gates both the creator badge in updateProfile and the whole of showCreatorDialog. While it is
   * false, both skip their creator logic.
   */
  private boolean isPcpVipProgramActive = false;

  private boolean isPowerCreator = false;
  private boolean isFreeUser = false;
  /**
   * Taken from the UserDisplay in saveProfile and used only to fill the expiry date into the free
   * power-creator dialog message.
   */
  private Date vipExpirationDate;

  protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
  private SharedPreferences sharedPreferences;

  /**
   * Set only when the subscription status call returns 200 with a non-null premium state.
   * Otherwise the call is made again on the next onActivityCreated.
   */
  private boolean isSubscriptionStatusLoaded;

  /**
   * Each manager serves as the loader callbacks for a single loader id: 1 for the user container,
   * 2 for billing and 19 for privacy.
   */
  private UserContainerManager userContainerManager = new UserContainerManager();
  private UserBillingInfoManager userBillingInfoManager = new UserBillingInfoManager();
  private PrivacySettingsManager privacySettingsManager = new PrivacySettingsManager();

  /**
   * All five loaded flags must be true before updateUI shows the list. Each is set only on a
   * successful load and is carried across recreation by the bundle.
   */
  private boolean isUserContainerLoaded = false;
  private boolean isUserBillingInfoLoaded = false;
  private boolean isPushNotificationSettingsLoaded = false;
  private boolean isEmailNotificationSettingsLoaded = false;
  private boolean isPrivacySettingsLoaded = false;
  /**
   * Not saved in the bundle, so a recreated fragment can show one error dialog again.
   */
  private boolean hasShownErrorDialog = false;

  /**
   * These list and progress views are resolved lazily by ensureList from the fragment's own layout
   * rather than from the preference library.
   */
  protected View mProgressContainer;
  private boolean mListShown;

  /**
   * Only read and cleared in ensureList. While it is null, ensureList starts the screen in the
   * progress state.
   */
  private ListAdapter mAdapter;
  private ListView mList;
  private View mEmptyView;
  private View mListContainer;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores every flag under the same keys onSaveInstanceState writes. Bundle.getString returns
    // the default for a missing or null value, so a date string saved as null comes back as an
    // empty string, and so does an amount that was never saved.
    if (savedInstanceState != null) {
      isSubscriptionStatusLoaded = savedInstanceState.getBoolean("IS_SUBS_STATUS_LOADED", false);
      isUserContainerLoaded = savedInstanceState.getBoolean("IS_USER_CONTAINER_LOADED", false);
      isUserBillingInfoLoaded = savedInstanceState.getBoolean("IS_USER_BILLING_INFO_LOADED", false);
      isPushNotificationSettingsLoaded = savedInstanceState.getBoolean("IS_PUSH_NOTIFICATION_SETTINGS_LOADED",
              false);
      isEmailNotificationSettingsLoaded = savedInstanceState.getBoolean("IS_NOTIFICATION_SETTINGS_LOADED", false);
      isPrivacySettingsLoaded = savedInstanceState.getBoolean("IS_PRIVACY_SETTINGS_LOADED", false);
      isPowerCreator = savedInstanceState.getBoolean("IS_POWERCREATOR", false);
      isFreeUser = savedInstanceState.getBoolean("IS_FREE_USER", false);
      hasInit = savedInstanceState.getBoolean("HAS_INIT", false);
      isCompUser = savedInstanceState.getBoolean("IS_COMP_USER", false);
      isSubscription = savedInstanceState.getBoolean("IS_SUBSCRIPTION_USER", false);
      isGoogleSubscription = savedInstanceState.getBoolean("IS_GOOGLE_SUBSCRIPTION", false);
      hasRecurringBillDate = savedInstanceState.getBoolean("HAS_RECUR_BILL_DATE", false);
      nextBillOrExpireDateStr = savedInstanceState.getString("HAS_RECUR_BILL_DATE_STR", "");
      amountText = savedInstanceState.getString("BILL_AMOUNT_STR", "");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activityHelper.setActionBarToStandardMode(((AppCompatActivity) getActivity()).getSupportActionBar(),
            TITLE_ID);
    // Needed for onCreateOptionsMenu to be called for this fragment.
    setHasOptionsMenu(true);
    // The inflated layout must contain views with ids android.R.id.list, progressContainer and
    // listContainer, because ensureList and setListShown throw without them.
    return inflater.inflate(R.layout.fragment_profile, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Assigned before the init methods run because updateEmailNotificationPreferencesAfterToggle
    // reads from it when a header is tapped.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    // only insert the settings from "preferences.xml" if they are not present yet
    if (getListView().getCount() == 0) {
      addPreferencesFromResource(R.xml.preferences);
      getListView().setDividerHeight(0);
    }

    super.onActivityCreated(savedInstanceState);

    if (PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false)) {
      isProForAll = true; // Feature flag for Pro for All
    }

    // Both categories are looked up first because the init methods below remove preferences from
    // them.
    notificationsCategory = (PreferenceCategory) findPreference(getString(R.string.key_notifications_category));
    preferenceAcctType = (PreferenceCategory) findPreference(getString(R.string.key_account_billing_category));
    // The order matters: every findPreference lookup in these init calls must run while the
    // preferences are still attached. initAndHidePushSubPrefs detaches the sub-preferences, and
    // initAccountBillingPreferences may detach the whole billing category.
    initProfile();
    initAccountBillingPreferences();
    initNotificationPreferences();
    initAndHidePushSubPrefs();
    initPrivacyPreferences();
    initOtherPreferences();
    initDebugPreferences();

    // Perform loads as necessary
    if (!isUserContainerLoaded) {
      // The ids passed here must match the switch cases in each manager's onCreateLoader; any
      // other id yields a null loader.
      getLoaderManager().initLoader(1, null, userContainerManager);
    }

    // use the typical flow for non Pro for All users
    if (!isProForAll) {
      if (!isUserBillingInfoLoaded) {
        getLoaderManager().initLoader(2, null, userBillingInfoManager);
      }
    } else {
      // No billing info is loaded with Pro for All, so mark it as loaded and update the screen
      updateProfile();
      isUserBillingInfoLoaded = true;
      updateUI();
    }

    // Both notification loads are Rx subscriptions that are not tied to the loader manager, so
    // their onNext handlers check isAdded before touching the UI.
    if (!isPushNotificationSettingsLoaded) {
      loadPushNotificationsSettings();
    }

    if (!isEmailNotificationSettingsLoaded) {
      loadEmailNotificationsSettings();
    }

    if (!isPrivacySettingsLoaded) {
      getLoaderManager().initLoader(19, null, privacySettingsManager);
    }

    // When every flag was restored as loaded, only the display is refreshed from
    // SharedPreferences. Otherwise the progress indicator is shown until updateUI sees all five
    // flags.
    if (isUserContainerLoaded && isUserBillingInfoLoaded && isEmailNotificationSettingsLoaded
            && isPushNotificationSettingsLoaded && isPrivacySettingsLoaded) {
      updateProfile();
    } else {
      setListShown(false);
    }


    if (!isSubscriptionStatusLoaded) {
      // The status request is posted with an empty receipt map.
      HashMap<String, Object> receiptData = new HashMap<>();

      retrofit.Callback<UserBillingInfo> subscriptionStatusCallback = new retrofit.Callback<UserBillingInfo>() {
        @Override
        public void success(UserBillingInfo billInfo, Response apiResp) {  // Handle request success
          // Only status 200 counts as success here. A 400 is only logged, and any other status
          // shows the data connection toast.
          if (apiResp.getStatus() == 200) {
            // The callback can arrive after the fragment is detached, and the steps below need
            // attached resources.
            if (!isAdded()) {
              return;
            }
            //If the subscription was cancelled, show the expiration date
            if (billInfo != null && billInfo.getPremiumState() != null) {
              // Only a CANCELED state with an end date replaces the date row. The date is
              // formatted with Locale.US, and setCancelledExpireDate then retitles the row as an
              // expiry.
              if (billInfo.getPremiumEndDate() != null && billInfo.getPremiumState() == PremiumState.CANCELED) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                nextBillOrExpireDateStr = sdf.format(billInfo.getPremiumEndDate());
                setCancelledExpireDate();
              }
              // A null body or null premium state leaves the flag false, so the request repeats on
              // the next creation.
              isSubscriptionStatusLoaded = true;
            }
          } else if (apiResp.getStatus() == 400) {
            Log.e(TAG, "Logging: /billing/mobile/subscriptionStatus  User's receipt data is invalid. ");
          } else {
            if (getActivity() != null) {
              Toast.makeText(getActivity(), R.string.error_data_connection, Toast.LENGTH_LONG).show();
            }
          }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
          Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
          if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.error_data_connection, Toast.LENGTH_LONG).show();
          }
        }
      };
      ApiV2RestClient.getApiV2Client(true).postSubscriptionStatusInfo(receiptData, subscriptionStatusCallback);
    }
  }

  /**
   * Result codes 3, 4, 5 and 6 all select drawer item 0 on the host activity, and any other code
   * is ignored. The cast assumes the host is an SbMainActivity.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_PRO_PRICING) {
      switch (resultCode) {
        case 3:
          SbMainActivity mainActivity = ((SbMainActivity) getActivity());
          mainActivity.SelectNavDrwrItem(0);
          break;
        case 4:
        case 5:
        case 6:
          mainActivity = ((SbMainActivity) getActivity());
          mainActivity.SelectNavDrwrItem(0);
          break;
        default:
      }
    }
  }

  /**
   * Show or hide push subscription notifications.
   */
  private void togglePushSubNotifications() {
    // Adds the three push switches back to the notifications category when they are hidden and
    // removes them when shown. The flag is flipped afterwards so the next tap reverses the action.
    if (!isPushNotifsVisible) {
      notificationsCategory.addPreference(pushContentSwitchPref);
      notificationsCategory.addPreference(pushMessagesSwitchPref);
      notificationsCategory.addPreference(pushRemindersSwitchPref);
      isPushNotifsVisible = true;
    } else {
      notificationsCategory.removePreference(pushContentSwitchPref);
      notificationsCategory.removePreference(pushMessagesSwitchPref);
      notificationsCategory.removePreference(pushRemindersSwitchPref);
      isPushNotifsVisible = false;
    }
  }

  /**
   * Show or hide email subscription notifications.
   */
  private void togglePushEmailSubNotifications() {
    // The email lists are refreshed right after being re-added, because the loaded settings may
    // have been written to SharedPreferences while the lists were detached.
    if (!isPushEmailNotifsVisible) {
      notificationsCategory.addPreference(emailPushClassContentPref);
      notificationsCategory.addPreference(emailPushClassMatesPref);
      notificationsCategory.addPreference(emailPushMessagesPref);
      notificationsCategory.addPreference(emailPushAutoReminderPref);
      isPushEmailNotifsVisible = true;
      updateEmailNotificationPreferencesAfterToggle();
    } else {
      notificationsCategory.removePreference(emailPushClassContentPref);
      notificationsCategory.removePreference(emailPushClassMatesPref);
      notificationsCategory.removePreference(emailPushMessagesPref);
      notificationsCategory.removePreference(emailPushAutoReminderPref);
      isPushEmailNotifsVisible = false;
    }
  }

  /**
   * items are hidden by default, since notifications toggle switches are initially off by default
   */
  private void initAndHidePushSubPrefs() {
    // Each sub-preference is looked up, given a listener bound to its NotificationType, then
    // removed from the category. The lookup must come before the removal, since a detached
    // preference can no longer be found by key.
    pushContentSwitchPref = (SbSwitchOnOffPreference) findPreference
            (getString(R.string.key_notifications_push_class_content));
    pushContentSwitchPref.setOnPreferenceChangeListener(new PushNotifBooleanChangeListener(NotificationType
            .CONTENT));
    notificationsCategory.removePreference(pushContentSwitchPref);

    pushMessagesSwitchPref = (SbSwitchOnOffPreference) findPreference(getString(R.string.key_notifications_push_messages));
    pushMessagesSwitchPref.setOnPreferenceChangeListener(new PushNotifBooleanChangeListener(NotificationType
            .MESSAGE));
    notificationsCategory.removePreference(pushMessagesSwitchPref);

    pushRemindersSwitchPref = (SbSwitchOnOffPreference) findPreference
            (getString(R.string.key_notifications_push_study_reminders));
    pushRemindersSwitchPref.setOnPreferenceChangeListener(new PushNotifBooleanChangeListener(NotificationType
            .STUDY_GROUP));
    notificationsCategory.removePreference(pushRemindersSwitchPref);

    // The email lists use NotificationPreferenceChangeListener, which sends a level name. The push
    // switches use a boolean listener. CLASSMATE exists only as an email setting.
    emailPushClassContentPref = (SbListPreference) findPreference(getString(R.string.key_notification_push_email_classcontent));
    emailPushClassContentPref.setOnPreferenceChangeListener(new NotificationPreferenceChangeListener(NotificationType
            .CONTENT));
    notificationsCategory.removePreference(emailPushClassContentPref);

    emailPushMessagesPref = (SbListPreference) findPreference(getString(R.string.key_notification_new_messages));
    emailPushMessagesPref.setOnPreferenceChangeListener(new NotificationPreferenceChangeListener(NotificationType
            .MESSAGE));
    notificationsCategory.removePreference(emailPushMessagesPref);

    emailPushClassMatesPref = (SbListPreference) findPreference(getString(R.string.key_notification_new_classmates));
    emailPushClassMatesPref.setOnPreferenceChangeListener(new NotificationPreferenceChangeListener(NotificationType
            .CLASSMATE));
    notificationsCategory.removePreference(emailPushClassMatesPref);

    emailPushAutoReminderPref = (SbListPreference) findPreference
            (getString(R.string.key_notification_new_studygroup_reminders));
    emailPushAutoReminderPref.setOnPreferenceChangeListener(new NotificationPreferenceChangeListener(NotificationType
            .STUDY_GROUP));
    notificationsCategory.removePreference(emailPushAutoReminderPref);
  }

  /**
   * Reads the four keys that saveEmailNotificationPreferences and putEmailNotificationsSettings
   * write, defaulting to NEVER. A key that was never saved therefore shows the NEVER entry.
   */
  private void updateEmailNotificationPreferencesAfterToggle() {
    String emailClassContentVal = sharedPreferences.getString(getString(R.string.key_notification_push_email_classcontent), NotificationLevel.NEVER.name());
    emailPushClassContentPref.setValue(emailClassContentVal);

    String emailClassmatesVal = sharedPreferences.getString(getString(R.string.key_notification_new_classmates), NotificationLevel.NEVER.name());
    emailPushClassMatesPref.setValue(emailClassmatesVal);

    String emailMessageVal = sharedPreferences.getString(getString(R.string.key_notification_new_messages), NotificationLevel.NEVER.name());
    emailPushMessagesPref.setValue(emailMessageVal);

    String emailStudyGroupRemindersVal = sharedPreferences.getString(getString(R.string.key_notification_new_studygroup_reminders), NotificationLevel.NEVER.name());
    emailPushAutoReminderPref.setValue(emailStudyGroupRemindersVal);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads the profile from SharedPreferences on every resume, so values saved while the
    // screen was in the background are shown.
    updateProfile();
    // The onEvent handlers receive events only between this register call and the unregister in
    // onPause.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    if (!isProForAll) {
      inflater.inflate(R.menu.profile_contribute, menu);
      MenuItem item = menu.findItem(R.id.upgrade_account);
      // When the user is already Pro or premium, the upgrade item keeps its action and only its
      // title changes.
      if (PreferenceUtils.isSBPro() || PreferenceUtils.isPremium()) {
        item.setTitle(getString(R.string.calnorel_pro));
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Records the tap locally and through analytics, posts a user activity to OpenAPI, then opens
    // the upgrade screen for a result tagged with the account page source.
    if (item.getItemId() == R.id.upgrade_account) {  // Handle upgrade account item
      OfflineEventTrackerUtils.notifyBillingAccountPage();
      if (isAdded() && getActivity() instanceof SbMainActivity) {
        ((SbMainActivity) getActivity()).trackEvent(
                EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_account_upgrade);
      }
      if (sharedPreferences == null) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
      }
      // Tell OpenAPI about user click to upgrade
      UserActivity.postUserActivity(
              PreferenceUtils.getToken(),
              UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.account_page.name());
      Intent purchaseIntent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
      purchaseIntent.putExtra("SOURCE_TYPE", SourceType.account_page.name());
      startActivityForResult(purchaseIntent, REQUEST_PRO_PRICING);
    }
    return false;
  }

  /**
   * Required by CreatorDialogCallback and does nothing here.
   */
  @Override public void onShareDoc() {
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keys must match those read in onCreate. isItunesSubscription and isPcpVipProgramActive are
    // not among them.
    outState.putBoolean("IS_SUBS_STATUS_LOADED", isSubscriptionStatusLoaded);
    outState.putBoolean("IS_USER_CONTAINER_LOADED", isUserContainerLoaded);
    outState.putBoolean("IS_USER_BILLING_INFO_LOADED", isUserBillingInfoLoaded);
    outState.putBoolean("IS_PUSH_NOTIFICATION_SETTINGS_LOADED", isPushNotificationSettingsLoaded);
    outState.putBoolean("IS_NOTIFICATION_SETTINGS_LOADED", isEmailNotificationSettingsLoaded);
    outState.putBoolean("IS_PRIVACY_SETTINGS_LOADED", isPrivacySettingsLoaded);
    outState.putBoolean("IS_POWERCREATOR", isPowerCreator);
    outState.putBoolean("IS_FREE_USER", isFreeUser);
    outState.putBoolean("HAS_INIT", hasInit);
    outState.putBoolean("IS_COMP_USER", isCompUser);
    outState.putBoolean("IS_SUBSCRIPTION_USER", isSubscription);
    outState.putBoolean("IS_GOOGLE_SUBSCRIPTION",isGoogleSubscription);
    outState.putBoolean("HAS_RECUR_BILL_DATE", hasRecurringBillDate);
    outState.putString("HAS_RECUR_BILL_DATE_STR", nextBillOrExpireDateStr);
    if (!StringUtils.isNullOrEmpty(amountText)) {
      outState.putString("BILL_AMOUNT_STR", amountText);
    }
  }

  /**
   * Control whether the list is being displayed.  You can make it not
   * displayed if you are waiting for the initial load.
   *
   * @param shown If true, the list view is shown; if false, the progress
   *              indicator.  The initial value is true.
   */
  public void setListShown(boolean shown) {
    // The public form always animates the transition.
    setListShown(shown, true);
  }

  /**
   * Resolves the list views once per view and then returns early. The root may itself be a
   * ListView; otherwise the internal empty text is hidden or android.R.id.empty becomes the empty
   * view, and a missing or wrongly typed android.R.id.list throws.
   */
  private void ensureList() {
    if (mList != null) {
      return;
    }
    View root = getView();
    if (root == null) {
      throw new IllegalStateException("Content view not yet created");
    }
    if (root instanceof ListView) {
      mList = (ListView) root;
    } else {
      TextView tv = (TextView) root.findViewById(R.id.internalEmpty);
      if (tv == null) {
        mEmptyView = root.findViewById(android.R.id.empty);
      } else {
        tv.setVisibility(View.GONE);
      }
      mProgressContainer = root.findViewById(R.id.progressContainer);
      mListContainer = root.findViewById(R.id.listContainer);
      View rawListView = root.findViewById(android.R.id.list);
      if (!(rawListView instanceof ListView)) {
        if (rawListView == null) {
          throw new RuntimeException("Your content must have a ListView whose id attribute is " +
              "'android.R.id.list'");
        }
        throw new RuntimeException("Content has view with id attribute 'android.R.id.list' " +
            "that is not a ListView class");
      }
      // mList is assigned before the progress call below, so the nested setListShown call's own
      // ensureList returns at once instead of recursing.
      mList = (ListView) rawListView;
      if (mEmptyView != null) {
        mList.setEmptyView(mEmptyView);
      }
    }
    // Starting at true ensures that setListShown(false, false) does not stop at its equality
    // check. On the first call from onActivityCreated, setListShown(false) runs ensureList, which
    // sets this to true and then switches to progress; the outer call then finds the state already
    // false and returns.
    mListShown = true;
    if (mAdapter != null) {
      mAdapter = null;
    } else {
      // We are starting without an adapter, so assume we won't
      // have our data right away and start with the progress indicator.
      if (mProgressContainer != null) {
        setListShown(false, false);
      }
    }
  }

  /**
   * Helper for setListShown(boolean).
   *
   * @param shown   If true, the list view is shown; if false, the progress
   *                indicator.  The initial value is true.
   * @param animate If true, an animation will be used to transition to the
   *                new state.
   */
  private void setListShown(boolean shown, boolean animate) {
    // Throws when the layout has no progress container. It returns early when the state is
    // unchanged, so repeated calls from updateUI do not replay animations.
    ensureList();
    if (mProgressContainer == null) {
      throw new IllegalStateException("Can't be used with a custom content view");
    }
    if (mListShown == shown) {
      return;
    }
    mListShown = shown;
    if (shown) {
      // With animation the two containers cross-fade. Without it, any running animation is cleared
      // so the visibility change below takes effect immediately.
      if (animate) {
        mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            android.R.anim.fade_out));
        mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            android.R.anim.fade_in));
      } else {
        mProgressContainer.clearAnimation();
        mListContainer.clearAnimation();
      }
      mProgressContainer.setVisibility(View.GONE);
      mListContainer.setVisibility(View.VISIBLE);
    } else {
      if (animate) {
        mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            android.R.anim.fade_in));
        mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
            android.R.anim.fade_out));
      } else {
        mProgressContainer.clearAnimation();
        mListContainer.clearAnimation();
      }
      mProgressContainer.setVisibility(View.VISIBLE);
      mListContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Shows the list once the profile, billing, notification and privacy settings have all loaded.
   */
  private void updateUI() {
    // Called after each load succeeds, so the last load to finish reveals the list. It only ever
    // shows the list and never hides it.
    if (isUserContainerLoaded && isUserBillingInfoLoaded && isEmailNotificationSettingsLoaded &&
        isPushNotificationSettingsLoaded && isPrivacySettingsLoaded) {
      setListShown(true);
    }
  }

  /**
   * UI calls this to update typeface of specific text view associated with passed
   * in id.
   */
  public void setTypeface(int typefaceId, int typefaceNameId) {
    FontUtils.setTypeface(getView(), typefaceId, typefaceNameId);
  }

  /**
   * Show an error dialog. Will only show the first error the user sees so as
   * not to overwhelm him.
   *
   * @param e The error the user needs to see
   */
  private void showErrorDialog(Exception e) {
    // Only the first failure in a fragment instance shows a dialog, and later errors are dropped.
    // The message is always the same and e may be null.
    if (!hasShownErrorDialog) {
      hasShownErrorDialog = true;
      String message = getString(R.string.error_unable_upd_profile);
      activityHelper.showErrorDialog(getFragmentManager(), e, message);
    }
  }

  /**
   * Each email row's listener receives the SharedPreferences key used to store the value locally
   * and the field name sent to the details API.
   */
  private void initProfile() {
    SbEditTextPreference loginEmail = (SbEditTextPreference) findPreference(getString(R
            .string.key_profile_signup_email));
    loginEmail.setOnPreferenceChangeListener(new ProfileChangeListener(getString(R
            .string.key_profile_signup_email), "signupEmail"));

    SbEditTextPreference contactEmail = (SbEditTextPreference) findPreference(getString(R
            .string.key_profile_contact_email));
    contactEmail.setOnPreferenceChangeListener(new ProfileChangeListener(getString(R
            .string.key_profile_contact_email), "contactEmail"));
  }

  /**
   * Builds and shows the PCP and VIP definitions and user status dialog.
   */
  private void showCreatorDialog() {
    // Picks one of three texts: free power creator, with or without the VIP expiry date; paid
    // power creator; or the creator introduction for everyone else. All three share the learn-more
    // URL, cancel button and card position. Nothing is shown while isPcpVipProgramActive is false.
    if (isPcpVipProgramActive) {
      CreatorDialogFragment creatorDialogFragment = new CreatorDialogFragment();
      Bundle creatorFragmentData = new Bundle();

      if (isPowerCreator) {
        if (isFreeUser) {
          creatorFragmentData.putString("BTN_POS", getString(R.string.keep_creating));
          creatorFragmentData.putString("TITLE", getString(R.string.free_creator_congrats_new_title));
          if (vipExpirationDate != null) {
            String dateMonthDay = DateUtils.formatSimpleDate(vipExpirationDate);
            creatorFragmentData.putString("MESSAGE", String.format(getString(R.string.free_creator_congrats_new), dateMonthDay));
          } else {
            creatorFragmentData.putString("MESSAGE", getString(R.string.free_creator_congrats_new_no_expr));
          }
        } else {
          creatorFragmentData.putString("BTN_POS", getString(R.string.keep_creating));
          creatorFragmentData.putString("TITLE", getString(R.string.paid_creator_congrats_new_title));
          creatorFragmentData.putString("MESSAGE", getString(R.string.paid_creator_congrats_new));
        }
      } else {
        creatorFragmentData.putString("BTN_POS", getString(R.string.keep_creating));
        creatorFragmentData.putString("TITLE", getString(R.string.creator_intro_title));
        creatorFragmentData.putString("MESSAGE", getString(R.string.creator_intro));
      }

      creatorFragmentData.putString("BTN_NEUT", getString(R.string.learn_more));
      creatorFragmentData.putString("URL", getString(R.string.creator_url));
      creatorFragmentData.putInt("CARD_POSITION", -1);
      creatorFragmentData.putString("BTN_NEG", getString(R.string.cancel));

      creatorDialogFragment.setArguments(creatorFragmentData);
      // Registers this fragment, which implements CreatorDialogCallback, as the dialog's target.
      creatorDialogFragment.setTargetFragment(this, 0);
      creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
    }
  }


  @Override
  public void onKeepCreating(int fakeCardPosition) {
    // The card position passed in is ignored; deck creation starts from the menu path with a null
    // argument.
    activityHelper.createDeckFromMenu(getActivity(), null);
  }

  /**
   * A ProfileChangeEvent just re-reads SharedPreferences into the screen.
   */
  public void onEvent(ProfileChangeEvent event) {
    updateProfile();
  }

  public void onEvent(ProfileCreatorEvent event) {
    showCreatorDialog();
  }

  /**
   * Both header rows act as expanders: a tap toggles their sub-preferences in and out of the
   * category, and returning true marks the click as handled.
   */
  private void initNotificationPreferences() {
    SbPreference listPreferenceHeader = (SbPreference) findPreference(getString(R.string
            .key_notifications_push));
    listPreferenceHeader.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override public boolean onPreferenceClick(Preference preference) {
        Log.d(TAG, "Logging: onPreferenceClick listPreferenceHeader ");
        togglePushSubNotifications();
        return true;
      }
    });

    SbPreference listPreferenceHeader2 = (SbPreference) findPreference(getString(R.string.key_notifications_push_email));
    listPreferenceHeader2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override public boolean onPreferenceClick(Preference preference) {
        Log.d(TAG, "Logging: onPreferenceClick listPreferenceHeader2 ");
        togglePushEmailSubNotifications();
        return true;
      }
    });

  }

  /**
   * Each privacy list gets a listener bound to its UserPrivacyType, so one listener class serves
   * all three rows.
   */
  private void initPrivacyPreferences() {
    ListPreference emailPref = (ListPreference) findPreference(getString(R.string.key_privacy_email));
    emailPref.setOnPreferenceChangeListener(new PrivacyPreferenceChangeListener(UserPrivacyType.EMAIL));
    ListPreference phonePref = (ListPreference) findPreference(getString(R.string.key_privacy_phone));
    phonePref.setOnPreferenceChangeListener(new PrivacyPreferenceChangeListener(UserPrivacyType.PHONE));
    ListPreference addressPref = (ListPreference) findPreference(getString(R.string.key_privacy_address));
    addressPref.setOnPreferenceChangeListener(new PrivacyPreferenceChangeListener(UserPrivacyType.ADDRESS));
  }

  /**
   * This can run more than once, from initAccountBillingPreferences and from
   * saveBillingPreferences. Once the row has been removed, findPreference returns null and the
   * method does nothing. Google subscribers get a coloured link summary; everyone else loses the
   * row.
   */
  private void setUpPlayStoreLink() {
    SbSubscriptionsLinkPreference manageSubsPref = (SbSubscriptionsLinkPreference) findPreference(getString(R.string.key_preference_mng_subs));
    if (manageSubsPref != null) {
      if (isGoogleSubscription) {
        String linkText = getString(R.string.manage_subs);
        Spannable spannable = new SpannableString(linkText);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_txt_light)), 0,
                spannable.length(), 0);
        manageSubsPref.setSummary(spannable);
        manageSubsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
            String appPackageName = getActivity().getPackageName();
            // The market scheme opens the store app. When no activity handles it,
            // ActivityNotFoundException triggers the web store page for the same package.
            try {
              // The first one is the preferred way
              startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
              // No store app, fall back to the web page
              startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            return true;
          }
        });
      } else {
        preferenceAcctType.removePreference(manageSubsPref);
      }
    }
  }

  private void setUpBillOrExpireDate() {
    SbPreference nextBillExpireDatePref = (SbPreference) findPreference(getString(R.string.key_profile_account_next_bill_date_expire));
    if (nextBillExpireDatePref != null) {
      // Parsed as a null string OR (free AND not comp). A COMP user has both isFreeUser and
      // isCompUser set, so the row stays; a NOT_PREMIUM user has only isFreeUser set, so the row
      // is removed.
      if (nextBillOrExpireDateStr == null || isFreeUser && !isCompUser) {
        preferenceAcctType.removePreference(nextBillExpireDatePref);
      } else {
        // Subscribers keep the row's XML title and show the date as a next bill date. Everyone
        // else gets the expires title.
        if (isSubscription) {
          nextBillExpireDatePref.setSummary(nextBillOrExpireDateStr);
        } else {
          nextBillExpireDatePref.setTitle(getString(R.string.expires));
          nextBillExpireDatePref.setSummary(nextBillOrExpireDateStr);
        }
      }
    }

    SbPreference amountPref = (SbPreference) findPreference(getString(R.string.key_profile_account_amount));
    // The amount row is touched only after billing data has been processed or restored. An empty
    // amount removes it from the preference screen.
    if (amountPref != null && hasInit) {
      if (!StringUtils.isNullOrEmpty(amountText)) {
        amountPref.setSummary(amountText);
      } else {
        getPreferenceScreen().removePreference(amountPref);
      }
    }
  }

  /**
   * Used by the subscription status callback to show a cancelled plan's end date as an expiry. It
   * removes the row when no date string is set.
   */
  private void setCancelledExpireDate() {
    SbPreference nextBillExpireDatePref = (SbPreference) findPreference(getString(R.string.key_profile_account_next_bill_date_expire));
    if (nextBillExpireDatePref != null) {
      if (nextBillOrExpireDateStr != null) {
        nextBillExpireDatePref.setTitle(getString(R.string.expires));
        nextBillExpireDatePref.setSummary(nextBillOrExpireDateStr);
      } else {
        preferenceAcctType.removePreference(nextBillExpireDatePref);
      }
    }
  }

  private void initOtherPreferences() {
    final NumberPickerPreference maxSpacePreference =
        (NumberPickerPreference) findPreference(getString(R.string.key_preference_max_space));
    // The format is applied to the current value, so a stored value of 50 shows as "50 MB".
    maxSpacePreference.setFormat("%s MB");
    maxSpacePreference.update();
    maxSpacePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d(TAG, "max space set to " + newValue.toString());
        // The new value is compared as the String "0", so only that value clears the image disc
        // cache and the JSON cache. For "0", both caches are cleared and then resized; for any
        // other value, such as "50", they are only resized. Returning true lets the preference
        // store the value.
        if (newValue.equals("0")) {
          ImageLoader.getInstance().clearDiscCache();
          SbJsonCache.getInstance().clear();
        }
        ImageUtils.initImageLoader();
        SbJsonCache.getInstance().updateSize();
        return true;
      }
    });

    final Preference versionPreference =
        findPreference(getString(R.string.key_preference_version));
    versionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      /** The number of times this preference has been clicked */
      private int count = 0;
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The count lives in the listener, so the info dialog appears on clicks 5, 10, 15 and so
        // on, and the count starts again when the listener is recreated.
        count++;
        if (count % 5 == 0) {
          VersionInfoPreference info = new VersionInfoPreference();
          info.show(getFragmentManager(), VersionInfoPreference.class.getSimpleName());
        }
        return true;
      }
    });
    String versionString;
    try {
      versionString = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      String major = Utils.getManifestMetadata("ver_major");
      String minor = Utils.getManifestMetadata("ver_minor");
      String bamboo = Utils.getManifestMetadata("bamboo_ver");
      if (bamboo != null && !bamboo.equals("0")) {
        versionString = String.format("%s.%s.%s", major, minor, bamboo);
      } else {
        versionString = String.format("%s.%s", major, minor);
      }
    }
    versionPreference.setSummary(versionString);

    final Preference faqPreference =
        findPreference(getString(R.string.key_preference_faq));

    faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url)));
        startActivity(intent);
        return true;
      }
    });

    final Preference termsPreference =
        findPreference(getString(R.string.key_preference_terms));

    termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_url)));
        startActivity(intent);
        return true;
      }
    });

    CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.key_preference_offline_sync));

    // The checkbox state comes from PreferenceUtils rather than the preference's own stored value,
    // and the change handler writes it back through PreferenceUtils.saveWifiOnlySync.
    checkBoxPreference.setChecked(PreferenceUtils.isWifiSyncOnly());
    final Preference logoutPreference = findPreference(getString(R.string.key_preference_logout));

    checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Records which sync mode was chosen along with the user id, then persists the choice.
        // Returning true lets the checkbox update.
        boolean val = (Boolean) newValue;
        if (val) {
          activityHelper.trackEvent(getActivity(), EventCategory.OFFLINE_SYNC, EventAction.WIFI_ONLY,
                  Integer.toString(PreferenceUtils.getUserId(getActivity())));
        } else {
          activityHelper.trackEvent(getActivity(), EventCategory.OFFLINE_SYNC, EventAction.DATA_WIFI,
                  Integer.toString(PreferenceUtils.getUserId(getActivity())));
        }
        PreferenceUtils.saveWifiOnlySync(val);
        return true;
      }
    });

    logoutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        logout();
        return true;
      }
    });
  }

  /**
   * With Pro for All, the whole billing category is removed. Otherwise the rows are redrawn here
   * only when billing data was restored; on a first load, saveBillingPreferences draws them when
   * the loader finishes.
   */
  private void initAccountBillingPreferences() {
    if (isProForAll) {
      getPreferenceScreen().removePreference(preferenceAcctType);
    } else if (hasInit) {
      setUpPlayStoreLink();
      setUpBillOrExpireDate();
    }
  }

  private void initDebugPreferences() {
    // Outside debuggable builds the debug category is removed. In debuggable builds it shows the
    // API server and offers a send-log action.
    if (!PreferenceUtils.isDebuggable()) {
      PreferenceCategory category = (PreferenceCategory) findPreference(getString(R.string.key_preference_category_debug));
      getPreferenceScreen().removePreference(category);
    } else {
      Preference prefServer =
          findPreference(getString(R.string.key_preference_openapi_server));
      prefServer.setSummary(PreferenceUtils.getApiServer());

      final Preference sendLogPreference =
          findPreference(getString(R.string.key_preference_send_log));
      sendLogPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          sendLog();
          return true;
        }
      });
    }
  }

  /**
   * Reads the log off the main thread, then offers it through a share chooser. mError is set only
   * when readLogContents throws, and it is then appended to the failure toast.
   */
  private void sendLog() {

    new AsyncTask<Void, Void, Uri>() {

      private IOException mError;

      @Override
      protected void onPreExecute() {
        Toast.makeText(getActivity(), R.string.prepare_logs, Toast.LENGTH_SHORT).show();
      }

      @Override
      protected Uri doInBackground(Void... params) {
        try {
          return readLogContents();
        } catch (IOException e) {
          Log.e(TAG, "Failed to read log", e);
          mError = e;
          return null;
        }
      }

      @Override
      protected void onPostExecute(Uri logFileUri) {
        if (logFileUri != null) {
          Intent sendIntent = new Intent(Intent.ACTION_SEND);
          sendIntent.setType("text/plain");
          // The subject carries the user's display name and the current time from Date's toString.
          sendIntent.putExtra(Intent.EXTRA_SUBJECT, "CalnoRel Android log from " +
              PreferenceUtils.getUserDisplayName() + " (" + new Date() + ")");

          sendIntent.putExtra(Intent.EXTRA_STREAM, logFileUri);
          sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "android_errors@company.example" });
          // Grants the receiving app read access to the attached file URI.
          sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Log.logIntentWithExtras(TAG, sendIntent, "sendLog");
          Intent chooserIntent = Intent.createChooser(sendIntent, "Send log with...");
          Log.logIntentWithExtras(TAG, chooserIntent, "sendLog (chooser)");
          startActivity(chooserIntent);
        } else {
          Toast.makeText(getActivity(),
              getActivity().getString(R.string.error_logs_fail) + mError,
              Toast.LENGTH_LONG).show();
        }
      }
    }.execute();
  }

  private Uri readLogContents() throws IOException {
    // logcat -d dumps the current buffer and exits, so the read loop below ends. The threadtime
    // format adds thread ids and timestamps to each line.
    Process es = Runtime.getRuntime().exec("logcat -d -v threadtime");
    Log.d(TAG, "readLogContents: process = " + es);
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new InputStreamReader(es.getInputStream()));
      // The file goes in the external cache directory. Without a writable one this throws, and
      // sendLog turns that into the failure toast.
      File logDir = logFileDir();
      if (logDir == null) {
        throw new IOException("No writable log directory");
      }
      logDir.mkdirs();
      File logFile = new File(logDir, "calnorel.log");
      // The writer is opened with append set to false, so each send replaces the previous
      // calnorel.log.
      PrintWriter writer = new PrintWriter(new FileWriter(logFile, false));

      String line;
      while ((line = bufferedReader.readLine()) != null) {
        writer.println(line);
      }

      writer.close();
      return Uri.fromFile(logFile);
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (IOException e) {
          Log.e(TAG, "readLogContents", e);
        }
      }
    }
  }

  /**
   * Returns the external cache directory only when it exists and is writable; otherwise it returns
   * null.
   */
  private File logFileDir() {
    File extStorage = getActivity().getExternalCacheDir();
    File usedStorage = null;
    if (extStorage != null) {
      Log.d(TAG,"logFileDir: Trying external: " + extStorage.getAbsolutePath());
      if (extStorage.canWrite()) {
        usedStorage = extStorage;
      } else {
        Log.d(TAG,"logFileDir: External not writable");
      }
    } else {
      Log.d(TAG,"logFileDir: No external storage exists");
    }
    return usedStorage;
  }

  /**
   * Everything shown here comes from default SharedPreferences, so the screen reflects whatever
   * saveProfile, saveBillingPreferences or a listener last wrote. It runs on resume, on events and
   * after each loader. The icon stays -1 unless the creator badge applies.
   */
  private void updateProfile() {
    int icon = -1;
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    if (isPcpVipProgramActive) {
      isPowerCreator = preferences.getBoolean("IS_POWERCREATOR", false);
      if (isPowerCreator) {
        icon = R.drawable.ic_pcp_certified;
      } else {
        icon = -1;
      }
    }

    ProfileInfoPreference infoPref = (ProfileInfoPreference) findPreference(getString(R.string.key_profile_user_info));

    // Missing names fall back to the "CalnoRel" and "User" defaults, so a fresh install shows
    // "CalnoRel User".
    String name = preferences.getString("PROFILE_FIRST_NAME", "CalnoRel") + " " +
                  preferences.getString("PROFILE_LAST_NAME", "User");

    String userType;
    // An unmatched user type falls back to the student label.
    switch(PreferenceUtils.getUserType()) {
      case STUDENT:
        userType = getString(R.string.profile_student);
        break;
      case NONSTUDENT:
        userType = getString(R.string.profile_non_student);
        break;
      case TEACHER:
        userType = getString(R.string.profile_teacher);
        break;
      default:
        userType = getString(R.string.profile_student);
        break;
    }

    String school = preferences.getString("PROFILE_SCHOOL", "School");
    String profilePic = preferences.getString("PROFILE_PICTURE", "");
    String creatorType = preferences.getString("PROFILE_CREATORTYPE", "");

    infoPref.init(name, userType, school, profilePic, icon, creatorType);

    if (!isProForAll) {
      SbPreference typePref = (SbPreference) findPreference(getString(R.string.key_profile_account_type));
      // The stored value is written by saveProfile as a PremiumLevel name. valueOf would throw for
      // any other string, and a missing key gives NONE.
      PremiumLevel premiumLevel = PremiumLevel.valueOf(preferences.getString(getString(R.string.key_profile_account_type), PremiumLevel.NONE.name()));

      // The chain is checked in order. A Google subscriber gets the Pro subscription label, an iOS
      // subscriber the iTunes label, and any other subscriber the pro-only label. A non-subscriber
      // who is comp gets complimentary; GOLD or SILVER gets the Pro label; anyone else gets the
      // free label.
      String premiumLevelStr = isSubscription ? (isGoogleSubscription ? getString(R.string.calnorel_pro_subs) :
              isItunesSubscription ? getString(R.string.pro_itunes_subs) : getString(R.string.pro_only))
              : isCompUser ? getString(R.string.pro_complimentary) : premiumLevel == PremiumLevel.GOLD ?
              getString(R.string.calnorel_pro) : premiumLevel == PremiumLevel.SILVER ?
              getString(R.string.calnorel_pro) : getString(R.string.calnorel_free);

      if (isSubscription && hasRecurringBillDate) {
        // TIME_PERIOD_KEY is written by saveBillingPreferences. A value of 1 adds the month label,
        // 12 adds the year label, and any other value, including the default 0, adds the
        // subs_semes label.
        String lastPurchasedTimePeriod = preferences.getString("TIME_PERIOD_KEY", "0");
        int time = Integer.parseInt(lastPurchasedTimePeriod);
        if (time == 1) {
          premiumLevelStr += " (" + getString(R.string.subs_month) + ")";
        } else if (time == 12) {
          premiumLevelStr += " (" + getString(R.string.subs_year) + ")";
        } else {
          premiumLevelStr += " (" + getString(R.string.subs_semes) + ")";
        }
      }

      typePref.setSummary(premiumLevelStr);
    }

    // Restore email profile preference values
    SbEditTextPreference contactEmail = (SbEditTextPreference) findPreference
            (getString(R.string.key_profile_contact_email));
    contactEmail.setText(preferences.getString(getString(R.string.key_profile_contact_email), ""));

    SbEditTextPreference loginEmail = (SbEditTextPreference) findPreference
            (getString(R.string.key_profile_signup_email));
    loginEmail.setText(preferences.getString(getString(R.string.key_profile_signup_email), ""));

    SbEditTextPreference classList =
        (SbEditTextPreference) findPreference(getString(R.string.key_profile_classes));
    classList.setText(preferences.getString(getString(R.string.key_profile_classes), ""));

  }

  /**
   * Expects all three types, EMAIL, ADDRESS and PHONE, to be present in the map, because each
   * lookup is followed directly by a call to name().
   */
  private void updatePrivacyPreferences(Map<String, UserPrivacyLevel> privacy) {
    SbListPreference emailPref = (SbListPreference) findPreference(getString(R.string.key_privacy_email));
    emailPref.setValue(privacy.get(UserPrivacyType.EMAIL.name()).name());
    SbListPreference addressPref = (SbListPreference) findPreference(getString(R.string.key_privacy_address));
    addressPref.setValue(privacy.get(UserPrivacyType.ADDRESS.name()).name());
    SbListPreference phonePref = (SbListPreference) findPreference(getString(R.string.key_privacy_phone));
    phonePref.setValue(privacy.get(UserPrivacyType.PHONE.name()).name());
  }

  /**
   * Returns false when the container, profile or display is missing. Otherwise it returns the
   * result of commit, which writes synchronously; the user container loader uses that result to
   * decide between refreshing the screen and showing the error dialog.
   */
  private boolean saveProfile(UserContainer userContainer) {
    if (userContainer == null || userContainer.getUser() == null
            || userContainer.getUser().getUser() == null) {
      return false;
    }
    UserProfile userProfile = userContainer.getUser();
    UserDisplay userDisplay = userProfile.getUser();
    vipExpirationDate = userDisplay.getVipExpirationDate();
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

    String photoLink = userContainer.getUser().getUser().getPicLink();
    // A null picture link leaves the previously stored picture in place.
    if (photoLink != null) {
      editor.putString("PROFILE_PICTURE", photoLink);
    }

    editor.putString("PROFILE_FIRST_NAME",  userDisplay.getFirstName());
    editor.putString("PROFILE_LAST_NAME",  userDisplay.getLastName());
    // The user type is stored through PreferenceUtils, separately from this editor's commit.
    PreferenceUtils.saveUserType(getActivity(), userProfile.getUserType());

    StringBuilder schoolStr = new StringBuilder();
    // Network names are joined with newlines: networks named A and B give "A\nB", and no networks
    // give an empty string.
    for (NetworkDisplay school : userContainer.getNetworks()) {
      if (schoolStr.length() > 0) {
        schoolStr.append('\n');
      }
      schoolStr.append(school.getName());
    }
    editor.putString("PROFILE_SCHOOL", schoolStr.toString());
    editor.putString(getString(R.string.key_profile_signup_email),  userDisplay.getSignupEmail());
    editor.putString(getString(R.string.key_profile_contact_email),  userDisplay.getContactEmail());
    // Stored as an enum name, which updateProfile reads back with PremiumLevel.valueOf.
    editor.putString(getString(R.string.key_profile_account_type),  userProfile.getPremiumLevel().name());

    StringBuilder groupStr = new StringBuilder();
    for (GroupUserProfile group : userContainer.getGroups()) {
      if (groupStr.length() > 0) {
        groupStr.append('\n');
      }
      // Group titles are joined with newlines in the same way, each title-cased.
      groupStr.append(StringUtils.titleCase(StringUtils.titleCase(group.getUniqueTitle())));
    }
    editor.putString(getString(R.string.key_profile_classes), groupStr.toString());
    return editor.commit();
  }

  private void saveBillingPreferences(UserBillingInfo billInfo) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
    // Flags are only ever set, never cleared. COMP and VIP_COMP set both comp and free; GIFT sets
    // only comp; NOT_PREMIUM sets only free. SUBSCRIBED, GOOGLE_SUBSCRIBED and IOS_SUBSCRIBED set
    // subscription, and IOS_SUBSCRIBED also sets iTunes.
    if (billInfo.getPremiumState() == PremiumState.COMP || billInfo.getPremiumState() == PremiumState.VIP_COMP
            || billInfo.getPremiumState() == PremiumState.GIFT) {
      isCompUser = true;
    }
    if (billInfo.getPremiumState() == PremiumState.NOT_PREMIUM || billInfo.getPremiumState() == PremiumState.COMP
            || billInfo.getPremiumState() == PremiumState.VIP_COMP) {
      isFreeUser = true;
    }

    if (billInfo.getPremiumState() == PremiumState.SUBSCRIBED
            || billInfo.getPremiumState() == PremiumState.GOOGLE_SUBSCRIBED
            || billInfo.getPremiumState() == PremiumState.IOS_SUBSCRIBED) {
      isSubscription = true;
    }

    if (billInfo.getPremiumState() == PremiumState.IOS_SUBSCRIBED) {
      isItunesSubscription = true;
    }

    if (billInfo.getPremiumState() != null && billInfo.getPremiumState() == PremiumState.CANCELED) {
      // A cancelled plan first takes its end date as the shown date. The format here uses the
      // device's default locale.
      SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
      nextBillOrExpireDateStr = sdf.format(billInfo.getPremiumEndDate());
    }

    SbSubscriptionsLinkPreference manageSubsPref = (SbSubscriptionsLinkPreference) findPreference(getString(R.string.key_preference_mng_subs));
    // Only Google subscribers keep the manage-subscriptions link; for every other state the row is
    // removed.
    if (billInfo.getPremiumState() != null && billInfo.getPremiumState() == PremiumState.GOOGLE_SUBSCRIBED) {
      isGoogleSubscription = true;
      setUpPlayStoreLink();
    } else {
      if (manageSubsPref != null) {
        preferenceAcctType.removePreference(manageSubsPref);
      }
    }

    SbPreference nextBillExpireDatePref = (SbPreference) findPreference(getString(R.string.key_profile_account_next_bill_date_expire));
    // Only comp or non-free users who have a bill or end date keep the date row. A GIFT user with
    // an end date keeps it; a NOT_PREMIUM user loses it.
    if ((isCompUser || !isFreeUser) && (billInfo.getNextBillDate() != null || billInfo.getPremiumEndDate() != null)) {
      // only paying or comp users with a bill or end date show this pref
      if (billInfo.getPremiumEndDate() != null) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        nextBillOrExpireDateStr = sdf.format(billInfo.getPremiumEndDate());
      } else {
        hasRecurringBillDate = true;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        nextBillOrExpireDateStr = sdf.format(billInfo.getNextBillDate());
      }
      // On a first load hasInit is still false at this point, so only the date part of
      // setUpBillOrExpireDate acts; the amount is handled just below.
      setUpBillOrExpireDate();
    } else {
      if (nextBillExpireDatePref != null) {
        preferenceAcctType.removePreference(nextBillExpireDatePref);
      }
    }

    SbPreference amountPref = (SbPreference) findPreference(getString(R.string.key_profile_account_amount));
    if (amountPref != null) {
      if (billInfo.getRenewalPrice() != null) {
        // Prefixes the price's toString with "$", so a price of 9.99 shows "$9.99". A null price
        // removes the amount row.
        amountText = "$" + billInfo.getRenewalPrice().toString();
        if (!StringUtils.isNullOrEmpty(amountText)) {
          amountPref.setSummary(amountText);
        } else {
          getPreferenceScreen().removePreference(amountPref);
        }
      } else {
        getPreferenceScreen().removePreference(amountPref);
      }
    }

    // Set only after every billing row has been updated, so a restored true value means the fields
    // above are complete.
    hasInit = true;
    // Stored as a string, for updateProfile to parse back into an int.
    editor.putString("TIME_PERIOD_KEY", Integer.toString(billInfo.getLastPurchaseTimePeriod()));
    editor.apply();
  }

  /**
   * Only types present in the map are written, so a missing type keeps its earlier stored value.
   * The keys are the same strings used to find the three push switches.
   */
  private void savePushNotificationPreferences(Map<String, Boolean> notificationMap) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

    Boolean content = notificationMap.get(NotificationType.CONTENT.name());
    if (content != null) {
      editor.putBoolean(getString(R.string.key_notifications_push_class_content), content);
    }

    Boolean message = notificationMap.get(NotificationType.MESSAGE.name());
    if (message != null) {
      editor.putBoolean(getString(R.string.key_notifications_push_messages), message);
    }

    Boolean groupReminder = notificationMap.get(NotificationType.STUDY_GROUP.name());
    if (groupReminder != null) {
      editor.putBoolean(getString(R.string.key_notifications_push_study_reminders), groupReminder);
    }

    editor.apply();
  }

  /**
   * Stores each level as its enum name under the same keys the email lists were found by. Types
   * missing from the map are left unchanged.
   */
  private void saveEmailNotificationPreferences(Map<String, NotificationLevel> notificationMap) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

    NotificationLevel content = notificationMap.get(NotificationType.CONTENT.name());
    if (content != null) {
      editor.putString(getString(R.string.key_notification_push_email_classcontent), content.name());
    }

    NotificationLevel classmate = notificationMap.get(NotificationType.CLASSMATE.name());
    if (classmate != null) {
      editor.putString(getString(R.string.key_notification_new_classmates), classmate.name());
    }

    NotificationLevel message = notificationMap.get(NotificationType.MESSAGE.name());
    if (message != null) {
      editor.putString(getString(R.string.key_notification_new_messages), message.name());
    }

    NotificationLevel groupReminder = notificationMap.get(NotificationType.STUDY_GROUP.name());
    if (groupReminder != null) {
      editor.putString(getString(R.string.key_notification_new_studygroup_reminders), groupReminder.name());
    }

    editor.apply();
  }

  /**
   * Writes only the privacy types present in the map, each as its enum name.
   */
  private void savePrivacyPreferences(Map<String, UserPrivacyLevel> privacySettingsMap) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

    UserPrivacyLevel address = privacySettingsMap.get(UserPrivacyType.ADDRESS.name());
    if (address != null) {
      editor.putString(getString(R.string.key_privacy_address), address.name());
    }

    UserPrivacyLevel email = privacySettingsMap.get(UserPrivacyType.EMAIL.name());
    if (email != null) {
      editor.putString(getString(R.string.key_privacy_email), email.name());
    }

    UserPrivacyLevel phone = privacySettingsMap.get(UserPrivacyType.PHONE.name());
    if (phone != null) {
      editor.putString(getString(R.string.key_privacy_phone), phone.name());
    }

    editor.apply();
  }

  private void logout() {
    LoginUtils.logout(getActivity(), false);
  }

  private void loadPushNotificationsSettings() {

    // The request runs on the IO scheduler and is observed on the main thread. An error is only
    // logged, so the loaded flag stays false and the progress indicator stays up.
    ApiV2RestClient.getApiV2Client().getPushNotificationsSettingsV2Rx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable retrofitError) {
                if (getActivity() != null) {
                  Log.e(TAG, "Logging: loadPushNotificationsSettings retrofitError " + retrofitError);
                }
              }

              @Override public void onNext(Object response) {
                if (!isAdded()) {
                  return;
                }
                if (response != null) {
                  Log.d(TAG, "Logging: getPushNotificationsSettingsV2Rx result " + response);
                  // The response arrives untyped. A Gson round trip turns it into a map keyed by
                  // NotificationType names with Boolean values.
                  String settingsMapJson = new Gson().toJson(response);
                  Map<String, Boolean> pushNotifsSettingsMap = new Gson().fromJson
                          (settingsMapJson, new TypeToken<HashMap<String, Boolean>>() {}.getType());
                  savePushNotificationPreferences(pushNotifsSettingsMap);
                  isPushNotificationSettingsLoaded = true;
                  updateUI();
                } else {
                  Toast.makeText(getActivity(), getString(R.string.error_pass_reset), Toast.LENGTH_LONG).show();
                  Log.e(TAG, "no reset Password For User from V2 call");
                }
              }
            });


  }

  private void loadEmailNotificationsSettings() {

    // Like the push load, but the levels are parsed as NotificationLevel and some are rewritten
    // before they are stored.
    ApiV2RestClient.getApiV2Client().getEmailNotificationsSettingsV2Rx()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Object>() {
              @Override public void onCompleted() {
              }

              @Override public void onError(Throwable retrofitError) {
                if (getActivity() != null) {
                  Log.e(TAG, "Logging: loadPushNotificationsSettings retrofitError " + retrofitError);
                }
              }

              @Override public void onNext(Object response) {
                if (!isAdded()) {
                  return;
                }
                if (response != null) {
                  Log.d(TAG, "Logging: loadEmailNotificationsSettings result " + response);
                  String settingsMapJson = new Gson().toJson(response);
                  Map<String, NotificationLevel> emailNotifsSettingsMap = new Gson().fromJson
                          (settingsMapJson, new TypeToken<HashMap<String, NotificationLevel>>() {}.getType());
                  // replace MOBILE & MONTHLY with never and send the changes back
                  Map<String, String> sendBackToWeb = new HashMap<>();
                  // MOBILE and MONTHLY are changed to NEVER, both in the map and on the server.
                  // With CONTENT set to MOBILE and MESSAGE to NEVER, only {CONTENT: NEVER} is sent
                  // back, and both are stored as NEVER. Setting the value through the entry is
                  // allowed while iterating a HashMap.
                  for (Map.Entry<String, NotificationLevel> entry : emailNotifsSettingsMap.entrySet()) {
                    if (entry.getValue() == NotificationLevel.MOBILE || entry.getValue() == NotificationLevel.MONTHLY) {
                      sendBackToWeb.put(entry.getKey(), NotificationLevel.NEVER.name());
                      entry.setValue(NotificationLevel.NEVER);
                    }
                  }
                  if (sendBackToWeb.size() > 0) {
                    putEmailNotificationsSettingsMap(sendBackToWeb);
                    Log.d(TAG, "Logging: set MOBILE MONTHLY send " + sendBackToWeb);
                  }
                  saveEmailNotificationPreferences(emailNotifsSettingsMap);
                  isEmailNotificationSettingsLoaded = true;
                  updateUI();
                } else {
                  Toast.makeText(getActivity(), getString(R.string.error_pass_reset), Toast.LENGTH_LONG).show();
                  Log.e(TAG, "no reset Password For User from V2 call");
                }
              }
            });
  }


  /**
   * Push Notification saves changes silently -- no message appearing on success
   */
  private void putPushNotificationsSettings
          (final SbSwitchOnOffPreference preference, final String tipKey, final Boolean tipValue) {

    // Sends a single-entry map keyed by the NotificationType name. Because the listener returned
    // false, the switch only flips here on a 200 response, after the value is stored under the
    // switch's own key. Other success statuses change nothing, and a failure shows a toast.
    Map<String, Boolean> psh = new HashMap<>();
    psh.put(tipKey, tipValue);

    retrofit.Callback<Object> callback = new retrofit.Callback<Object>() {
      @Override public void success(Object result, Response apiResp) {  // Handle request success
        if (apiResp.getStatus() == 200) {
          Log.d(TAG, "Logging: putPushNotificationsSettings success ");
          PreferenceManager.getDefaultSharedPreferences(getActivity()).
                  edit().
                  putBoolean(preference.getKey(), tipValue).
                  apply();
          preference.setChecked(tipValue);
        }
      }

      @Override public void failure(RetrofitError retrofitError) {
        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
      }
    };
    ApiV2RestClient.getApiV2Client().putPushNotificationsSettingsV2Rx(psh, callback);
  }

  /**
   * Email Notification saves changes silently -- no message appearing on success
   */
  private void putEmailNotificationsSettingsMap(Map<String, String> pesm) {

    // Used for the MOBILE and MONTHLY rewrite. Nothing is stored locally here because the caller
    // saves the rewritten map itself.
    retrofit.Callback<Object> callback = new retrofit.Callback<Object>() {
      @Override public void success(Object result, Response apiResp) {  // Handle request success
        if (apiResp.getStatus() == 200) {
          Log.d(TAG, "Logging: putEmailNotificationsSettingsMap success ");
        }
      }

      @Override public void failure(RetrofitError retrofitError) {
        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
      }
    };
    ApiV2RestClient.getApiV2Client().putEmailNotificationsSettingsV2Rx(pesm, callback);
  }

  /**
   * Email Notification saves changes silently -- no message appearing on success
   */
  private void putEmailNotificationsSettings
          (final SbListPreference preference, final String tipKey, final String tipValue) {

    // Sends one type and level name. On a 200 response, the same key is written to
    // SharedPreferences and the list's value and summary are updated, since the listener returned
    // false.
    Map<String, String> pesm = new HashMap<>();
    pesm.put(tipKey, tipValue);

    retrofit.Callback<Object> callback = new retrofit.Callback<Object>() {
      @Override public void success(Object result, Response apiResp) {  // Handle request success
        if (apiResp.getStatus() == 200) {
          Log.d(TAG, "Logging: putEmailNotificationsSettings success ");
          PreferenceManager.getDefaultSharedPreferences(getActivity()).
                  edit().
                  putString(preference.getKey(), tipValue).
                  apply();
          // The summary shows the raw level name.
          if (preference != null) {
            preference.setValue(tipValue);
            preference.setSummary(tipValue);
          }
        }
      }

      @Override public void failure(RetrofitError retrofitError) {
        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
      }
    };
    ApiV2RestClient.getApiV2Client().putEmailNotificationsSettingsV2Rx(pesm, callback);
  }

  /**
   * Serves loader id 1. An error raised while the fragment is visible shows the dialog, is cleared
   * so a redelivered result does not raise it again, and stops processing.
   */
  private class UserContainerManager implements SbLoaderCallbacks<UserContainer> {

    @Override
    public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args) {
      switch (id) {
        case 1:
          return new UserContainerLoader(getActivity(), PreferenceUtils.getToken());
        default:
          return null;
      }
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader,
        SbLoaderResult<UserContainer> result) {

      if (result.getException() != null && isVisible()) {
        showErrorDialog(result.getException());
        result.setException(null);
        return;
      }

      if (result.getData() != null) {
        // The screen refreshes and the load counts as done only when saveProfile commits;
        // otherwise a generic error dialog is shown.
        if (saveProfile(result.getData())) {
          updateProfile();
          isUserContainerLoaded = true;
          updateUI();
        } else {
          showErrorDialog(null);
        }

      }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
    }
  }

  /**
   * Serves loader id 2. Unlike the user container manager, it carries on after an error and still
   * processes any data in the result.
   */
  private class UserBillingInfoManager implements SbLoaderCallbacks<UserBillingInfo> {

    @Override
    public Loader<SbLoaderResult<UserBillingInfo>> onCreateLoader(int id, Bundle args) {
      switch (id) {
        case 2:
          return new UserBillingInfoLoader(getActivity(), PreferenceUtils.getToken());
        default:
          return null;
      }
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<UserBillingInfo>> loader,
        SbLoaderResult<UserBillingInfo> result) {

      if (result.getException() != null && isVisible()) {
        showErrorDialog(result.getException());
        result.setException(null);
      }

      if (result.getData() != null) {
        // Billing fields are saved first because updateProfile reads the flags they set.
        saveBillingPreferences(result.getData());
        updateProfile();
        isUserBillingInfoLoaded = true;
        updateUI();
      }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<UserBillingInfo>> loader) {

    }
  }


  /**
   * Keeps the tapped preference and chosen level in fields, posts them from a background task, and
   * returns false so the list changes only after the server accepts the change. The task reads
   * both fields when it finishes, not values captured when it started.
   */
  private class PrivacyPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    private UserPrivacyType type;
    private SbListPreference preference;
    private UserPrivacyLevel level;

    private PrivacyPreferenceChangeListener(UserPrivacyType type) {
      this.type = type;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      this.preference = (SbListPreference) preference;
      // The list's entry values must be UserPrivacyLevel names; valueOf throws for anything else.
      level = UserPrivacyLevel.valueOf((String) newValue);

      new PrivacyPreferenceSaverTask().execute();
      return false;
    }

    private class PrivacyPreferenceSaverTask extends AsyncTask<Void, Void, Boolean> {

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          // Runs the synchronous privacy post off the main thread. An SbException is logged and
          // reported as failure.
          return Settings.postPrivacy(PreferenceUtils.getToken(), type, level);
        } catch (SbException e) {
          Log.e(TAG, "Error saving privacy preference.", e);
          return false;
        }
      }

      @Override
      protected void onPostExecute(Boolean result) {
        if (result) {
          int key;
          // Maps the type back to its SharedPreferences key, with ADDRESS as the fallback, then
          // stores the level and shows its raw enum name as the summary.
          switch (type) {
            case ADDRESS:
              key = R.string.key_privacy_address;
              break;
            case EMAIL:
              key = R.string.key_privacy_email;
              break;
            case PHONE:
              key = R.string.key_privacy_phone;
              break;
            default:
              key = R.string.key_privacy_address;
          }
          PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
              .putString(getString(key), level.name()).apply();
          preference.setValue(level.name());
          preference.setSummary(level.name());

        } else {
          Toast.makeText(getActivity(),
              R.string.error_unable_save_priv,
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Serves loader id 19. The data is saved to SharedPreferences first and then pushed into the
   * three list rows.
   */
  private class PrivacySettingsManager implements
      SbLoaderCallbacks<Map<String, UserPrivacyLevel>> {

    @Override
    public Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> onCreateLoader(int id, Bundle args) {
      switch (id) {
        case 19:
          return new PrivacySettingsLoader(getActivity(), PreferenceUtils.getToken());
        default:
          return null;
      }
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> loader,
        SbLoaderResult<Map<String, UserPrivacyLevel>> result) {

      if (result.getException() != null && isVisible()) {
        showErrorDialog(result.getException());
        result.setException(null);
      }

      if (result.getData() != null) {
        savePrivacyPreferences(result.getData());
        updatePrivacyPreferences(result.getData());
        isPrivacySettingsLoaded = true;
        updateUI();
      }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> loader) {
    }
  }

  /**
   * key is the SharedPreferences key used for local storage, and param is the field name sent to
   * the details API. As with privacy, the tapped preference and value are held in fields and read
   * when the task finishes.
   */
  private class ProfileChangeListener implements Preference.OnPreferenceChangeListener {

    private SbEditTextPreference preference;
    private String key;
    private String param;
    private String value;

    ProfileChangeListener(String key, String param) {
      this.key = key;
      this.param = param;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      this.preference = (SbEditTextPreference) preference;
      value = newValue.toString();

      new ProfileSaverTask().execute();
      return false;
    }

    private class ProfileSaverTask extends AsyncTask<Void, Void, Boolean> {

      @Override
      protected Boolean doInBackground(Void... params) {
        try {
          // Posts the single field off the main thread; an SbException is logged and counts as
          // failure.
          return Settings.postDetails(PreferenceUtils.getToken(), param, value);
        } catch (SbException e) {
          Log.e(TAG, "Error saving profile change.", e);
          return false;
        }
      }

      @Override
      protected void onPostExecute(Boolean result) {
        if (result) {
          // On success the value is stored under key and shown as both text and summary. On
          // failure the field keeps its old text and a toast explains why.
          PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(key, value).apply();
          preference.setText(value);
          preference.setSummary(value);
        } else {
          Toast.makeText(getActivity(),
              R.string.error_unable_save_profile,
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Casts the switch's new value to Boolean and hands it to putPushNotificationsSettings.
   * Returning false leaves the switch as it was until the server callback calls setChecked.
   */
  private class PushNotifBooleanChangeListener implements Preference.OnPreferenceChangeListener {
    private NotificationType type;
    private Boolean onOffBool;
    private SbSwitchOnOffPreference preference;

    private PushNotifBooleanChangeListener(NotificationType type) {
      this.type = type;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
      this.preference = (SbSwitchOnOffPreference) preference;
      onOffBool = (Boolean) newValue;

      putPushNotificationsSettings(this.preference, type.name(), onOffBool);

      return false;
    }
  }


  /**
   * valueOf checks that the chosen entry is a NotificationLevel name before its name is sent.
   * Returning false leaves the list unchanged until the server callback sets it.
   */
  private class NotificationPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    private NotificationType type;
    private SbListPreference preference;
    private NotificationLevel level;

    private NotificationPreferenceChangeListener(NotificationType type) {
      this.type = type;
    }

    @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
      this.preference = (SbListPreference) preference;
      level = NotificationLevel.valueOf((String) newValue);

      putEmailNotificationsSettings(this.preference, type.name(), level.name());

      return false;
    }
  }

}
