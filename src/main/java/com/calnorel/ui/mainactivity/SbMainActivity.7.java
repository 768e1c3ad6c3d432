package com.calnorel.ui.mainactivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.quantcast.measurement.service.QuantcastClient;
import com.sb.data.client.ContentNode;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.TextBookV2;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.db.SbJsonCache;
import com.calnorel.events.PermissionsChangeEvent;
import com.calnorel.events.ReminderCanceledEvent;
import com.calnorel.events.StudyStartEvent;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.ui.classes.ClassSearchActivity;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.navdrawer.NavDrawerAdapter;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.referral.InviteFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import de.greenrobot.event.EventBus;
import java.util.List;

public class SbMainActivity
    extends AppCompatActivity
    implements FragmentManager.OnBackStackChangedListener,
  AcceptProDialogFragment.Callbacks,
  ISbSlidingMenuActivity,
  ISbTrackingActivity,
  INetworkStateListener,
  StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
  LoginOnboardSchoolsFrag.Callbacks,
  ProPricingFragment.Callbacks, DeckCreateFragment.Callbacks,
  RecentsFragment.Callbacks, ClassJoinFragment.Callbacks,  LoginOnboardInterestsFrag.Callbacks,
  LoginOnboardClassesFrag.Callbacks,
  LoginOnboardClassesSuggestFrag.Callbacks
{

  private static final String TAG;

  private boolean isDrawerLockedOpen = false;

  private LinearLayout mDrawerLinearLayout;
  private DrawerLayout mDrawerLayout;

  private RelativeLayout mProfile_button_lay;
  private RelativeLayout mDrawerHeaderLayout;
  private Button mNotifBtn;
  private ImageView mAddClassIconImgView;

  private ListView mDrawerListView;

  private List<NavigationItem> mNavDrawerFragsList;

  /**
   * This stays -1 until the combined add-class and add-interest row is known.
   */
  private int mAddClassAndInterestsPos = -1;

  private NavDrawerAdapter mNavDrwrAdapter;

  private boolean mNewUserOpenNavDrwr = false;

  private NavigationItem mCurrentNavItem;
  private boolean mSkipSchoolNetworkInBundle = false;

  /**
   * -9 matches none of the branches in clearCurrNavDrwrHilite, so until a position is chosen,
   * nothing in the adapter is un-highlighted.
   */
  private int mCurrMenuPosition = -9;

  private boolean mAllowOfflineSync = true;

  private boolean isProForAll = false;

  private IabHelper mIabHelper;
  private boolean mIsInForegroundMode;
  private LocalBroadcastManager mLbManager;
  private ProPricingFragment mUpgradeFragment;
  private boolean syncServiceForOfflineBound;
  private boolean mIsCreated = false;
  private boolean mIsResumed = false;
  private boolean mIsNewOrEditedDeck = false;
  private boolean allowInterstitial = true;
  private boolean isActivityResult;

  private final NavigationItem mSearchNavigationItem = new NavigationItem(SearchFragment.class,
      SbApplication.getAppContext().getString(R.string.search_title));
  private final NavigationItem mInviteNavigationItem = new NavigationItem(InviteFragment.class,
      SbApplication.getAppContext().getString(R.string.invitefriends));
  private final NavigationItem mUpgradeNavigationItem = new NavigationItem(ProPricingFragment.class,
      SbApplication.getAppContext().getString(R.string.upgrade));
  private final NavigationItem mDeckCreateNavigationItem = new NavigationItem(DeckCreateFragment.class,
      SbApplication.getAppContext().getString(R.string.makecards));
  private NavigationItem mAddInterestNavigationItem = new NavigationItem(LoginOnboardInterestsFrag.class,
      SbApplication.getAppContext().getString(R.string.add_interest));
  private NavigationItem mAddClassNavigationItem = new NavigationItem(LoginOnboardSchoolsFrag.class,
      SbApplication.getAppContext().getString(R.string.add_class));

  private String mOnboardInterestsFragName = mAddInterestNavigationItem.getBackStackName();
  private String mOnboardStudentTeacherFragName = mAddClassNavigationItem.getBackStackName();
  private String mDeckCreateFragName = mDeckCreateNavigationItem.getBackStackName();

  @Override
  public void replaceFragmentToRoot(NavigationItem navItem) {

    // onboarding and deck creation screens are locked to portrait
    if (navItem.getBackStackName().equals(mOnboardInterestsFragName) ||
        navItem.getBackStackName().equals(mOnboardStudentTeacherFragName) ||
        navItem.getBackStackName().equals(mDeckCreateFragName)) {
      lockToPortrait(true);
    } else {
      lockToPortrait(false);
    }
    // We want to remove all existing ones on the stack so when they back button
    // from the top level, they are back to the main fragment not the previous one
    int backstackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

    // Each pop runs immediately, so by the time replaceFragment is called below, the stack is
    // already empty. An IllegalStateException from a pop is only logged, and the new root fragment
    // is still put in place.
    for (int i = backstackEntryCount; i > 0; i--) {
      try {
        // Use popBackStackImmediate() vs. popBackStack() since popBackStack() is async and if you
        // call replace() immediately after popBackStack(), the call to replace() is ignored
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      } catch (IllegalStateException e) {
        Log.e(TAG, "popBackStackImmediate IllegalStateException", e);
      }
    }

    replaceFragment(navItem, false);
  }

  @Override
  public void replaceFragment(NavigationItem navItem) {
    replaceFragment(navItem, true);
  }

  private void replaceFragment(NavigationItem navItem, boolean allowStackAdd) {
    // This compares references, not equals, so only the very same NavigationItem instance is
    // skipped. Callers that reuse a shared item must clear mCurrentNavItem first, or the call does
    // nothing.
    if (mCurrentNavItem == navItem) {
      Log.d(TAG, "no need to replace current navItem");
      return;
    }

    // This is the same portrait rule as in replaceFragmentToRoot, repeated because replaceFragment
    // is also called directly.
    if (navItem.getBackStackName().equals(mOnboardInterestsFragName) ||
        navItem.getBackStackName().equals(mOnboardStudentTeacherFragName) ||
        navItem.getBackStackName().equals(mDeckCreateFragName)) {
      lockToPortrait(true);
    } else {
      lockToPortrait(false);
    }

    trackPageView(navItem.getFragment().getClass().getCanonicalName());

    navItem.resetFragment();

    mCurrentNavItem = navItem;

    Fragment fragment = navItem.getFragment();
    Bundle args = navItem.getBundle();
    if (args != null) {
      fragment.setArguments(args);
    }

    // Insert the fragment by replacing any existing fragment
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    fragmentTransaction.replace(R.id.content_fragment, fragment, navItem.getBackStackName());

    // Root replacements pass allowStackAdd false, so a root screen is never added to the back
    // stack, and Back from it leaves the activity instead of returning to the previous screen.
    if (navItem.isAddToBackStack() && allowStackAdd) {
      fragmentTransaction.addToBackStack(navItem.getBackStackName());
    }

    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    boolean activityIsRunning = true;
    // Activity.isDestroyed() exists only from JELLY_BEAN_MR1 (API 17), so older versions can check
    // only isFinishing().
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
      activityIsRunning = (!isDestroyed() && !isFinishing());
    } else {
      activityIsRunning = !isFinishing();
    }
    //commit fragment unless activity is finishing
    if (activityIsRunning) {
      // the deck page shown after a new or edited deck may be committed after the state was saved
      if(mIsNewOrEditedDeck && navItem.getBackStackName().equals("DeckPageFragment")) {
        fragmentTransaction.commitAllowingStateLoss();
      }
      else
        fragmentTransaction.commit();
    }
    // The flag is reset after every replace, even when nothing was committed, so allowing state
    // loss applies only to the first replace after a deck was created or edited.
    mIsNewOrEditedDeck = false;
  }

  /**
   * Opens the nav drawer unless it is locked open or already open.
   */
  @Override
  public void openNavDrawerFromHelper(Bundle args) {
    if (!isDrawerLockedOpen && !mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
      mDrawerLayout.openDrawer(mDrawerLinearLayout);
    }
  }

  @Override
  public void blockNavDrawerFromHelper(Bundle args) {
    // When the drawer is closed and not locked open, this only clears the new-user open flag. The
    // drawer itself is not opened.
    if (!isDrawerLockedOpen && !mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
      Log.d(TAG, "Logging: blockNavDrawerFromHelper mNewUserOpenNavDrwr " + mNewUserOpenNavDrwr);
      mNewUserOpenNavDrwr = false;
    }
  }

  @Override
  public void openMenuCreateDeck(Bundle args) {
    SelectNavDrwrItem(mNavDrawerFragsList.indexOf(mDeckCreateNavigationItem));
  }

  @Override
  public void createDeck(Bundle args) {

    NavigationItem navItem = new NavigationItem(
        DeckCreateFragment.class, getString(R.string.makecards));
    navItem.setBundle(args);
    navItem.setBackStackName("DeckCreateFragment");
    navItem.setAddToBackStack(true);
    replaceFragment(navItem);
  }

  @Override
  public void editDeck(Bundle args) {

    NavigationItem navItem = new NavigationItem(
        DeckEditFragment.class, getString(R.string.makecards));
    navItem.setBundle(args);
    navItem.setBackStackName("DeckCreateFragment");
    navItem.setAddToBackStack(true);
    replaceFragment(navItem);
  }

  @Override
  public void showUpgradeActivity() {
    // pass in source of upgrade screen as parameter
    Intent intent = new Intent(this, ProPricingActivity.class);
    intent.putExtra("SOURCE_TYPE", SourceType.sliding_menu.name());
    startActivity(intent);
  }

  @Override
  public void showUpgradeFragment() {
    // When everyone has Pro, the upgrade screen is never selected from here.
    if (!isProForAll) {
      if (mNavDrawerFragsList != null && mUpgradeNavigationItem != null) {
        // indexOf gives -1 when the item is not in the list, and that value is passed on
        // unchanged.
        SelectNavDrwrItem(mNavDrawerFragsList.indexOf(mUpgradeNavigationItem));
      }
    }
  }

  @Override
  public void showSearchFragment() {
    if (mNavDrawerFragsList != null && mSearchNavigationItem != null) {
      SelectNavDrwrItem(mNavDrawerFragsList.indexOf(mSearchNavigationItem));
    }
  }

  @Override
  public void showInviteFragment() {
    if (mNavDrawerFragsList != null && mInviteNavigationItem != null) {
      SelectNavDrwrItem(mNavDrawerFragsList.indexOf(mInviteNavigationItem));
    }
  }

  @Override
  public void showAddClassFragment() {
    navDrawerAddClass();
  }

  @Override
  public void showAddInterestFragment() {
    navDrawerAddInterest();
  }

  @Override
  public void showAddClassFragmentNoRoot() {
    mAddClassNavigationItem.setAddToBackStack(true);
    Bundle bundle = new Bundle();
    List<NetworkNode> schoolNetworkNodes = UserUtils.getUserNetworks();
    // Only the first of the user's networks is passed as the school. ARG_IS_ONBOARDING is false
    // either way.
    if (schoolNetworkNodes != null && schoolNetworkNodes.size() > 0) {
      bundle.putBoolean("ARG_IS_ONBOARDING", false);
      bundle.putSerializable("SCHOOL_NETWORK_NODE",
          schoolNetworkNodes.get(0));
      mAddClassNavigationItem.setBundle(bundle);
    } else {
      bundle.putBoolean("ARG_IS_ONBOARDING", false);
      mAddClassNavigationItem.setBundle(bundle);
    }
    // The shared add-class item may already be current, so this is cleared to keep replaceFragment
    // from skipping it.
    mCurrentNavItem = null;
    getSupportActionBar().setTitle(getString(R.string.add_class));
    replaceFragment(mAddClassNavigationItem);
  }

  @Override
  public void showAddInterestFragmentNoRoot() {
    mAddInterestNavigationItem.setAddToBackStack(true);
    // clear the current item so replaceFragment doesn't skip this one
    mCurrentNavItem = null;
    getSupportActionBar().setTitle(getString(R.string.add_interest));

    replaceFragment(mAddInterestNavigationItem);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "Logging: onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    Log.logIntentWithExtras(TAG, data, "onActivityResult");

    super.onActivityResult(requestCode, resultCode, data);
    // Any result that comes back clears allowInterstitial before it is handled.
    allowInterstitial = false;

    // deck making result
    if (requestCode == 1004) {
      // 7 is a new deck, 9 an edited deck, 8 a failed new deck, and 10 a failed edit. Other codes
      // are ignored.
      if (resultCode == 7) {
        String documentId = data.getStringExtra("DOCUMENT_ID");
        String folderID = data.getStringExtra("FOLDER_ID");
        onNewDeck(documentId, folderID);
      } else if (resultCode == 9) {
        String documentId = data.getStringExtra("DOCUMENT_ID");
        onEditDeck(documentId);
      } else if (resultCode == 8) {
        onNewDeckFailed();
      } else if (resultCode == 10) {
        onEditDeckFailed();
      }
    }

    // chosen textbook
    if (requestCode == 732 && data != null) {
      TextBookV2 textbookChoice = data.getParcelableExtra("TEXTBOOK_CHOICE");
      TextbookFragment textbookFragment = TextbookFragment.newInstance(textbookChoice,"","");

      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      // This bypasses replaceFragment, so mCurrentNavItem, page tracking and the portrait lock are
      // not updated, and the fragment gets no tag.
      fragmentTransaction.replace(R.id.content_fragment, textbookFragment);
      fragmentTransaction.addToBackStack("TextbookFragment");
      fragmentTransaction.commit();

    }


    // upgrade purchase result is forwarded to the pricing fragment
    if (requestCode == 10003) {
      Log.d(TAG, "send ProPricingFragment.onActivityResult");
      if (mUpgradeFragment != null) {
        mUpgradeFragment.onActivityResult(requestCode, resultCode, data);
      }
    }

    if (requestCode == 731 && resultCode == RESULT_OK) {
      SbActivityHelper.getInstance().showAddClassFragmentNoRoot(this);
    }

    // school request result is shown in DoneNowContinueActivity
    if ((resultCode == 16 || resultCode == 12) && data != null && data.getExtras() != null) {
      DoneNowContinueActivity.ActionType requestType =
          (DoneNowContinueActivity.ActionType) data.getExtras().getSerializable("SCHOOL_REQUEST_RESULT");

      Intent intent = new Intent();
      intent.putExtra("SCHOOL_REQUEST_RESULT", requestType);
      intent.setClass(this, DoneNowContinueActivity.class);
      startActivityForResult(intent, 11);
    }


    // forwards the returned school network to ClassSearchActivity
    if (resultCode == 11 && data != null && data.getExtras() != null) {
      Intent intent = new Intent(this, ClassSearchActivity.class);
      NetworkNode node = (NetworkNode) data.getSerializableExtra("SCHOOL_NETWORK_NODE");

      intent.putExtra("EXTRA_NETWORK_ID", node.getKey().getId());
      intent.putExtra("EXTRA_IS_HIGH_SCHOOL", node.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL);
      intent.putExtra("EXTRA_NETWORK_NAME", node.getName());
      startActivity(intent);
    }

    // This is set only after all the branches above have run.
    isActivityResult = true;
  }


  // negative positions: -4/-3 add class and interest entries, -2 profile header, -1 notifications
  private void setCurrNavDrwrHilite(int navDrwrPos) {
    // highlight the drawr with content or nav drawer header
    if (navDrwrPos == -4) {
      // The add-class and add-interest entries share the adapter row mAddClassAndInterestsPos, and
      // the second argument picks the icon within that row: 1 for -4, 0 for -3, and -1 for an
      // ordinary row.
      mNavDrwrAdapter.selectedHilightIcon(mAddClassAndInterestsPos, 1);
    } else if (navDrwrPos == -3) {
      mNavDrwrAdapter.selectedHilightIcon(mAddClassAndInterestsPos, 0);
    } else if (navDrwrPos == -2) {
      mProfile_button_lay.setBackgroundDrawable(
          getResources().getDrawable(R.drawable.border_profile_pic_black));
      mDrawerHeaderLayout.setBackgroundDrawable(
          getResources().getDrawable(R.drawable.navdrawer_list_item_bg_activated_old));
    } else if (navDrwrPos == -1) {
      mNotifBtn.setBackgroundDrawable(
          getResources().getDrawable(R.drawable.ic_notifications_hit));
      mDrawerHeaderLayout.setBackgroundDrawable(
          getResources().getDrawable(R.drawable.navdrawer_list_item_bg_activated_old));
    } else {
      mNavDrwrAdapter.selectedHilightIcon(navDrwrPos, -1);
    }

  }

  /**
   * The header, notification and add icon are always reset. Adapter rows are cleared only for -3,
   * -4 or a non-negative mCurrMenuPosition.
   */
  private void clearCurrNavDrwrHilite() {

    // clear the drawer with header content
    mProfile_button_lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_profile_pic));
    mDrawerHeaderLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.navdrawer_list_item_bg_normal));
    mNotifBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_notifications));

    if (mAddClassIconImgView != null) {
      mAddClassIconImgView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add_symbol));
    }
    // clear the nav drwr selected item
    if (mCurrMenuPosition == -3) {
      mNavDrwrAdapter.unHilightIcon(mAddClassAndInterestsPos, 0);
    } else if (mCurrMenuPosition == -4) {
      mNavDrwrAdapter.unHilightIcon(mAddClassAndInterestsPos, 1);
    } else if (mCurrMenuPosition >= 0 && mNavDrwrAdapter != null) {
      mNavDrwrAdapter.unHilightIcon(mCurrMenuPosition, -1);
      mDrawerListView.setItemChecked(mDrawerListView.getCheckedItemPosition(), false);
    }
  }

  /**
   * Source types 3 (class), 4 (interest), 14 (add class) and 15 (add interest) are handled. Any
   * other value, or a null contentNode for 3 or 4, gives null.
   */
  private NavigationItem getNavigationItem(int sourceType, String title, FolderDisplay folder,
                                           FamilyDisplay familyDisplay, ContentNode contentNode) {
    NavigationItem navItem = null;
    switch (sourceType) {
      // class
      case 3: {
        if (contentNode != null) {

          navItem = new NavigationItem(ClassFragment.class, "");
          Bundle bundle = new Bundle();
          bundle.putString("CLASS_NAME", contentNode.getName());
          bundle.putString("CLASS_ID", "" + contentNode.getKey().toString());
          bundle.putString("GROUP_ID", contentNode.getGroupKey().toString());

          if (contentNode instanceof FolderDisplay) {
            FolderKey folderId = ((FolderDisplay) contentNode).getFolderKey();
            // FOLDER_ID is added only for a FolderDisplay whose folder key is not null.
            if (!EntityKey.isNull(folderId)) {
              bundle.putString("FOLDER_ID", folderId.toString());
            }
          }

          // This is true only when the size is non-null and greater than zero.
          boolean exist = contentNode.getSize() != null && contentNode.getSize() > 0;
          bundle.putBoolean("MY_MATERIALS_EXIST", exist);
          navItem.setAddToBackStack(false);
          navItem.setBundle(bundle);
        } else {
          return null;
        }
      }
      break;
      // interest
      case 4: {
        if (contentNode != null) {
          navItem = new NavigationItem(InterestFragment.class, contentNode.getName());
          Bundle bundle = new Bundle();
          bundle.putString("FOLDER_NAME", contentNode.getName());
          bundle.putString("FOLDER_ID", contentNode.getKey().toString());
          boolean exist = contentNode.getSize() != null && contentNode.getSize() > 0;
          bundle.putBoolean("MY_MATERIALS_EXIST", exist);
          navItem.setAddToBackStack(false);
          navItem.setBundle(bundle);
        } else {
          return null;
        }
      }
      break;
      // add class
      case 14: {
        Bundle bundle = new Bundle();
        // The shared add-class item is reused, and its bundle and back-stack flag are overwritten
        // here. showAddClassFragmentNoRoot sets the flag back to true before using the item.
        navItem = mAddClassNavigationItem;

        List<NetworkNode> schoolNetworkNodes = UserUtils.getUserNetworks();
        if (!mSkipSchoolNetworkInBundle && schoolNetworkNodes != null && schoolNetworkNodes.size() > 0) {
          bundle.putSerializable("SCHOOL_NETWORK_NODE", schoolNetworkNodes.get(0));
          mSkipSchoolNetworkInBundle = false;
        }
        // The family and cancel flag come from the intent that launched this activity. The family
        // is null when that extra is absent.
        bundle.putSerializable("ARG_FAMILY", getIntent().getSerializableExtra("EXTRA_FAMILY_DISPLAY"));
        bundle.putBoolean("ARG_CANCEL_ON_GROUP_CANCELED", getIntent().getBooleanExtra("EXTRA_CANCEL_ON_GROUP_CANCELED", false));
        navItem.setAddToBackStack(false);
        navItem.setBundle(bundle);
        return navItem;
      }
      // add interest
      case 15: {
        Bundle bundle = new Bundle();
        navItem = mAddInterestNavigationItem;
        familyDisplay = (FamilyDisplay) getIntent().getSerializableExtra("EXTRA_FAMILY_DISPLAY");
        bundle.putSerializable("ARG_FAMILY", familyDisplay);
        bundle.putBoolean("ARG_CANCEL_ON_GROUP_CANCELED", getIntent().getBooleanExtra("EXTRA_CANCEL_ON_GROUP_CANCELED", false));
        navItem.setAddToBackStack(false);
        navItem.setBundle(bundle);
        return navItem;
      }

    }
    return navItem;
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The current item, which may be null, is kept across a configuration change.
    return mCurrentNavItem;
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "Logging: onPause ");
    mIsInForegroundMode = false;
    Adjust.onPause();
    mIsResumed = false;
    NetworkReceiver.removeNetworkStateListener(this);
    // Unregistration is gated on the same mAllowOfflineSync flag as the offline sync receiver.
    if (mAllowOfflineSync) {
      mLbManager = LocalBroadcastManager.getInstance(this);
      mLbManager.unregisterReceiver(mSyncForOfflineReceiver);
    }
    // Loader 27 is destroyed on every pause, not only at teardown.
    getLoaderManager().destroyLoader(27);
  }

  @Override
  protected void onStop() {
    super.onStop();

    QuantcastClient.activityStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The service is unbound only while the bound flag is set, and the flag is then cleared so a
    // second unbind cannot happen.
    if (syncServiceForOfflineBound) {
      if (syncServiceForOfflineConnection != null) {
        unbindService(syncServiceForOfflineConnection);
      }
      syncServiceForOfflineBound = false;
    }
    // isFinishing() is false when the activity is being recreated, such as after rotation, so the
    // JSON cache is sized and closed only when the activity is really going away.
    if (this.isFinishing()) {
      SbJsonCache.getInstance().updateSize();
      SbJsonCache.getInstance().close();
    }
    if (mIabHelper != null) {
      mIabHelper.dispose();
    }
    mIabHelper = null;
    getSharedPreferences("sb_preferences", MODE_PRIVATE)
        .unregisterOnSharedPreferenceChangeListener(mSharedPrefsChangeListener);

    // This must come after the event handlers are no longer wanted, since EventBus would otherwise
    // keep delivering to a destroyed activity.
    EventBus.getDefault().unregister(this);

    unregisterMessageBroadcastReceiver();
    unregisterNetworkBroadcastReceiver();
    unregisterMemoryBroadcastReceiver();
    mIsCreated = false;
  }

  /**
   * EventBus finds onEvent methods by reflection, which is why the unused warning is suppressed.
   */
  @SuppressWarnings("unused")
  public void onEvent(PermissionsChangeEvent event) {
    // finish when permissions change
    finish();
  }


  /**
   * With EventBus, onEventBackgroundThread runs off the main thread, so updateBadgeCountFromServer
   * is not called on the UI thread here.
   */
  @SuppressWarnings("unused")
  public void onEventBackgroundThread(StudyStartEvent event) {
    updateBadgeCountFromServer();
  }

  @SuppressWarnings("unused")
  public void onEventBackgroundThread(ReminderCanceledEvent event) {
    updateBadgeCountFromServer();
  }


}
