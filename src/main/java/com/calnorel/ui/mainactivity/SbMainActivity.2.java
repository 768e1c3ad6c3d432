package com.calnorel.ui.mainactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.google.analytics.tracking.android.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main activity of the app; hosts the navigation drawer and its fragments.
 */
public class SbMainActivity extends AppCompatActivity
		implements FragmentManager.OnBackStackChangedListener,
		AcceptProDialogFragment.Callbacks, 
		ISbSlidingMenuActivity,
		ISbTrackingActivity,
		INetworkStateListener,
		StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
		LoginOnboardSchoolsFrag.Callbacks, ProPricingFragment.Callbacks,
		DeckCreateFragment.Callbacks, RecentsFragment.Callbacks,
		ClassJoinFragment.Callbacks,
		LoginOnboardInterestsFrag.Callbacks,
		LoginOnboardClassesFrag.Callbacks,
		LoginOnboardClassesSuggestFrag.Callbacks {

	private static final String TAG;

	private boolean isNewUser;
	private boolean isSignInUser;
	private ArrayList<ContentNode> mClassesNodes = new ArrayList<>(), mClassesAndInterestsNodes,
		mInterestsNodes;
	private NavigationItem mCurrentNavItem;
	private RelativeLayout mDrawerHeaderLayout;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerLinearLayout;
	private ListView mDrawerListView;
	private LinearLayout mDrawerOfflineFooterLay;
	private ActionBarDrawerToggle mDrawerToggle;
	private List<NavDrawerListItem> mNavDrawerListItems;
	private Button mNotifBtn;
	private FolderDisplay mOpenNewClassFolder;
	private FolderContentNode mOpenNewInterestFolder;
	private ImageView mProfileImgView;
	private RelativeLayout mProfile_button_lay;
	private String[] mRefereeIds;
	private String[] mRefereeNames;
	private CharSequence mSbDrawerTitle;
	private SearchFragment mSearchFrag;
	private SharedPreferences mSharedPrefs;
	private Tracker tracker;
	private Object value;
	private boolean isDrawerLockedOpen = false;
	private boolean mNewUserOpenNavDrwr = false;
	/**
	 * Drawer rows use positions 0 and up, notifications uses -1 and profile uses -2. The initial
	 * -9 matches none of them, so the first header tap always loads its screen.
	 */
	private int mCurrMenuPosition = -9;
	private boolean isProForAll = false;
	private boolean mIsCreated = false;
	private boolean hasAddClassAdjustUtm = false;
	/**
	 * Built at construction from the application context, so that context must already exist when
	 * the activity is created.
	 */
	private final NavigationItem mRecentsNavigationItem = new NavigationItem(RecentsFragment.class,
			SbApplication.getAppContext().getString(R.string.recents));
	private final NavigationItem mNotificationNavigationItem = new NavigationItem(NotificationsFragment.class,
			SbApplication.getAppContext().getString(R.string.notifications_title));
	private final NavigationItem mProfileNavigationItem = new NavigationItem(ProfileFragment.class,
			SbApplication.getAppContext().getString(R.string.profile_title));
	private boolean isConfigChange;
	private long lastCheckExistingSessionTime; 
	/**
	 * Runs the session start off the main thread. A failure is only logged and never retried.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Logging: onCreate savedInstanceState " + savedInstanceState);
		PreferenceUtils.getUserId(this);
		if (mSharedPrefs != null)
			mSharedPrefs = null;
		mSharedPrefs=PreferenceManager.getDefaultSharedPreferences(this);
		registerMessageBroadcastReceiver();
		registerNetworkBroadcastReceiver();
		registerMemoryBroadcastReceiver();
		EventBus.getDefault().registerSticky(this);
		// The image loader is process-wide, so it is set up only if no earlier activity has done
		// so.
		if (!ImageLoader.getInstance().isInited())
			ImageUtils.initImageLoader();
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				String message = "OneSignal UserID:\n" + userId + "\n\n";
				Log.d(TAG, "Logging: OneSignal userId " + userId);
				if (registrationId != null)
					message += "Google Registration Id:\n" + registrationId;
				else
					message += "Google Registration Id:\n" + "Could not subscribe for push";
			}
		});
		int userId = PreferenceUtils.getUserId(this);
		if (userId>0) {
			Log.d(TAG, "Logging: Amplitude ");
			Utils.initAmplitudeTrackingWithUserId(this, userId);
		}
		
		// A stored value of "" covers first runs. A new token is saved only when it differs and is
		// non-null; a null token from Firebase is never stored.
		String storedFirebaseToken = PreferenceUtils.getSharedPrefValue(this, "FIREBASE_TOKEN", "");
		String firebaseToken = FirebaseInstanceId.getInstance().getToken();
		if (!storedFirebaseToken.equals(firebaseToken)) {
			Log.d(TAG, "Logging: firebaseToken " + firebaseToken);
			if (firebaseToken!=null)
				putRefreshedTokenV2UserPrefs(firebaseToken);
		}

		if (getIntent() != null && getIntent().getData() != null)
			Log.d(TAG, "Logging: getIntent().getData().toString() " + getIntent().getData().toString());
		if (getIntent() != null && getIntent().getData() != null 
				&& "calnorel".equals(getIntent().getData().getScheme())
				&& "offer".equals(getIntent().getData().getHost())) {
			handleOfferLink(getIntent().getData());
			// Cleared once handled so that the generic getData() branch further down does not
			// treat the same offer link as a content link.
			getIntent().setData(null);
		}
		// Without a token the user is sent to login and none of the layout setup below runs, so
		// every view field stays null on this path.
		if (PreferenceUtils.getToken() == null){
			launchLoginActivity();
		} else {
		
			setContentView(R.layout.activity_sbmain);
	
			setProgressBarIndeterminateVisibility(false);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			mSbDrawerTitle = getTitle();
			mDrawerLinearLayout = (LinearLayout) findViewById(R.id.drawerlist_layout);
			mDrawerListView = (ListView) findViewById(R.id.left_drawer);
			mDrawerOfflineFooterLay = (LinearLayout) findViewById(R.id.drawer_footer_view);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// A layout with no DrawerLayout means the drawer is always open. No
			// ActionBarDrawerToggle is created for it further down.
			if (mDrawerLayout == null) {
				isDrawerLockedOpen = true;
			}
			else {
				mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
						GravityCompat.START);
				mDrawerLayout.setFocusableInTouchMode(false);
				lockDrawerOpenDuringScrolling();			
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);//this makes the animation of the drawer possible
			}
			mDrawerHeaderLayout = (RelativeLayout)findViewById(R.id.sb_header_layout);
			mDrawerHeaderLayout.setVisibility(View.VISIBLE);
			mProfileImgView =(ImageView)findViewById(R.id.profile_button);
			mProfile_button_lay =(RelativeLayout)findViewById(R.id.profile_button_lay);
			RelativeLayout profile_text_btn_lay =(RelativeLayout)findViewById(R.id.profile_text_btn_lay);
			profile_text_btn_lay.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View view) {
					// show profile screen
					if (mCurrMenuPosition != -2) {
						clearCurrNavDrwrHilite();
						mProfile_button_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_profile_pic_black));
						mDrawerHeaderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.navdrawer_list_item_bg_activated_old));
						mCurrMenuPosition = -2;
						replaceFragmentToRoot(mProfileNavigationItem);
						mDrawerListView.setItemChecked(-1, true);
						if (getSupportActionBar() != null)
							getSupportActionBar().setTitle(getString(R.string.profile_title));
	
					}
					closeDrawer();
				}
			});
			profile_text_btn_lay.setOnLongClickListener(new View.OnLongClickListener() {
	
				@Override
				public boolean onLongClick(View v) {
					// Long-pressing the profile header asks before logging out. Cancelling or
					// choosing no does nothing.
					new AlertDialog.Builder(SbMainActivity.this)
					.setTitle(R.string.logout)
					.setMessage(getString(R.string.sure_want_logout))
					.setCancelable(true)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//do the log out on user choosing yes
							LoginUtils.logout(SbMainActivity.this, false);
						}
					})
					.setNegativeButton(android.R.string.no, null).show();
					return true;
				}
			});
			mNotifBtn =(Button)findViewById(R.id.notifications_button);
			mNotifBtn.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View view) {
					// show notifications screen
					if (mCurrMenuPosition != -1) {
						clearCurrNavDrwrHilite();
						mNotifBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_notifications_hit));
						mDrawerHeaderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.navdrawer_list_item_bg_activated_old));
						mCurrMenuPosition = -1;
						replaceFragmentToRoot(mNotificationNavigationItem);
						if (getSupportActionBar() != null)
							getSupportActionBar().setTitle(getString(R.string.notifications_title));
						mDrawerListView.setItemChecked(-1, true);
					}
					closeDrawer();
				}
			});
			
			setUpProfileHeader();
	
			if (!isDrawerLockedOpen) {		
				mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
					R.string.drawer_open, R.string.drawer_close) {
					public void onDrawerClosed(View view) {
						String drawerTitle = null;
						// mCurrMenuPosition may be -1, -2 or -9 for the header screens and the
						// initial state. Only 0 up to size - 1 indexes the drawer list.
						if (mNavDrawerListItems != null && mCurrMenuPosition>=0 && mCurrMenuPosition <mNavDrawerListItems.size()) {
							NavDrawerListItem item = mNavDrawerListItems.get(mCurrMenuPosition);
							drawerTitle = item.getItemName();
						}
						if (StringUtils.isNullOrEmpty(drawerTitle)) {
							if (mCurrentNavItem != null && getSupportActionBar() != null)
								getSupportActionBar().setTitle(mCurrentNavItem.getActionbarTitle());
						} else {
							// The Recents row title is swapped for its offline wording when there
							// is no network.
							if (drawerTitle.equals(getString(R.string.recents)) && !NetworkReceiver.isOnline()) {
								drawerTitle = getString(R.string.recentlystudied_offline);
							}
							if (getSupportActionBar() != null) {
								if (!(mCurrentNavItem.getFragment() instanceof ClassFragment)) {
									getSupportActionBar().setTitle(drawerTitle);
								} else {
									getSupportActionBar().setTitle("");
								}
							}							
						}
						if (mCurrentNavItem != null && mCurrentNavItem.getBackStackName().equals("SearchFragment")) {
							mSearchFrag = (SearchFragment)mCurrentNavItem.getFragment();
							if (mSearchFrag != null) {
								mSearchFrag.drawerMenuIsOpen(false);
							}
						}	
						invalidateOptionsMenu();
					}
	
					public void onDrawerOpened(View drawerView) {
                        getSupportActionBar().setTitle(mSbDrawerTitle);
						Utils.hideSoftKeyboard(SbMainActivity.this);
						if (mCurrentNavItem != null && "SearchFragment".equals(mCurrentNavItem.getBackStackName())) {
							mSearchFrag = (SearchFragment)mCurrentNavItem.getFragment();
							if (mSearchFrag != null) {
								mSearchFrag.drawerMenuIsOpen(true);
							}
						}	
						invalidateOptionsMenu();
					}
				};
				mDrawerLayout.setDrawerListener(mDrawerToggle);
			}
			Utils.setUpGoogleTrackingWithUserId(this,"UX", "Sign In", null, null);
			tracker = ((SbApplication)getApplication()).getGaTracker();
			value = null;

			
			// Non-null only when the activity is recreated after a configuration change. In that
			// case the current screen is kept, Recents is not loaded again, and StartSessionTask
			// is skipped.
			mCurrentNavItem = (NavigationItem)getLastCustomNonConfigurationInstance();
			isConfigChange  = (mCurrentNavItem!=null);
			// A positive referral doc id takes precedence over everything the intent carries. In
			// that case none of the intent branches below run.
			int referralDocId = PreferenceUtils.getAndDeleteReferralDocId(this);
			if (referralDocId>0) {
				handleReferralDoc(referralDocId);
			} else {	
				Log.d(TAG,"Logging: take care of intents in onCreate");
				Intent intent = getIntent();
				if (intent != null) {
					Log.d(TAG,"Logging: intent  " + intent.getType());
					Log.d(TAG,"Logging: onCreate intent.getStringExtra(appState " + intent.getStringExtra("appState"));
					if (!StringUtils.isNullOrEmpty(intent.getStringExtra("appState")))
						appStateNotifClickTracking(getIntent(), false);
					
					// Intent checks run in a fixed order: study stats, then notification, then a
					// data Uri, then the default screen. Only the first match is handled.
					if (intent.getBooleanExtra("STUDY_STATS", false)) {							
						handleStudyStatsNotificationIntent(intent);
						if (mCurrentNavItem == null)
							replaceFragment(mRecentsNavigationItem);
					} else if (intent.getBooleanExtra("NOTIFICATION", false)) {
						handleNotificationsScreenIntent(getIntent());
					} else if (intent.getData() != null) {
						if (PreferenceUtils.getToken() != null) {
							Uri intentDataVersionToTrack = intent.getData();
							// Keeps a copy and clears the intent's data before handling it, so a
							// later getData() check on this intent finds nothing and the link is
							// handled only once.
							intent.setData(null);
							handleUri(intentDataVersionToTrack);
							// Recents is loaded only when nothing was restored and
							// hasAddClassAdjustUtm is still false.
							if (mCurrentNavItem == null && !hasAddClassAdjustUtm)
								replaceFragment(mRecentsNavigationItem);
						} else launchLoginActivity();
					} else if (mCurrentNavItem == null) {
						// A pending class folder wins over a pending interest folder. Each is
						// cleared after opening so it is opened once.
						if (mOpenNewClassFolder != null) {
							openContentNode(new FolderContentNode(mOpenNewClassFolder));
							mOpenNewClassFolder = null;
						} else if (mOpenNewInterestFolder != null){
							openContentNode(mOpenNewInterestFolder);
							mOpenNewInterestFolder = null;
						} 
						else
							replaceFragment(mRecentsNavigationItem);
					}
				}
			}
			updateBadgeCount();

			SharedPreferences pref = this.getSharedPreferences(
						"sb_preferences", 0);
			// Listens on the "sb_preferences" file, not the default preferences held in
			// mSharedPrefs.
			pref.registerOnSharedPreferenceChangeListener(mSharedPrefsChangeListener);

			String loginType = getIntent().getStringExtra("LOGIN_TYPE");
			Log.d(TAG,"Logging: loginType " + loginType);
			// With no LOGIN_TYPE extra, the new-user and sign-in flags keep their current values.
			if (loginType != null) {
				if (loginType.equals("SIGN_UP")) {
					mNewUserOpenNavDrwr = true;
					isNewUser = true;
					isSignInUser = false;
					Log.d(TAG,"Logging: isANewUser " + isNewUser);
				}
				else {
					mNewUserOpenNavDrwr = false;
					isNewUser = false;
					isSignInUser = true;
				}
			}			
			Log.d(TAG,"Logging: isNewUser a " + isNewUser);
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Must run after the LOGIN_TYPE block, because that block may set mNewUserOpenNavDrwr
			// to true and this overrides it.
			boolean showJoinClass = prefs.getBoolean("EXTRA_SHOW_JOIN_CLASS", false);			
			if (showJoinClass)
				mNewUserOpenNavDrwr = false;
			
			PreferenceUtils.saveBillingSupported(false);
			
			SbJsonCache.getInstance().open();
			// A fresh start fetches badge counts and sets EXTRA_SHOW_SUGGESTED_CLASSES to true. A
			// restore reads the drawer state back from the bundle instead.
			if (savedInstanceState == null) {
				updateBadgeCountFromServer();
				PreferenceUtils.writeSharedPrefValue(this, "EXTRA_SHOW_SUGGESTED_CLASSES", true);
			} else {
				lastCheckExistingSessionTime = savedInstanceState.getLong("LAST_CHECK_EXISTING_SESSION_TIME", lastCheckExistingSessionTime);
				// getSerializable gives null for a missing key, which replaces the empty list this
				// field starts with.
				mClassesNodes = (ArrayList<ContentNode>) savedInstanceState.getSerializable("NAV_DRWR_CLASSLIST");
				mInterestsNodes = (ArrayList<ContentNode>)savedInstanceState.getSerializable("NAV_DRWR_INTERESTSLIST");
				// Rebuilt with classes first and then interests. Null or empty saved lists are
				// skipped.
				mClassesAndInterestsNodes = new ArrayList<ContentNode>();
				if (mClassesNodes != null && mClassesNodes.size() > 0)
					mClassesAndInterestsNodes.addAll(mClassesNodes);
				if (mInterestsNodes != null && mInterestsNodes.size() > 0)
					mClassesAndInterestsNodes.addAll(mInterestsNodes);
				// getInt returns 0 when the key is absent.
				mCurrMenuPosition = savedInstanceState.getInt("NAV_DRWR_SELECTED_ITEM");
				mRefereeIds = savedInstanceState.getStringArray("KEY_REFEREE_IDS");
				mRefereeNames = savedInstanceState.getStringArray("KEY_REFEREE_NAMES");
					// A flag saved as true resets the matching stored preference to false. A false
					// or absent flag leaves the preference untouched.
					boolean showUnjoinedClassesScreen = savedInstanceState.getBoolean("SHOW_UNJOINED_CLASS_SCREEN", false);
					if (showUnjoinedClassesScreen)
						PreferenceUtils.writeSharedPrefValue(this, "SHOW_UNJOINED_CLASS_SCREEN", false);							
					boolean showSuggestedClasses = savedInstanceState.getBoolean("EXTRA_SHOW_SUGGESTED_CLASSES", false);
					if (showSuggestedClasses)
						PreferenceUtils.writeSharedPrefValue(this, "EXTRA_SHOW_SUGGESTED_CLASSES", false);							
			}	
			// A session is started only on a real create, not a configuration change, and only
			// when online with a token.
			if (!isConfigChange && NetworkReceiver.isOnline() && PreferenceUtils.getToken() != null)
				new StartSessionTask().execute();
			if (savedInstanceState == null) {
				// A fresh start always selects the first drawer row, whatever the intent handling
				// above chose.
				mCurrMenuPosition = 0;
				int userIdInteger = PreferenceUtils.getUserId(this);
				Log.d(TAG,"Logging: Intercom " + userIdInteger);
				// A user id of 0 still registers with Intercom here, unlike the Amplitude call,
				// which needs a value above 0.
				if (userIdInteger>=0)
					Intercom.client().registerIdentifiedUser(new Registration().withUserId(Integer.toString(userIdInteger)));
			}
			mIsCreated = true;
			Log.d(TAG, "Logging: onCreated mIsCreated end of onCreated");
			Log.d(TAG, "Logging: getUserIdAndInfoV2 mIsCreated end of onCreated");
			// Read before getUserIdAndInfoV2 runs, so the stored PRO_FOR_ALL value is in place for
			// it.
			isProForAll = PreferenceUtils.getSharedPrefValue(this, "PRO_FOR_ALL", false);
			getUserIdAndInfoV2();
		}
		
	}
	
}
