package com.calnorel.ui.mainactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.service.sync.MemBroadcastReceiver;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.archive.ArchiveFragment;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.classes.MoneyBackInterstitialActivity;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.navdrawer.NavDrawerAdapter;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.referral.InviteFragment;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.ui.upgrade.KillSwitchActivity;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SbMainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, AcceptProDialogFragment.Callbacks,
		ISbSlidingMenuActivity, ISbTrackingActivity, INetworkStateListener, StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
        LoginOnboardSchoolsFrag.Callbacks,ProPricingFragment.Callbacks,DeckCreateFragment.Callbacks,RecentsFragment.Callbacks,
        ClassJoinFragment.Callbacks, LoginOnboardInterestsFrag.Callbacks, LoginOnboardClassesFrag.Callbacks,LoginOnboardClassesSuggestFrag.Callbacks {
    private static final String TAG;
    private ProPricingFragment mUpgradeFragment;

    private int mAddClassAndInterestsPos=-1;

    private int mNewClassInterestPos=-1;
    private boolean mNewUserOpenNavDrwr=false;
    private int mDeckCreateNavListPos=-1;
    private int mCurrMenuPosition=-9;
    private boolean mAllowOfflineSync =true;
    private boolean showKillSwitch=false;
    private boolean showRefund=false;
    private boolean isProForAll=false;
    private boolean shouldOpenDrawer=false;
    private boolean mIsNewOrEditedDeck=false;
    private boolean isOpeningDoc=false;

    private boolean isNewUser;

    private boolean allowInterstitial=true;

    private SharedPreferences mSharedPrefs;

    private int deepLinkPathResourceInt;
    private int deepLinkDocId;
    private boolean isConfigChange;
    private ArrayList<ContentNode> mClassesAndInterestsNodes;
    private ArrayList<ContentNode> mClassesNodes =new ArrayList<>();
    private ArrayList<ContentNode> mInterestsNodes;
    private ListView mDrawerListView;

    private NavDrawerAdapter mNavDrwrAdapter;

    private NavigationItem mCurrentNavItem;

    private FolderDisplay mOpenNewClassFolder;
    private FolderContentNode mOpenNewInterestFolder;

    /**
     * Index i here and index i in mNavDrawerListItems describe the same drawer row, so every add
     * to one list must be paired with an add to the other. Rows with no screen (separators,
     * section labels) get a null entry to keep the two lists aligned.
     */
    private List<NavigationItem> mNavDrawerFragsList;// this needs to correspond to mNavDrawerListItems, so will be ordered the same
    private List<NavDrawerListItem> mNavDrawerListItems;
    private LinearLayout mDrawerOfflineFooterLay;

    private final NavigationItem mRecentsNavigationItem = new NavigationItem(RecentsFragment.class, SbApplication.getAppContext()
            .getString(R.string.recents));
    private final NavigationItem mSearchNavigationItem = new NavigationItem(SearchFragment.class, SbApplication.getAppContext()
            .getString(R.string.search_title));
    private final NavigationItem mInviteNavigationItem = new NavigationItem(InviteFragment.class, SbApplication.getAppContext()
            .getString(R.string.invitefriends));
    private final NavigationItem mUpgradeNavigationItem = new NavigationItem(ProPricingFragment.class, SbApplication.getAppContext()
            .getString(R.string.upgrade));
    private final NavigationItem mDraftsNavigationItem = new NavigationItem(DraftsFragment.class, SbApplication.getAppContext()
            .getString(R.string.drafts));
    private final NavigationItem mUnfiledNavigationItem = new NavigationItem(UnfiledFragment.class, SbApplication.getAppContext()
            .getString(R.string.unfiled));
    private final NavigationItem mArchivedNavigationItem = new NavigationItem(ArchiveFragment.class, SbApplication.getAppContext()
            .getString(R.string.archive));
    private final NavigationItem mDeckCreateNavigationItem = new NavigationItem(DeckCreateFragment.class, SbApplication.getAppContext()
            .getString(R.string.makecards));


    /**
     * Rows whose highlight image ID is negative are section labels or separators and do nothing
     * when tapped. Every other row is selected by its list position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // nav bar items with a "hilite" image ID of -1 are parent/section
            // labels
            if (mNavDrawerListItems.get(position).getImgHiliteResID() >= 0)
            {
                SelectNavDrwrItem(position);
            }
        }
    }

    /**
     * Rebuilds both drawer lists from scratch. Online, the full menu is built. Offline, only the
     * offline backpack header and the class and interest folders are shown, or nothing at all when
     * offline sync is off or memory is low. The positions recorded while adding rows are only
     * valid until the next rebuild.
     */
    private void setUpNavDrawerListItemsAll(List<ContentNode> contentNodes, boolean hasArchivedNode) {
        Log.d(TAG, "Logging: setUpNavDrawerListItemsAll isProForAll " + isProForAll);
        mNavDrawerListItems = new ArrayList<NavDrawerListItem>();
        mNavDrawerFragsList = new ArrayList<NavigationItem>();// this needs to
        // correspond to
        // mNavDrawerListItems,
        // so will be
        // ordered the same
        if (contentNodes!=null&&contentNodes.size()>0){
            // Only nodes with a group key contribute an ID. If none have one, nothing is written,
            // so the previously stored set stays in place.
            Set<String> classIDAndName = new HashSet<String>();
            for (ContentNode node:contentNodes){
                if (node.getGroupKey()!=null){
                    classIDAndName.add(Integer.toString(node.getGroupKey().getId()));
                }

            }
            if (classIDAndName.size()>0){
                PreferenceUtils.writeSharedPrefValue(this,"GROUP_ID_SET_OF",classIDAndName);
            }
        }


        mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.recents), R.drawable.icon_reminders,
                R.drawable.icon_reminders));
        mNavDrawerFragsList.add(mRecentsNavigationItem);

        if (NetworkReceiver.isOnline()) {
            mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.search_title), R.drawable.icon_search,
                    R.drawable.icon_search));
            mNavDrawerFragsList.add(mSearchNavigationItem);
            // Taken before the add, so it is the index of the make-cards row. With Recents at 0
            // and Search at 1, this is 2.
            mDeckCreateNavListPos = mNavDrawerListItems.size();
            mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.makecards), R.drawable.icon_make_cards,
                    R.drawable.icon_make_cards));
            mNavDrawerFragsList.add(mDeckCreateNavigationItem);
            mNavDrawerListItems.add(NavDrawerListItem.SEPARATOR);
            mNavDrawerFragsList.add(null);
            mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.backpack)));
            mNavDrawerFragsList.add(null);
            int drafts = PreferenceUtils.getDraftsCount();
            if (drafts>0){
                String draftText=getString(R.string.drafts)+" ("+drafts+")";
                mNavDrawerListItems.add(new NavDrawerListItem(draftText, R.drawable.icon_edit,
                        R.drawable.icon_edit));
                mNavDrawerFragsList.add(mDraftsNavigationItem);
            }
            navDrwrClassesInterestsAdd(contentNodes);

            if (PreferenceUtils.getUnfiledCount() > 0) {
                mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.unfiled), R.drawable.icon_folder,
                        R.drawable.icon_folder));
                mNavDrawerFragsList.add(mUnfiledNavigationItem);
            }
            // Index of the combined add class/interest row, read later when that row has to be
            // shown as checked.
            mAddClassAndInterestsPos = mNavDrawerListItems.size();
            mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.classstr), R.drawable.icon_add_symbol,
                    getString(R.string.interest), R.drawable.icon_add_symbol));
            mNavDrawerFragsList.add(null);
            if (hasArchivedNode) {
                mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.archive), R.drawable.icon_archive,
                        R.drawable.icon_archive));
                mNavDrawerFragsList.add(mArchivedNavigationItem);
            }
            mNavDrawerListItems.add(NavDrawerListItem.SEPARATOR);
            mNavDrawerFragsList.add(null);
            mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.invitefriends), R.drawable.icon_classmates,
                    R.drawable.icon_classmates));

            mNavDrawerFragsList.add(mInviteNavigationItem);
            if (!isProForAll) {
                mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.upgrade), R.drawable.icon_upgrade,
                        R.drawable.icon_upgrade));
                mNavDrawerFragsList.add(mUpgradeNavigationItem);
            }
            mDrawerOfflineFooterLay.setVisibility(View.GONE);
        } else {
            // With sync disabled or memory low, no rows are added here and the selection falls
            // back to position 0.
            if (!mAllowOfflineSync || MemBroadcastReceiver.isMemoryLow()) {
                mCurrMenuPosition = 0;
            } else {
                mNavDrawerListItems.add(new NavDrawerListItem(getString(R.string.backpack_offline)));
                mNavDrawerFragsList.add(null); // no corresponding fragment
                Log.d(TAG,"Logging: setUpNavDrawerListItemsAll navDrwrClassesInterestsAdd");
                navDrwrClassesInterestsAdd(contentNodes);

                mDrawerOfflineFooterLay.setVisibility(View.VISIBLE);
            }
        }

        mNavDrwrAdapter = new NavDrawerAdapter(this, R.layout.navdrawer_custom_item, mNavDrawerListItems);
        mDrawerListView.setAdapter(mNavDrwrAdapter);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener());

        // A positive value comes from navDrwrClassesInterestsAdd when a new or current folder was
        // matched. It is reset to -1 before selecting so a later rebuild does not jump to it
        // again.
        if (mNewClassInterestPos>0){

            // New class or interest folder: navigate to that
            mCurrMenuPosition = mNewClassInterestPos;
            mNewClassInterestPos=-1;
            SelectNavDrwrItem(mCurrMenuPosition);
            if (shouldOpenDrawer){
                openNavDrawer();
                shouldOpenDrawer=false;
            }

        }
        // -4 and -3 mark the add class/interest entry as the current selection
        else if (mCurrMenuPosition != -4 &&
                mCurrMenuPosition != -3) {
            mDrawerListView.setItemChecked(mCurrMenuPosition, true);

            if (mCurrMenuPosition == 0) {

                if (mNewUserOpenNavDrwr) {
                    Log.d(TAG, "Logging: setUpNavDrawerListItemsAll openNavDrawer" + " isOpeningDoc " + isOpeningDoc);
                    if (!isOpeningDoc){
                        openNavDrawer();
                    }
                    // Cleared only when the new-user flag was set. Otherwise a pending document
                    // open survives until a later rebuild.
                    isOpeningDoc =false;
                    mNewUserOpenNavDrwr = false;
                }

            }
        } else {
            mDrawerListView.setItemChecked(mAddClassAndInterestsPos, true);
            if (isConfigChange){
                closeNavDrawer();
            }

            if (shouldOpenDrawer){
                openNavDrawer();
                shouldOpenDrawer=false;
            }
        }

        setCurrNavDrwrHilite(mCurrMenuPosition);

        // Consumed here, so only the first rebuild after a configuration change closes the drawer.
        isConfigChange=false;
        // Deep links run after the drawer lists exist, because several targets select drawer rows
        // or fragments.
        handleDeepLinks(); //DEEP LINKS


        // The refund screen is tried before the kill switch. Both are one-shot: each flag is
        // cleared when its screen is launched.
        showRefundIfElegible();
        showkillSwitch();


    }

    private void showRefundIfElegible() {
        if (showRefund){
            showRefund=false;
            Intent refundActivityIntent = new Intent(this,MoneyBackInterstitialActivity.class);
            startActivityForResult(refundActivityIntent, 733);

        }
    }
    private void showkillSwitch() {
        if (showKillSwitch&&!showRefund){
            Intent killSwitchActivity = new Intent(this,KillSwitchActivity.class);
            startActivityForResult(killSwitchActivity, 734);
            showKillSwitch=false;

        }
    }


    /** handle uri/deep links */
    private void handleDeepLinks() {
        Log.d(TAG, "Logging: handleDeepLinks() " + deepLinkPathResourceInt);

        // Only a positive resource ID is a pending link. It is reset to -1 afterwards so each link
        // is handled once per rebuild.
        if (deepLinkPathResourceInt > 0) {

            switch (deepLinkPathResourceInt) {
                case R.string.upgrade_uri_prefix:
                    showUpgradeFragment();
                    break;
                case R.string.search_answers_uri_prefix:
                    showSearchFragment();
                    break;
                case R.string.backpack_uri_prefix:
                    showRecents();
                    break;
                case R.string.study_doc_id_uri_prefix:
                    // Non-positive IDs are logged and skipped. The ID is reset to -1 either way.
                    if (deepLinkDocId > 0) {
                        try {
                            openDocument(deepLinkDocId);
                        } catch (NumberFormatException nfe){
                            Log.e(TAG,"Received invalid deck ID \"" + deepLinkDocId + "\"");
                        } catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from openDocument sends the user to
                            // login instead of opening the deck.
                            launchLoginActivity();
                        }
                    } else {
                        Log.e(TAG,"Received invalid deck ID \"" + deepLinkDocId + "\"");
                    }
                    deepLinkDocId = -1;
                    break;
                case R.string.make_cards_uri_prefix:
                    openMenuCreateDeck(null);
                    break;
                case R.string.add_class_uri_prefix:
                    showAddClassFragmentNoRoot();
                    break;
                case R.string.add_interest_uri_prefix:
                    showAddInterestFragmentNoRoot();
                    break;
                case R.string.refer_friend_uri_prefix:
                    showInviteFragment();
                    break;
            }
            // A deep link decides what is shown, so the drawer must not be opened over it.
            mNewUserOpenNavDrwr = false;
            shouldOpenDrawer=false;
            deepLinkPathResourceInt = -1;

            // Clears the link from the activity's intent so the same link is not picked up again
            // when the intent is reread.
            getIntent().setData(null);
        }
    }

    /**
     * add classes and interests
     */
    private void navDrwrClassesInterestsAdd(List<ContentNode> res) {
        Log.d(TAG,"Logging: navDrwrClassesInterestsAdd");
        // With a null list, the three node lists keep whatever they held before. mClassesNodes
        // starts as an empty list, but the other two start as null, which is why they are
        // null-checked below.
        if (res != null) {
            mClassesAndInterestsNodes = new ArrayList<ContentNode>();
            mClassesNodes = new ArrayList<ContentNode>();
            mInterestsNodes = new ArrayList<ContentNode>();
            for (Iterator<ContentNode> itr = res.iterator(); itr.hasNext();) {
                ContentNode node = itr.next();
                // Only folder nodes are kept. A folder with a group key is a class; any other
                // folder is an interest.
                if (node instanceof FolderContentNode) {
                    mClassesAndInterestsNodes.add(node);
                    if (node.getGroupKey() != null) {
                        mClassesNodes.add(node);
                    } else {
                        mInterestsNodes.add(node);
                    }
                }
            }
        }

        setupOfflineSync();

        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        if (mClassesNodes != null && mClassesNodes.size() > 0) {

            for (ContentNode classNode : mClassesNodes) {
                if (classNode instanceof FolderContentNode) {
                    if (mOpenNewClassFolder != null && mOpenNewClassFolder.getEntityKey() != null
                            && mOpenNewClassFolder.getEntityKey().equals(((FolderContentNode) classNode).getEntityKey())) {

                        // New class or interest folder: navigate to that
                        mNewClassInterestPos = mNavDrawerListItems.size();
                        mOpenNewClassFolder = null;// no need to keep this
                    } else if (mCurrentNavItem != null && mCurrentNavItem.isForContentNode(classNode)) {
                        // user navigated here, return
                        mNewClassInterestPos = mNavDrawerListItems.size();
                        mOpenNewClassFolder = null;
                    }
                    mNavDrawerListItems.add(new NavDrawerListItem(classNode.getName(), R.drawable.icon_class_24px3,
                            R.drawable.icon_class_24px3));
                    mNavDrawerFragsList.add(getNavigationItem(3, "", null, null, classNode));
                }
            }

            Log.d(TAG, "Logging: isNewUser " + isNewUser);
            // The suggested-classes screen is skipped for new users and while a refund or
            // kill-switch screen is pending. The stored count defaults to -1, so the first
            // non-empty list always launches it. Example: stored 2, now 3 classes, so 3 is stored
            // and the screen launches. Stored 3, now 1, so 1 is stored and nothing launches. An
            // equal count does nothing. An empty class list never reaches here, so a count of 0 is
            // never written.
            if (!isNewUser && allowInterstitial && !showRefund && !showKillSwitch){
                // check if login suggested class interstitial needs to be shown and launch it
                // if so
                if (mClassesNodes.size() < PreferenceUtils.getSharedPrefValue(this, "KEY_CLASSES_COUNT", -1)) {
                    // fewer classes than stored: reset the stored count
                    PreferenceUtils.writeSharedPrefValue(this, "KEY_CLASSES_COUNT",
                            mClassesNodes.size());
                } else if (mClassesNodes.size() > PreferenceUtils.getSharedPrefValue(this, "KEY_CLASSES_COUNT", -1)) {
                    PreferenceUtils.writeSharedPrefValue(this, "KEY_CLASSES_COUNT",
                            mClassesNodes.size());
                    startActivity(new Intent(this, SuggestedClassesActivity.class));

                }
            }

        }

        if (mInterestsNodes != null && mInterestsNodes.size() > 0) {
            for (ContentNode interestNode : mInterestsNodes) {
                if (interestNode instanceof FolderContentNode) {
                    if (mOpenNewInterestFolder != null && mOpenNewInterestFolder.getEntityKey() != null
                            && mOpenNewInterestFolder.getEntityKey().equals(
                            ((FolderContentNode) interestNode).getEntityKey())) {
                        // New class or interest folder: navigate to that
                        mNewClassInterestPos = mNavDrawerListItems.size();
                        mOpenNewInterestFolder = null;// no need to keep this
                    } else if (mCurrentNavItem != null && mCurrentNavItem.isForContentNode(interestNode)) {
                        // user navigated here, return
                        mNewClassInterestPos = mNavDrawerListItems.size();
                        mOpenNewInterestFolder = null;
                    }
                    mNavDrawerListItems.add(new NavDrawerListItem(interestNode.getName(), R.drawable.icon_interest,
                            R.drawable.icon_interest));
                    mNavDrawerFragsList.add(getNavigationItem(4, "", null, null, interestNode));
                }
            }
        }

        // Tags are sent on every call, even if building them failed partway. Class names are
        // numbered from 1 in list order: two classes give class_name_1 and class_name_2, plus one
        // class_<id> key per class.
        JSONObject jobj = new JSONObject();
        try {
            if (mClassesNodes != null && mClassesNodes.size() > 0) {
                jobj.put("has_classes", "1");
                for (int i = 0; i < mClassesNodes.size(); i++) {
                    jobj.put("class_" + mClassesNodes.get(i).getKey().getId(), "1");

                    jobj.put("class_name_" + (i + 1), mClassesNodes.get(i).getName());
                }
            } else {
                jobj.put("has_classes", "0");
            }
            if (mInterestsNodes != null && mInterestsNodes.size() > 0) {
                jobj.put("has_interests", "1");
                for (ContentNode node : mInterestsNodes)
                    jobj.put("interest_" + node.getKey().getId(), "1");
            } else {
                jobj.put("has_interests", "0");
            }
        } catch (JSONException e) {
            Log.e(TAG, "json error OneSignal", e);
        }catch (Exception e) {
            Log.e(TAG, "error OneSignal", e);
        }
        OneSignal.sendTags(jobj);

    }

    /** free option chosen on the upgrade screen
     */
    @Override
    public void onFree() {
        openNavDrawer();
    }

    @Override
    public void onYearPurchase() {
        onProPurchase();
    }

    @Override
    public void onSemesterPurchase() {
        onProPurchase();
    }

    @Override
    public void onQuarterPurchase() {
        onProPurchase();
    }

    @Override
    public void onMonthPurchase() {
        onProPurchase();
    }

    @Override
    public void onLinkFragment(ProPricingFragment upgradeFragment) {
        // A null fragment is ignored and the previously linked one is kept.
        if (upgradeFragment != null){
            mUpgradeFragment = upgradeFragment;
        }
    }

    /**
     * All four purchase plans end here. The user loader is restarted so the new account state is
     * loaded.
     */
    private void onProPurchase() {
        startUserLoader();
        openNavDrawer();//open nav drawer on pro purchase
    }


    /** OnNewDeck listener on deck creation complete, go to root of the just-created deck
     */
    @Override
    public void onNewDeck(String title, String defaultFolderName) {
        Log.d(TAG, "Logging: onNewDeck( openDocumentToRoot " + title + ", " + defaultFolderName + ")");
        onFinishDeckCreation();

        // close off the nav drawer selection
        clearCurrNavDrwrHilite();
        // -1 leaves no drawer row checked on the next rebuild, since the new deck has no row of
        // its own.
        mCurrMenuPosition = -1;

        // Set before opening, so the deck root is opened as a new or edited deck.
        mIsNewOrEditedDeck = true;
        openDocumentToRoot(title, false);
    }

    /** OnEditDeck listener on deck edit complete, go to root of the just-edited deck
     */
    @Override
    public void onEditDeck(String title) {
        onFinishDeckCreation();
        mIsNewOrEditedDeck = true;
        openDocumentToRoot(title, false);

    }

    /** OnNewDeck listener on deck creation failure, don't navigate and show error
     */
    @Override
    public void onNewDeckFailed() {
        Log.d(TAG, "onNewDeckFailed()");


        onFinishDeckCreation();

        new AlertDialog.Builder(this).setMessage(getString(R.string.error_failed_save_deck)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /** OnEditDeck listener on deck edit failure, don't navigate and show error
     */
    @Override
    public void onEditDeckFailed() {
        Log.d(TAG, "onEditDeckFailed()");
        onFinishDeckCreation();
        new AlertDialog.Builder(this).setMessage(getString(R.string.error_failed_edit_deck)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /** OnError listener on card add failure, tracks the error and shows it with its code
     */
    @Override
    public void onCardAddError(int errorCode) {
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_CARD_ERROR, errorCode);
        onFinishDeckCreation();
        new AlertDialog.Builder(this).setMessage(getString(R.string.error_failed_adding_card) + " " + errorCode + ")")
                .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // just dismiss
                        dialog.dismiss();
                    }
                }).show();
    }

    /** deck discard listener on deck discard, back out to recents if true or show a Toast error if failure and
     * don't back out
     */
    @Override
    public void onDiscardDeck(boolean discardSuccess) {
        onFinishDeckCreation();
        if (discardSuccess) {
            clearCurrNavDrwrHilite();
            showRecents();
        } else {
            Toast.makeText(this, getString(R.string.deck_create_unable_to_discard_deck_toast), Toast.LENGTH_LONG).show();
        }

    }

    /** OnNewDeckCancel listener on deck creation cancel, pop the back stack if possible, otherwise go to
     * recents
     */
    @Override
    public void onNewDeckCancel() {


        // popBackStackImmediate returns false when there was nothing to pop. Only then do we fall
        // back to Recents.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            clearCurrNavDrwrHilite();
            showRecents();
        }

    }



    @Override
    public void onSaveNotDelete() {
        closeDrawer();
    }

    @Override
    public void onAutoSaveToDrafts() {
        // The drawer reload runs only while online.
        if (isOnlineNow()){
            // reload the drawer's classes, interests and drafts
            startNavDrwrClassesInterestGetLoader();
        }

    }
    private void onFinishDeckCreation() {
        // Every end of deck creation sets the refresh flag, including failures, discards and card
        // errors, so later screens reload their content.
        setValue("REFRESH", true);
        Utils.hideSoftKeyboard(this);

    }

    private void onDocLoadError() {
        Toast.makeText(this, R.string.error_load_doc_again, Toast.LENGTH_LONG).show();
    }

}
