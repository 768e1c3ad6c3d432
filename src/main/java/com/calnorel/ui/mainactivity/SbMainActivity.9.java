package com.calnorel.ui.mainactivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumState;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.classes.JoinClassActivity;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.network.ClassFragment;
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
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;
import com.calnorel.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Main screen that swaps fragments in content_fragment and receives the callbacks of the
 * onboarding, class-join and pricing fragments. State shared between these callbacks, such as
 * chosen suggestions and the adjust ids, lives in its fields.
 */
public class SbMainActivity extends AppCompatActivity implements
        FragmentManager.OnBackStackChangedListener, AcceptProDialogFragment.Callbacks,
        ISbSlidingMenuActivity, ISbTrackingActivity, INetworkStateListener,
        StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener,
        LoginOnboardSchoolsFrag.Callbacks, ProPricingFragment.Callbacks,
        DeckCreateFragment.Callbacks, RecentsFragment.Callbacks,
        ClassJoinFragment.Callbacks, LoginOnboardInterestsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks {
    private static final String TAG;
    private int adjustNetworkId;
    private String currGroupIdStr, currFamilyIdStr;
    private boolean shouldOpenDrawer = false, shouldReloadUserLoader;
    private boolean hasAddClassAdjustUtm = false;
    private boolean allowInterstitial = true;
    private NavigationItem mCurrentNavItem;
    private FolderDisplay mOpenNewClassFolder;
    private FolderContentNode mOpenNewInterestFolder;
    private ArrayList<ContentNode> mClassesNodes = new ArrayList<>();
    private ArrayList<String> chosenSuggInstructorList;
    private ArrayList<Integer> chosenSuggClassIdList;
    /**
     * A single add-class item is reused by both school-launch paths. Building it reads a string
     * from the application context, so that context must exist when the activity is constructed.
     */
    private NavigationItem mAddClassNavigationItem = new NavigationItem(LoginOnboardSchoolsFrag.class,
            SbApplication.getAppContext().getString(R.string.add_class));
    private ArrayList<Integer> chosenSchoolList;

    public void openAddClassFromAdjust(String networkIdStr, String groupIdStr, String familyIdStr) {
        Log.d(TAG, "Logging: openAddClassToJoin currFamilyIdStr " + familyIdStr);
        // Nothing happens without a network id. Non-numeric ids make parseInt throw.
        if (!StringUtils.isNullOrEmpty(networkIdStr)) {
            adjustNetworkId = 0;
            if (!StringUtils.isNullOrEmpty(networkIdStr))
                adjustNetworkId = Integer.parseInt(networkIdStr);

            int currGroupId = -1, currFamilyId;
            if (!StringUtils.isNullOrEmpty(groupIdStr)) {
                currGroupId = Integer.parseInt(groupIdStr);
            }

            UserTypeEnum currUserType = PreferenceUtils.getUserType();
            ArrayList<String> allClassNameList = new ArrayList<>();
            if (!StringUtils.isNullOrEmpty(familyIdStr)) {
                currFamilyId = Integer.parseInt(familyIdStr);
            } else {
                currFamilyId = -1;
            }

            Log.d(TAG, "Logging: openAddClassToJoin currGroupId " + currGroupId);
            List<NetworkNode> schoolNetworkNodeList = UserUtils.getUserNetworks();
            boolean matchesExistingSchool = false;
            // Only a positive id that is among the user's networks counts as a match. Any other
            // id, including 0, goes to postUserToExistingNetworkRx.
            if (adjustNetworkId > 0 && schoolNetworkNodeList.size() > 0) {
                for (int i = 0; i < schoolNetworkNodeList.size(); i++) {
                    if (schoolNetworkNodeList.get(i).getKey().getId() == adjustNetworkId)
                        matchesExistingSchool = true;
                }
            }
            Log.d(TAG, "Logging: matchesExistingSchool " + matchesExistingSchool);
            Log.d(TAG, "Logging: currGroupId " + currGroupId);

            if (matchesExistingSchool) {
                // The class list is passed empty here, unlike the other class-picker launches,
                // which pass the names of mClassesNodes.
                LoginOnboardClassesFrag loginOnboardClassesFrag
                        = LoginOnboardClassesFrag.newInstance(adjustNetworkId,
                        currUserType, null, "", "", currGroupId,
                        currFamilyId, false, allClassNameList);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left)
                        .replace(R.id.content_fragment, loginOnboardClassesFrag)
                        .addToBackStack("loginOnboardClassesFrag").commit();
                // The flag is cleared only on the direct-open branch. The other branch leaves it
                // as it was.
                hasAddClassAdjustUtm = false;
            } else {
                postUserToExistingNetworkRx(adjustNetworkId);
            }
            closeDrawer();
        }
    }

    @Override
    public void openAddClassToJoin(final FamilyDisplay familyDisplay) {
        // A null family does nothing.
        if (familyDisplay != null) {
            int networkId;
            List<NetworkNode> schoolNetworkNodeList = UserUtils.getUserNetworks();
            NetworkSubTypeEnum networkSubTypeEnum;
            // The first of the user's networks is used. With no networks the picker gets -1 and a
            // null subtype.
            if (schoolNetworkNodeList.size() > 0) {
                networkId = schoolNetworkNodeList.get(0).getKey().getId();
                networkSubTypeEnum = schoolNetworkNodeList.get(0).getNetworkSubType();
            } else {
                networkId = -1;
                networkSubTypeEnum = null;
            }
            UserTypeEnum userTypeEnum = PreferenceUtils.getUserType();

            ArrayList<String> classNames = new ArrayList<>();
            if (mClassesNodes != null && mClassesNodes.size() > 0) {
                for (ContentNode contentNode : mClassesNodes) {
                    classNames.add(contentNode.getName());
                }
            }

            Fragment mFragment = LoginOnboardClassesFrag.newInstance(networkId,
                    userTypeEnum, networkSubTypeEnum, "", "", -1,
                    -1, false, classNames);
            Bundle familyDisplayBundle = new Bundle();
            familyDisplayBundle.putSerializable("FAMILY_DISPLAY", familyDisplay);
            mFragment.setArguments(familyDisplayBundle);

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.content_fragment, mFragment)
                    .addToBackStack("loginOnboardClassesFrag").commit();
        }
    }


    @Override
    public void onSchoolSelected(int currNetworkId, UserTypeEnum currUserType,
                                 NetworkSubTypeEnum currNetworkSubType,
                                 ArrayList<Integer> chosenSchoolList) {
        this.chosenSchoolList = chosenSchoolList;
        List<NetworkNode> schoolNetworkNodeList = UserUtils.getUserNetworks();
        // The user is reloaded when back navigation asked for it, or when the user has no networks
        // yet. A null list does not trigger a reload.
        if (shouldReloadUserLoader || (schoolNetworkNodeList != null && schoolNetworkNodeList.size() == 0)) {
            Log.d(TAG, "Logging: onSchoolSelected SchoolNetworkNodeList " + schoolNetworkNodeList);
            startUserLoader();
            shouldReloadUserLoader = false;
        }

        int currGroupId, currFamilyId;
        // These strings are set elsewhere and cleared to "" by resetAdjust. Null or empty means
        // -1, e.g. "" gives -1 and "42" gives 42.
        if (!StringUtils.isNullOrEmpty(currGroupIdStr)) {
            currGroupId = Integer.parseInt(currGroupIdStr);
        } else {
            currGroupId = -1;
        }
        if (!StringUtils.isNullOrEmpty(currFamilyIdStr)) {
            currFamilyId = Integer.parseInt(currFamilyIdStr);
        } else {
            currFamilyId = -1;
        }

        // A positive id opens the class picker for that school. A negative id reloads classes and
        // interests and then opens the drawer. Zero does nothing beyond the reload check.
        if (currNetworkId > 0) {
            ArrayList<String> classNames = new ArrayList<>();
            if (mClassesNodes != null && mClassesNodes.size() > 0) {
                for (ContentNode contentNode : mClassesNodes) {
                    classNames.add(contentNode.getName());
                }
            }

            Log.d(TAG, "Logging: onSchoolSelected networkId " + currNetworkId);
            LoginOnboardClassesFrag mFragment = LoginOnboardClassesFrag.newInstance(
                    currNetworkId, currUserType, currNetworkSubType, "",
                    "", currGroupId, currFamilyId, false, classNames);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.content_fragment, mFragment).addToBackStack("loginOnboardClassesFrag")
                    .commit();
        } else if (currNetworkId < 0) {
            shouldOpenDrawer = true;
            startNavDrwrClassesInterestGetLoader();
        }
    }

    @Override
    public void updateSchoolForBackNav() {
        // This makes the next onSchoolSelected reload the user, and it drops the suggestion
        // choices made for the previous school.
        shouldReloadUserLoader = true;
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userTypeEnum,
                                  boolean hasClassesSelected,
                                  String classNetworkName, String classGroupName,
                                  int currClassId,
                                  FolderDisplay openNewClassFolder) {
        Log.d(TAG, "Logging: selectedClassRegd currClassId " + currClassId);
        allowInterstitial = false;

        // -1 drops the remembered suggestion choices, so the next suggestion screen starts empty.
        if (currClassId == -1) {
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
        }

        // With classes chosen, the new class folder is opened if one is given, otherwise the
        // drawer. Either way classes and interests are reloaded.
        if (hasClassesSelected) {
            if (openNewClassFolder != null) {
                mOpenNewClassFolder = new FolderContentNode(openNewClassFolder);
            } else {
                shouldOpenDrawer = true;
            }
            startNavDrwrClassesInterestGetLoader();
        } else {
            if (familyDisplay != null) {
                // Earlier suggestion choices are passed back in, so returning to this screen
                // restores them. A null family shows nothing.
                Fragment mFragment = LoginOnboardClassesSuggestFrag.newInstance(familyDisplay.getFullName(),
                        familyDisplay.getFamilyKey().getId(), chosenSuggInstructorList,
                        chosenSuggClassIdList, openNewClassFolder, false);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_fragment, mFragment)
                        .addToBackStack("loginOnboardClassesSuggestFrag")
                        .commit();
            }
        }
    }

    @Override
    public void updateListsForBackNav(String instructor, String searchClassName, int prevPos) {
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void resetAdjust() {
        // Set to "" rather than null. onSchoolSelected treats both as absent and uses -1.
        currGroupIdStr = "";
        currFamilyIdStr = "";
        Log.d(TAG, "Logging: resetAdjust currGroupIdStr " + currGroupIdStr);
    }

    @Override
    public void addSuggestedClasses(List<FamilyDisplay> addClassesFamilyDisplayList,
                                    FolderDisplay currSuggFolderDisplay, boolean currOpenDrawer) {
        shouldOpenDrawer = currOpenDrawer;
        if (currSuggFolderDisplay != null) {
            mOpenNewClassFolder = new FolderContentNode(currSuggFolderDisplay);
        } else {
            // A null folder forces the drawer open, overriding the currOpenDrawer value assigned
            // just above.
            shouldOpenDrawer = true;
        }
        startNavDrwrClassesInterestGetLoader();
    }

    @Override
    public void updateSuggListsForBackNav(ArrayList<String> chosenSuggInstructorList,
                                          ArrayList<Integer> chosenSuggClassIdList) {
        // Kept so selectedClassRegd can restore these choices when it reopens the suggestion
        // screen.
        this.chosenSuggInstructorList = chosenSuggInstructorList;
        this.chosenSuggClassIdList = chosenSuggClassIdList;
    }

    @Override
    public void selectedInterestsRegistered(FolderDisplay openFolderDisplay, boolean currOpenDrawer) {
        shouldOpenDrawer = currOpenDrawer;
        allowInterstitial = false;

        // Unlike the class paths, a null folder here does not force the drawer open. The caller's
        // currOpenDrawer decides.
        if (openFolderDisplay != null) {
            mOpenNewInterestFolder = new FolderContentNode(openFolderDisplay);
        }
        startNavDrwrClassesInterestGetLoader();
    }

    @Override
    public void restartOfflineSyncing() {
        manualOfflineSyncStart();
    }

    private void launchSchoolFragFromAdjust() {
        List<NetworkNode> matchingSchoolNetworkNodeList = UserUtils.getUserNetworks();
        NetworkNode currNetworkNode = null;

        // Scans all networks, so the last one with a matching id wins. With no match nothing is
        // shown, and adjustNetworkId stays set.
        if (adjustNetworkId > 0 && matchingSchoolNetworkNodeList.size() > 0) {
            for (int i = 0; i < matchingSchoolNetworkNodeList.size(); i++) {
                if (matchingSchoolNetworkNodeList.get(i).getKey().getId() == adjustNetworkId) {
                    currNetworkNode = matchingSchoolNetworkNodeList.get(i);
                }
            }
        }
        Log.d(TAG, "Logging: launchSchoolFragFromAdjust currNetworkNode " + currNetworkNode);
        if (currNetworkNode != null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("ARG_IS_ONBOARDING", false);
            arguments.putBoolean("SCHOOL_CLASS_ADJUST_LINK", true);
            arguments.putSerializable("SCHOOL_NETWORK_NODE", currNetworkNode);
            // The add-class item is shared with the OneSignal path. Each launch gives it its own
            // bundle, and only this one marks SCHOOL_CLASS_ADJUST_LINK.
            mAddClassNavigationItem.setBundle(arguments);

            mCurrentNavItem = null;
            replaceFragmentToRoot(mAddClassNavigationItem);
            Log.d(TAG, "Logging: replaceFragmentToRoot mAddClassNavigationItem ");

            hasAddClassAdjustUtm = false;
            // Adjust state is cleared only after the school screen has been opened.
            adjustNetworkId = 0;
            closeDrawer();
        }
    }

    private void openClassFromOneSignal(String groupId, String classId, String className, boolean openClassFolder) {
        Log.d(TAG, "openClassFromOneSignal: " + classId + ", " + className + ", " + openClassFolder);
        Bundle classBundle = new Bundle();
        // The class screen becomes the new root. Ids are passed as strings, and openClassFolder is
        // only logged.
        NavigationItem navItem = new NavigationItem(ClassFragment.class, "");
        classBundle.putString("CLASS_NAME", className);
        classBundle.putString("CLASS_ID", classId);
        classBundle.putString("GROUP_ID", groupId);
        navItem.setBundle(classBundle);
        replaceFragmentToRoot(navItem);
    }

    private void launchSchoolFragFromOneSignal(String groupIdStr) {
        List<NetworkNode> schoolNetworkNodeList = UserUtils.getUserNetworks();
        NetworkNode currNetworkNode = null;
        // Ends up with the last of the user's networks
        if (schoolNetworkNodeList.size() > 0) {
            for (int i = 0; i < schoolNetworkNodeList.size(); i++) {
                currNetworkNode = schoolNetworkNodeList.get(i);
            }
        }
        Log.d(TAG, "Logging: launchSchoolFragFromOneSignal currNetworkNode " + currNetworkNode);
        // With no networks, a null node is put under SCHOOL_NETWORK_NODE.
        Bundle arguments = new Bundle();
        arguments.putBoolean("ARG_IS_ONBOARDING", false);
        arguments.putSerializable("SCHOOL_NETWORK_NODE", currNetworkNode);
        mAddClassNavigationItem.setBundle(arguments);

        mCurrentNavItem = null;
        replaceFragmentToRoot(mAddClassNavigationItem);
        Log.d(TAG, "Logging: replaceFragmentToRoot mAddClassNavigationItem ");

        closeDrawer();
    }

    private void loadV2ExperienceTips() {
        ApiV2RestClient.getApiV2Client().getExperienceTips(new retrofit.Callback<Object>() {
            @Override
            public void success(Object experienceTipsObj, Response response2) {
                if (experienceTipsObj != null) {
                    // The untyped response is serialized back to JSON and read again as a String
                    // map, so the keys can be looked up directly.
                    String json = new Gson().toJson(experienceTipsObj);
                    HashMap<String, String> experienceTipsMap = (new Gson()).fromJson(json, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    String vipProgressStr = experienceTipsMap.get("VIP_PROGRESS");
                    if (!StringUtils.isNullOrEmpty(vipProgressStr))
                        onSaveVipPcpToSharedPrefs("VIP_PROGRESS", vipProgressStr);
                    String vipStateStr = experienceTipsMap.get("VIP_STATE");
                    if (!StringUtils.isNullOrEmpty(vipStateStr))
                        onSaveVipPcpToSharedPrefs("VIP_STATE", vipStateStr);
                    String vipEligibleStr = experienceTipsMap.get("VIP_ELIGIBLE");
                    if (!StringUtils.isNullOrEmpty(vipEligibleStr))
                        onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE", vipEligibleStr);
                    String vipEligibleCountStr = experienceTipsMap.get("VIP_ELIGIBLE_COUNT");
                    if (!StringUtils.isNullOrEmpty(vipEligibleCountStr)) {
                        // A non-numeric count makes parseInt throw inside the callback, and none
                        // of the later keys get saved.
                        int vipEligibleCount = Integer.parseInt(vipEligibleCountStr);
                        onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", vipEligibleCount);
                    } else {
                        // VIP_ELIGIBLE_COUNT is the one key that is always written. A missing or
                        // empty value stores -1, so an older count is overwritten. The other VIP
                        // keys keep their previous values when absent.
                        onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", -1);
                    }
                } else {
                    Log.d(TAG, "no experience tips from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, error.getMessage());
            }
        });
    }

    private void loadV2UserBillingInfo() {
        ApiV2RestClient.getApiV2Client(true).getUserBillingInfo(new retrofit.Callback<UserBillingInfo>() {
            @Override
            public void success(UserBillingInfo userBillingInfo, Response response2) {
                if (userBillingInfo != null) {
                    Log.d(TAG, "Logging: loadV2UserBillingInfo ");
                    if (userBillingInfo.getPremiumState() != null) {
                        // The premium state is stored by its enum name.
                        onSaveVipPcpToSharedPrefs("PREMIUM_STATE", userBillingInfo.getPremiumState().name());

                        if (userBillingInfo.getPremiumState() == PremiumState.GOOGLE_SUBSCRIBED
                                || userBillingInfo.getPremiumState() == PremiumState.IOS_SUBSCRIBED) {
                            // MOBILE_SUBSCRIBER is only ever written as true here. A later
                            // response with another premium state leaves an earlier true in place.
                            onSaveVipPcpToSharedPrefs("MOBILE_SUBSCRIBER", true);

                        }

                        // OneSignal tags use "1" and "0" for pro, silver and gold. No tags are
                        // sent when the premium state is null.
                        Map<String, String> tags = new LinkedHashMap<>();
                        tags.put("is_pro", userBillingInfo.isPremium() ? "1" : "0");
                        tags.put("is_pro_silver", userBillingInfo.getPremiumLevel() == PremiumLevel.SILVER ? "1" : "0");
                        tags.put("is_pro_gold", userBillingInfo.getPremiumLevel() == PremiumLevel.GOLD ? "1" : "0");
                        OneSignal.sendTags(Utils.getOneSignalJson(tags));
                    } else {
                        Log.e(TAG, "no user billing info from V2 call");
                    }
                } else {
                    Log.e(TAG, "no user billing info from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getMessage());
            }
        });
    }

    /**
     * Loads user preferences into shared preferences. The experience-tips request happens only
     * from here, when the user is VIP eligible.
     */
    private void loadV2UserPrefs() {
        ApiV2RestClient.getApiV2Client().getUserPrefs(new retrofit.Callback<Object>() {
            @Override
            public void success(Object userPrefsObj, Response response2) {
                if (userPrefsObj != null) {
                    String json = new Gson().toJson(userPrefsObj);
                    Log.d(TAG, "Logging: loadV2UserPrefs json " + json);
                    HashMap<String, String> userPrefsMap = (new Gson()).fromJson(json, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    String vipProgramEligibleStr = userPrefsMap.get("VIP_PROGRAM_ELIGIBLE");
                    if (!StringUtils.isNullOrEmpty(vipProgramEligibleStr)) {
                        // Boolean.valueOf is true only for "true" in any letter case. Any other
                        // non-empty text stores false and skips the experience-tips request.
                        if (Boolean.valueOf(vipProgramEligibleStr))
                            loadV2ExperienceTips();
                        onSaveVipPcpToSharedPrefs("VIP_PROGRAM_ELIGIBLE", Boolean.valueOf(vipProgramEligibleStr));
                    }

                    String showAutoReminderPrefStr = userPrefsMap.get("AUTO_STUDY_REMINDER");
                    if (!StringUtils.isNullOrEmpty(showAutoReminderPrefStr)) {
                        onSaveAutoReminderPrefs("AUTO_STUDY_REMINDER", showAutoReminderPrefStr);
                    } else {
                        // A missing or empty reminder preference is stored as "NEVER" rather than
                        // left unchanged.
                        onSaveAutoReminderPrefs("AUTO_STUDY_REMINDER", "NEVER");
                    }

                    String newAndroidOnboardingStr = userPrefsMap.get("USE_NEW_ANDROID_ONBOARDING");
                    if (!StringUtils.isNullOrEmpty(newAndroidOnboardingStr))
                        onSaveVipPcpToSharedPrefs("USE_NEW_ANDROID_ONBOARDING", Boolean.valueOf(newAndroidOnboardingStr));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SbMainActivity.this);

                            // The flag is cleared before the activity starts, so the join-class
                            // screen opens at most once per flag set. It is checked only after a
                            // non-null prefs response.
                            if (prefs.getBoolean("EXTRA_SHOW_JOIN_CLASS", false)) {
                                prefs.edit().putBoolean("EXTRA_SHOW_JOIN_CLASS", false).apply();
                                Intent intent = new Intent(SbMainActivity.this, JoinClassActivity.class);
                                startActivityForResult(intent, 731);
                            }
                        }
                    });

                } else {
                    Log.d(TAG, "no user prefs from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, error.getMessage());
            }
        });
    }
}
