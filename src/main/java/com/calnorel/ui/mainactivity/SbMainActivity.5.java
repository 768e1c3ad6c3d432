package com.calnorel.ui.mainactivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quantcast.measurement.service.QuantcastClient;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV1RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.navdrawer.NavDrawerAdapter;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassJoinFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SbMainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, AcceptProDialogFragment.Callbacks,
        ISbSlidingMenuActivity, ISbTrackingActivity, INetworkStateListener, StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
        LoginOnboardSchoolsFrag.Callbacks, ProPricingFragment.Callbacks, DeckCreateFragment.Callbacks, RecentsFragment.Callbacks,
        ClassJoinFragment.Callbacks, LoginOnboardInterestsFrag.Callbacks, LoginOnboardClassesFrag.Callbacks,
        LoginOnboardClassesSuggestFrag.Callbacks {

    private static final String TAG;

    private SharedPreferences mSharedPrefs;

    private ImageView mProfileImgView;

    private ImageView mAddClassIconImgView;
    /**
     * One drawer row carries both Add Class and Add Interest. The value is -1 until set, and icon
     * highlighting is skipped while it is negative.
     */
    private int mAddClassAndInterestsPos = -1;

    private ListView mDrawerListView;

    private boolean mNewUserOpenNavDrwr = false;

    private String groupKey;

    private boolean mSkipSchoolNetworkInBundle = false;

    private List<NavigationItem> mNavDrawerFragsList;
    private List<NavDrawerListItem> mNavDrawerListItems;

    private NavDrawerAdapter mNavDrwrAdapter;

    private int mDeckCreateNavListPos = -1;

    /**
     * Drawer position of the current screen. -3 means Add Class and -4 means Add Interest, as set
     * below. The starting -9 matches neither, so both open on first pick.
     */
    private int mCurrMenuPosition = -9;

    private String currFamilyIdStr;

    private String currGroupIdStr;

    private int deepLinkDocId;

    /**
     * String resource id of the link prefix whose handling waits until the drawer list exists.
     */
    private int deepLinkPathResourceInt;

    /**
     * Set when the stored profile still has default values or no picture.
     */
    private boolean mGetAndStoreProfileInfo = false;

    private boolean isOpeningDoc = false;

    private String adjustNetworkIdStr;

    private boolean hasAddClassAdjustUtm = false;
    /**
     * Built during field initialisation, so the application context must already exist. The same
     * item is reused for referral docs, and each call replaces its bundle.
     */
    private final NavigationItem mRecentsNavigationItem = new NavigationItem(RecentsFragment.class, SbApplication.getAppContext().getString(R.string.recents));


    /**
     * Handle navigation drawer item click
     *
     * @param position position of the item that was clicked (in nav drawer)
     */

    public void SelectNavDrwrItem(final int position) {


        final Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);


        // A fragment that intercepts dismissal must confirm before the drawer changes screens,
        // except when the deck-create row is picked. The change runs only if the user confirms.
        if (currFragment instanceof FragmentDismissInterceptor && position != mDeckCreateNavListPos) {
            FragmentDismissInterceptor fragDismissInterceptor = (FragmentDismissInterceptor) currFragment;
            Runnable doIfConfirmed = new Runnable() {
                @Override
                public void run() {
                    onNavigationDrawerChangeConfirmed(position);
                }
            };

            fragDismissInterceptor.showConfirmCloseDialog(doIfConfirmed);

        } else {
            onNavigationDrawerChangeConfirmed(position);

        }
    }


    /**
     * Positions past the end, or null items, are ignored. mNavDrawerListItems is read at the same
     * position without a bounds check, so it must be at least as long.
     */
    private void onNavigationDrawerChangeConfirmed(int position) {
        // update the main content by replacing fragments
        if ((mNavDrawerFragsList == null) || (mNavDrawerFragsList.size() - 1 < position) || (mNavDrawerFragsList.get(position) == null)) {
            return;
        }

        // Matched by the literal text "Upgrade". This opens a separate activity, yet the highlight
        // and mCurrMenuPosition still move to this row.
        if (mNavDrawerListItems.get(position).getItemName().equals("Upgrade")) {
            OfflineEventTrackerUtils.notifyBillingSlidingMenu();
            trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_drawer_upgrade);
            UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.sliding_menu.name());
            Intent upgradeIntent = new Intent(this, UpgradeInterstitialActivity.class);
            upgradeIntent.putExtra("SOURCE_TYPE", SourceType.sliding_menu.name());
            startActivityForResult(upgradeIntent, 0);
        } else if (mNavDrawerListItems.get(position).getItemName().equals(getString(R.string.makecards))) {
            // When offline this returns before the highlight, drawer close and position update, so
            // the drawer stays open and the previous row stays current.
            if (!NetworkReceiver.isOnline()) {
                Toast.makeText(getApplicationContext(), R.string.must_be_online, Toast.LENGTH_SHORT).show();
                return;
            }
            // The bundle is set on the shared item and replaces its earlier arguments each time.
            Bundle args = new Bundle();
            args.putString("FOLDER_ID", "11405528");
            mNavDrawerFragsList.get(position).setBundle(args);

            replaceFragmentToRoot(mNavDrawerFragsList.get(position));

        }else{
            replaceFragmentToRoot(mNavDrawerFragsList.get(position));

        }

            clearCurrNavDrwrHilite();

            mDrawerListView.setItemChecked(position, true);
            int firstVisiblePosition = mDrawerListView.getFirstVisiblePosition();
            int wantedChild = position - firstVisiblePosition;
            mDrawerListView.getChildAt(wantedChild);

            if (position >= 0) {
                mNavDrwrAdapter.selectedHilightIcon(position,-1);
            }

        closeDrawer();

        // Recorded last. Picking an ordinary row clears the -3/-4 state, so Add Class or Add
        // Interest will open again.
        mCurrMenuPosition = position;

    }


    private void setUpProfileHeader() {

        String fname = mSharedPrefs.getString("PROFILE_FIRST_NAME", "CalnoRel");
        String lname = mSharedPrefs.getString("PROFILE_LAST_NAME", "User");
        String profileFullname = fname + " " + lname;
        TextView name = (TextView) findViewById(R.id.sb_text_name);

        // default name means the profile was never loaded
        if (profileFullname.equals("CalnoRel User")) {
            mGetAndStoreProfileInfo = true;
        }

        name.setText(profileFullname);

        TextView school = (TextView) findViewById(R.id.sb_text_school);

        String prefSchool = mSharedPrefs.getString("PROFILE_SCHOOL", "School");
        school.setText(prefSchool);
        String imagePath = mSharedPrefs.getString("PROFILE_PICTURE", "");


        if (StringUtils.isNullOrEmpty(imagePath)) {
            mGetAndStoreProfileInfo = true;
        }

        // With no stored picture the image view is left unchanged.
        if (!StringUtils.isNullOrEmpty(imagePath)) {

            DisplayImageOptions avatarImgOps = ImageUtils.getDefaultDisplayImageOptionsBuilder(false, false)
                    .showImageForEmptyUri(R.drawable.ic_avatar)
                    .showImageOnFail(R.drawable.ic_avatar)
                    .build();

            ImageLoader.getInstance().displayImage(imagePath, mProfileImgView, avatarImgOps);

        }
    }

    /**
     * Called when "Add Class" is picked in the nav drawer
     */
    public void navDrawerAddClass() {

        Log.d(TAG, "Logging: navDrawerAddClass mCurrMenuPosition " + mCurrMenuPosition);

        // Picking Add Class while it is already showing only closes the drawer.
        if (mCurrMenuPosition != -3) {
            clearCurrNavDrwrHilite();

            mDrawerListView.setItemChecked(mAddClassAndInterestsPos, true);
            int firstVisiblePosition = mDrawerListView.getFirstVisiblePosition();
            int wantedChild = mAddClassAndInterestsPos - firstVisiblePosition;
            // getChildAt counts only visible rows, hence the offset. It returns null when the row
            // is scrolled off screen; highlighting is then skipped, but the screen still changes.
            View rowView2 = mDrawerListView.getChildAt(wantedChild);

            if (rowView2 != null) {

                mAddClassIconImgView = (ImageView) rowView2.findViewById(R.id.plus_icon_class);

                TextView addClass = (TextView) rowView2.findViewById(R.id.add_class);

                if (null != mAddClassIconImgView) {

                    if (mAddClassAndInterestsPos >= 0) {
                        // The shared row uses the second argument to tell the items apart: 0 here,
                        // 1 for Add Interest, -1 for ordinary rows.
                        mNavDrwrAdapter.selectedHilightIcon(mAddClassAndInterestsPos, 0);
                        addClass.setTextColor(Color.BLACK);
                    }
                }
            }

            mCurrMenuPosition = -3;

            // Cleared on every Add Class chosen from the drawer, so a value from an earlier flow
            // is not reused.
            mSkipSchoolNetworkInBundle = false;
            replaceFragmentToRoot(getNavigationItem(14, "", null, null, null));

            if (null != getSupportActionBar()) {
                getSupportActionBar().setTitle(getString(R.string.add_class));
            }
        }
        closeDrawer();
    }


    /**
     * Called when "Add Interest" is picked in the nav drawer
     */
    public void navDrawerAddInterest() {

        Log.d(TAG, "Logging: navDrawerAddInterest " + mCurrMenuPosition);

        if (mCurrMenuPosition != -4) {
            clearCurrNavDrwrHilite();

            mDrawerListView.setItemChecked(mAddClassAndInterestsPos, true);

            int firstVisiblePosition = mDrawerListView.getFirstVisiblePosition();
            int wantedChild = mAddClassAndInterestsPos - firstVisiblePosition;
            View rowView2 = mDrawerListView.getChildAt(wantedChild);

            Log.d(TAG, "Logging: newview " + rowView2);

            if (rowView2 != null) {

                mAddClassIconImgView = (ImageView) rowView2.findViewById(R.id.plus_icon_interests);

                TextView addInterests = (TextView) rowView2.findViewById(R.id.add_interest);

                if (null != mAddClassIconImgView) {

                    if (mAddClassAndInterestsPos >= 0) {
                        Log.d(TAG, "Logging: add_interest_icon " + mAddClassIconImgView);
                        mNavDrwrAdapter.selectedHilightIcon(mAddClassAndInterestsPos, 1);
                        addInterests.setTextColor(Color.BLACK);
                    }
                }
            }
            mCurrMenuPosition = -4;

            replaceFragmentToRoot(getNavigationItem(15, "", null, null, null));

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.add_interest));
            }
        }
        closeDrawer();
    }

    /**
     * @param isPortraitOrientation if true, screen is locked in portrait mode.
     *                              if false, screen is unlocked.
     */
    private void lockToPortrait(boolean isPortraitOrientation) {
        if (isPortraitOrientation)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void onStart() {
        super.onStart();

        QuantcastClient.activityStart(this, "YOUR_QUANTCAST_API_KEY", null, new String[]{});

        String loginType = getIntent().getStringExtra("LOGIN_TYPE");

        if (loginType != null && loginType.equals("SIGN_UP")) {

            Log.d(TAG, "Logging: onStart loginType " + loginType);
            // Removed so the sign-up handling runs once; onStart sees the same Intent each time
            // the activity returns.
            getIntent().removeExtra("LOGIN_TYPE");
            onNewUserFirstLogin();
        }
    }

    private void onNewUserFirstLogin() {
        mSharedPrefs.getString(getString(R.string.key_profile_signup_email), "");
    }

    private void saveNeverEmailNotificationPreferences() {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(getString(R.string.key_notification_push_email_classcontent), NotificationLevel.NEVER.name());
        editor.putString(getString(R.string.key_notification_new_classmates), NotificationLevel.NEVER.name());
        editor.putString(getString(R.string.key_notification_new_messages), NotificationLevel.NEVER.name());
        editor.putString(getString(R.string.key_notification_new_studygroup_reminders), NotificationLevel.NEVER.name());
        // All four email notification settings become NEVER in one apply(), which writes
        // asynchronously.
        editor.apply();
    }

    /**
     * Recents is shown first with the id in its bundle, then the document opens on top of it
     * rather than to root.
     */
    private void handleReferralDoc(int docId) {
        Log.d(TAG, "handleReferralDoc: docId = " + docId);

        Bundle bundle = new Bundle();
        bundle.putInt("REF_ADJUST_DOC_DECK_ID", docId);
        mRecentsNavigationItem.setBundle(bundle);
        replaceFragment(mRecentsNavigationItem);

        try {
            openDocument(docId, false);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Received invalid doc ID \"" + docId + "\"");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Handles deep links to decks, docs and app screens.
     *
     * @param data the deep link uri
     */

    private void handleUri(Uri data) {

        if ((data == null) || (data.getPath() == null)) {
            return;
        }

        // Links can act at once only after the drawer list is filled. Otherwise the matched
        // prefix's resource id is kept in deepLinkPathResourceInt for later handling.
        boolean handleNow = mNavDrawerFragsList != null && mNavDrawerFragsList.size() > 0;
        Log.d(TAG, "Logging: handleNow " + handleNow);

        String path = data.getPath();
        Log.d(TAG, "Logging: uri " + data);

        // Prefixes are tested with startsWith in this order, so if one prefix begins with another,
        // the earlier test takes the link.
        if (path.startsWith(getString(R.string.deck_uri_prefix))) {
            // The deck id is everything after the prefix. Any extra segment or trailing slash
            // makes parsing fail, and the link is only logged.
            String deckIdStr = path.substring(getString(R.string.deck_uri_prefix).length());
            try {
                int deckId = Integer.parseInt(deckIdStr);

                mNewUserOpenNavDrwr = false;
                openDocument(deckId);
            } catch (NumberFormatException e) {
                // NumberFormatException extends IllegalArgumentException, so it must be caught
                // first. A malformed id is only logged, while any other IllegalArgumentException
                // sends the user to login.
                Log.e(TAG, "Received invalid deck ID \"" + deckIdStr + "\"");
            } catch (IllegalArgumentException e) {
                launchLoginActivity();
            }
        } else if (path.startsWith(getString(R.string.doc_uri_prefix))) {
            // The doc id is the last path segment, e.g. ".../title/456" gives "456". split drops
            // trailing empty strings, so a trailing slash still yields "456".
            String[] pathChunks = path.split("/");
            String docIdStr = pathChunks[pathChunks.length - 1];
            try {
                int docId = Integer.parseInt(docIdStr);
                mNewUserOpenNavDrwr = false;
                openDocument(docId);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Received invalid doc ID \"" + docIdStr + "\"");
            } catch (IllegalArgumentException e) {
                launchLoginActivity();
            }
        } else if (path.startsWith(getString(R.string.backpack_uri_prefix))) {
            if (handleNow) {
                showRecents();
            } else {
                deepLinkPathResourceInt = R.string.backpack_uri_prefix;
            }

            // Clearing the data keeps a later read of getIntent() from handling the same link
            // twice.
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.upgrade_uri_prefix))) {

            if (handleNow) {
                showUpgradeFragment();
            } else {
                deepLinkPathResourceInt = R.string.upgrade_uri_prefix;
            }

            getIntent().setData(null);

        } else if (path.startsWith(getString(R.string.add_class_uri_prefix))) {
            if (handleNow) {
                showAddClassFragment();
            } else {
                deepLinkPathResourceInt = R.string.add_class_uri_prefix;
                mNewUserOpenNavDrwr = false;
            }
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.add_interest_uri_prefix))) {
            if (handleNow) {
                showAddInterestFragment();
            } else {
                deepLinkPathResourceInt = R.string.add_interest_uri_prefix;
                mNewUserOpenNavDrwr = false;
            }
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.make_cards_uri_prefix))) {
            Log.d(TAG, "Logging:  handleUri handleNow " + handleNow);
            if (handleNow) {
                openMenuCreateDeck(null);
            } else {
                deepLinkPathResourceInt = R.string.make_cards_uri_prefix;
            }
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.search_answers_uri_prefix))) {
            if (handleNow) {
                showSearchFragment();
            } else {
                deepLinkPathResourceInt = R.string.search_answers_uri_prefix;
            }
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.refer_friend_uri_prefix))) {
            if (handleNow) {
                showInviteFragment();
            } else {
                deepLinkPathResourceInt = R.string.refer_friend_uri_prefix;
            }
            getIntent().setData(null);
        } else if (path.startsWith(getString(R.string.study_doc_id_uri_prefix))) {

            String uri = data.toString();

            // The id is the text between the first '=' and the first '&' anywhere in the URI. For
            // example, "...?id=789&x=1" gives "789". A link whose id is the last or only parameter
            // has no '&' after it, so it is rejected and logged.
            int equalPos = uri.indexOf("=");
            int andPos = uri.indexOf("&");

            if ((equalPos >= 0) && (andPos > equalPos)) {

                String docIdStr = uri.substring(equalPos + 1, andPos);
                deepLinkDocId = Integer.parseInt(docIdStr);
                if (handleNow) {
                    if (deepLinkDocId > 0) {
                        try {
                            openDocument(deepLinkDocId);
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Received invalid deck ID \"" + docIdStr + "\"");
                        } catch (IllegalArgumentException e) {
                            launchLoginActivity();
                        }
                        // Cleared after use so a later pass over the deferred link does not open
                        // the document again.
                        deepLinkDocId = -1;         //reset

                    } else {
                        Log.e(TAG, "Received invalid deck ID \"" + deepLinkDocId + "\"");
                    }
                } else {
                    // Deferred: deepLinkDocId keeps the parsed id for the later pass.
                    deepLinkPathResourceInt = R.string.study_doc_id_uri_prefix;

                }
            } else {
                Log.e(TAG, "Received invalid deck ID \"" + deepLinkDocId + "\"");
            }

            getIntent().setData(null);

        } else if (data.getScheme().equals("calnorel")) {
            if (data.getHost().equals("study")) {

                Log.d(TAG, "Logging: uri study " + data);
                // A missing docID comes back as null, and Integer.parseInt(null) throws
                // NumberFormatException, which is only logged. isOpeningDoc is set only for a
                // non-empty id.
                String docId = data.getQueryParameter("docID");
                if (!StringUtils.isNullOrEmpty(docId)) {
                    isOpeningDoc = true;
                }
                try {
                    openDocument(Integer.parseInt(docId));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Received invalid deck ID \"" + docId + "\"");
                } catch (IllegalArgumentException e) {
                    launchLoginActivity();
                }
            } else if (data.getHost().equals("add_class")) {

                // only when the activity was not launched from history
                if ((getIntent().getFlags() & 0x00100000) == 0) {
                    // These ids are stored as strings without checks. Each is null when its
                    // parameter is absent.
                    adjustNetworkIdStr = data.getQueryParameter("networkID");
                    currGroupIdStr = data.getQueryParameter("groupID");
                    currFamilyIdStr = data.getQueryParameter("familyID");

                    Log.d(TAG, "Logging: adjust adjustNetworkIdStr " + adjustNetworkIdStr);
                    Log.d(TAG, "Logging: adjust currGroupIdStr " + currGroupIdStr);
                    Log.d(TAG, "Logging: adjust currFamilyIdStr " + currFamilyIdStr);

                    hasAddClassAdjustUtm = true;

                    Log.d(TAG, "Logging: hasAddClassAdjustUtm  " + hasAddClassAdjustUtm);

                }

                // Cleared even when launched from history, so the link is not processed again.
                getIntent().setData(null);
            }
        }
    }

    /**
     * The raw query string is passed unparsed. It is null when the URI has no query.
     */
    private void handleOfferLink(Uri intentData) {
        String installReferrer = intentData.getQuery();
        Log.d(TAG, "Logging: handleOfferLink: query = " + installReferrer);

        SbAttributionManager.getInstance().onOfferArrival(installReferrer);

    }

    private void openToClass(FamilyDisplay familyDisp) {
        openAddClassToJoin(familyDisp);
    }

    private void openDocumentToRoot(String documentId) {
        openDocumentToRoot(documentId, true);
    }

    /**
     * Parsed in base 10. A non-numeric id is dropped without opening anything.
     */
    private void openDocumentToRoot(String documentId, boolean trackWithAdjust) {
        try {
            int documentIdInt = Integer.parseInt(documentId, 10);
            openDocumentToRoot(documentIdInt, trackWithAdjust);
        } catch (Throwable t) {
        }
    }

    private void openDocumentToRoot(int documentId) {
        openDocumentToRoot(documentId, true);
    }

    private void openDocumentToRoot(int documentId, boolean trackWithAdjust) {
        openDocument(documentId, true, trackWithAdjust);
    }

    /**
     * The overloads fill in defaults: toRoot false and trackWithAdjust true.
     */
    private void openDocument(int documentId) {
        openDocument(documentId, false);
    }

    private void openDocument(int documentId, boolean toRoot) {
        openDocument(documentId, toRoot, true);
    }

    /**
     * Loads the document and opens it through {@link com.calnorel.ui.activity.SbActivityHelper}.
     *
     * @param documentId
     * @param toRoot
     * @param trackWithAdjust
     */
    private void openDocument(int documentId, final boolean toRoot, final boolean trackWithAdjust) {
        // The id is sent as a string, and the manifest version values go with every request.
        final String documentIdStr = Integer.toString(documentId);

        String verMajor = Utils.getManifestMetadata("ver_major");
        String verMinor = Utils.getManifestMetadata("ver_minor");

        Log.d(TAG, "Logging: openDocument() called with: documentId = [" + documentId + "], toRoot = [" + toRoot + "], trackWithAdjust = [" + trackWithAdjust + "]");

        ApiV1RestClient.getApiV1Client().getDeckOrDoc(documentIdStr,
                PreferenceUtils.getToken(), "ANDROID", verMajor, verMinor, new Callback<DocumentDetailContainer>() {
            @Override
            public void success(DocumentDetailContainer documentDetailContainer, Response response) {
                Log.d(TAG, "Logging:result " + documentDetailContainer);
                // A null body is treated like a network failure. Every path dismisses the progress
                // dialog; on success it is dismissed before the document opens.
                if (documentDetailContainer != null) {
                    DocumentDisplay documentDisplay = documentDetailContainer.getDocumentDisplay();

                    dismissProgressDialog();

                    SbActivityHelper.getInstance().openDocument(SbMainActivity.this, documentDisplay, toRoot, trackWithAdjust);

                } else {
                    onDocLoadError();
                    dismissProgressDialog();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Error retrieving document: " + error.getMessage());
                onDocLoadError();
                dismissProgressDialog();
            }
        });

    }

    /**
     * Expects the drawer list to be built. A null groupId returns early and leaves groupKey
     * unchanged. Any other call clears it, even when nothing matches.
     */
    public void openUsingGroupId(String groupId) {

        Log.d(TAG, "openUsingGroupId(" + groupId + ")");

        if (groupId == null)
            return;

        // Scans from last to first, so when several items share a GROUP_ID the highest position is
        // chosen.
        for (int i = (mNavDrawerFragsList.size() - 1); i >= 0; i--) {
            NavigationItem navigationItem = mNavDrawerFragsList.get(i);
            if (null != navigationItem && null != navigationItem.getBundle() &&
                    groupId.equals(navigationItem.getBundle().getString("GROUP_ID"))) {
                // Going through SelectNavDrwrItem keeps the confirmation step of a
                // dismissal-intercepting fragment.
                SelectNavDrwrItem(i);
                break;

            }
        }

        groupKey = null;

    }

}
