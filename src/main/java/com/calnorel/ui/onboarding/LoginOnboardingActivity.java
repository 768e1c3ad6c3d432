/*
 * Runs the onboarding flow that follows login or sign-up inside one fragment container. Screens
 * replace each other in turn: user type, then schools (students and teachers) or interests
 * (non-students), then classes and, for students, suggested classes, then an optional pro
 * awareness screen. Each fragment reports back through a callback, and the activity keeps the
 * chosen schools, typed instructor and class, current class id and suggestion lists so that
 * screens rebuilt on back navigation can be prefilled. It clears them when the user backs out of
 * school selection. Completion paths end in startMainActivity, which configures and launches the
 * main screen and finishes this activity.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.transition.ChangeBounds;
import android.view.View;
import android.widget.TextView;

import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.GCMUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interface of each onboarding fragment and of the pricing fragment, so
 * every fragment hands its result here and this class picks the next screen.
 */
public class LoginOnboardingActivity extends AbstractSbFragmentContainerActivity implements ISbTrackingActivity,
        AcceptProDialogFragment.Callbacks, LoginOnboardUserTypeFrag.Callbacks,
        LoginOnboardSchoolsFrag.Callbacks, LoginOnboardInterestsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks,
        LoginOnboardProAwarenessFrag.Callbacks, ProPricingFragment.Callbacks {

    /**
     * True only when the LOGIN_TYPE extra equals "SIGN_UP"; startMainActivity reads it when
     * deciding whether to show the join-class prompt.
     */
    private boolean mIsNewUser;
    /**
     * Raw LOGIN_TYPE extra, forwarded to the main activity only when it is neither null nor empty.
     */
    private String loginType;
    /**
     * Class id reported by the classes screen. -1 means none and also clears the suggestion lists;
     * the int default is 0 until a callback sets it. startMainActivity treats any value below 1 as
     * no class chosen.
     */
    private int currClassId;
    /**
     * Instructor and class name typed on the classes screen, passed back into
     * LoginOnboardClassesFrag so the fields are refilled when that screen is rebuilt.
     */
    private String newInstructorStr;
    private String newClassName;

    /**
     * Duration in milliseconds of the ChangeBounds shared-element transition into the second
     * screen.
     */
    private static final int TRANS_TIME = 500;
    /**
     * Transition names given to the source views in the student branch; they match the literals
     * passed to addSharedElement there.
     */
    private static final String TRANSITION_NAME_TEXTVIEW = "txtview1";
    private static final String TRANSITION_NAME_USERTYPE = "btn_usertype_lay1";

    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
    /**
     * Set when a user type is chosen; startMainActivity only checks whether it is STUDENT.
     */
    private UserTypeEnum userType;
    /**
     * Suggested instructors and class ids remembered from the suggestion screen; a null class id
     * list is one of the conditions for showing the join-class prompt.
     */
    private ArrayList<String> chosenSuggInstructorList;
    private ArrayList<Integer> chosenSuggClassIdList;
    /**
     * School ids remembered from the schools screen, used to prefill it when it is recreated.
     */
    private ArrayList<Integer> chosenSchoolList;
    /**
     * First pricing fragment linked through onLinkFragment; later links are ignored.
     */
    private ProPricingFragment mProPricingFragment;


    /**
     * Activity result codes set as soon as the user type is chosen, so the caller learns the type
     * even if onboarding stops early.
     */
    public static final int RESULT_STUDENT = 2;
    public static final int RESULT_TEACHER = 3;
    public static final int RESULT_NONSTUDENT = 4;

    /**
     * Request codes compared in onActivityResult.
     */
    private static final int GET_USER_TYPE = 60063;
    private static final int REQ_PRO_AWARENESS = 60064;

    public enum PostLoginEvent {
        ACCEPT_PRO_MODAL, ONBOARDING, PRO_AWARENESS
    }

    private static final String TAG = LoginOnboardingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Onboarding stays in portrait.
        lockOrientation(true);

        Intent intent = getIntent();
        loginType = getIntent().getStringExtra("LOGIN_TYPE");
        // Any other login type, including a missing extra, counts as an existing user.
        mIsNewUser = "SIGN_UP".equals(loginType);
        Log.d(TAG, "Logging: intent getDataString " + intent);
        Log.d(TAG, "Logging: intent getDataString " + intent.getExtras());
        Log.d(TAG, "Logging: intent getDataString " + intent.getDataString());

        trackEvent(EventCategory.LOGGED_OUT_VIEW, EventAction.splash_screen);
    }

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        // First screen shown in the container is the user type chooser.
        return LoginOnboardUserTypeFrag.newInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides Intercom in-app messages each time the activity resumes, so they do not cover the
        // onboarding screens.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    private void lockOrientation(boolean lock) {
        if (lock) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onUserTypeSelected(UserTypeEnum userType, View sharedElement, TextView sharedElement1, TextView sharedElement2) {
        Log.d(TAG, "Logging: onUserTypeSelected: " + userType);
        if (userType != null) {
            Log.d(TAG, "Logging: userType: " + userType);
            PreferenceUtils.saveUserType(userType);
            switch (userType) {
                case STUDENT: {
                    this.userType = UserTypeEnum.STUDENT;
                    Fragment fragment = LoginOnboardSchoolsFrag.newInstance(userType, chosenSchoolList, true);
                    // ChangeBounds belongs to android.transition, which exists only from API 21,
                    // so older devices get the plain fragment swap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ChangeBounds changeBound = new ChangeBounds();
                        changeBound.setDuration(TRANS_TIME);
                        fragment.setSharedElementEnterTransition(changeBound);
                    }
                    fragment.setAllowEnterTransitionOverlap(true);
                    fragment.setAllowReturnTransitionOverlap(true);
                    setResult (RESULT_STUDENT);
                    postOnboardingEvent(OnboardingEvent.STUDENT_USER);
                    // Names the source views so they match the names given to addSharedElement
                    // below.
                    ViewCompat.setTransitionName(sharedElement, TRANSITION_NAME_USERTYPE);
                    ViewCompat.setTransitionName(sharedElement1, TRANSITION_NAME_TEXTVIEW);
                    // The back stack name "loginOnboardSchoolsFrag" is what onBackPressed looks
                    // for to clear the remembered selections.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack("loginOnboardSchoolsFrag")
                            .addSharedElement(sharedElement, "btn_usertype_lay1")
                            .addSharedElement(sharedElement1, "txtview1")
                            .commit();
                    break;
                }
                case TEACHER: {
                    this.userType = UserTypeEnum.TEACHER;
                    Fragment fragment = LoginOnboardSchoolsFrag.newInstance(userType, chosenSchoolList, true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ChangeBounds changeBound = new ChangeBounds();
                        changeBound.setDuration(TRANS_TIME);
                        fragment.setSharedElementEnterTransition(changeBound);
                    }
                    fragment.setAllowEnterTransitionOverlap(true);
                    fragment.setAllowReturnTransitionOverlap(true);
                    setResult (RESULT_TEACHER);
                    postOnboardingEvent(OnboardingEvent.TEACHER_USER);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack("loginOnboardSchoolsFrag")
                            .addSharedElement(sharedElement, "btn_usertype_lay2")
                            .addSharedElement(sharedElement1, "txtview2")
                            .commit();
                    break;
                }
                case NONSTUDENT: {
                    this.userType = UserTypeEnum.NONSTUDENT;
                    // Non-students skip schools and classes and go straight to interest selection.
                    Fragment fragment = LoginOnboardInterestsFrag.newInstance(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ChangeBounds changeBound = new ChangeBounds();
                        changeBound.setDuration(TRANS_TIME);
                        fragment.setSharedElementEnterTransition(changeBound);
                    }
                    fragment.setAllowEnterTransitionOverlap(true);
                    fragment.setAllowReturnTransitionOverlap(true);
                    setResult (RESULT_NONSTUDENT);
                    postOnboardingEvent(OnboardingEvent.NON_STUDENT_USER);
                            getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment)
                            .addToBackStack("loginOnboardInterestsFrag")
                            .addSharedElement(sharedElement, "btn_usertype_lay3")
                            .addSharedElement(sharedElement1, "txtview3")
                            .commit();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onSchoolSelected(int schoolId, UserTypeEnum userType, NetworkSubTypeEnum networkSubType, ArrayList<Integer> schoolList) {
        // Stored before branching so the list survives whichever screen comes next.
        chosenSchoolList = schoolList;
        //schoolId > 0: a school has been selected, continue with the classes frag
        if (schoolId > 0) {
            // Passes the remembered instructor, class name and currClassId so a revisited classes
            // screen shows earlier input.
            LoginOnboardClassesFrag fragment = LoginOnboardClassesFrag.newInstance(schoolId, userType,
                    networkSubType, newInstructorStr, newClassName, -1, currClassId, true, null);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.container, fragment)
                    .addToBackStack("loginOnboardClassesFrag")
                    .commit();
        }
        //schoolId == 0: finish the onboarding flow
        else if (schoolId == 0){
            finishSuggestedFrag(userType);
        }
        //schoolId < 0: skip action, show the non-pro finish frag
        else {
            // The only difference between the two branches is the boolean passed to the finish
            // screen: true for students, false otherwise.
            if (userType == UserTypeEnum.STUDENT) {
                LoginOnboardNonProAwareFinishFrag fragment = LoginOnboardNonProAwareFinishFrag.newInstance(null, true);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.container, fragment)
                        .addToBackStack("loginOnboardNonProAwareFinishFrag")
                        .commit();
            } else {
                LoginOnboardNonProAwareFinishFrag fragment = LoginOnboardNonProAwareFinishFrag.newInstance(null, false);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.container, fragment)
                        .addToBackStack("loginOnboardNonProAwareFinishFrag")
                        .commit();
            }
        }
    }

    @Override
    public void updateSchoolForBackNav() {
        chosenSchoolList = null;
        newInstructorStr = null;
        newClassName = null;
        currClassId = -1;
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
        Log.d(TAG, "Logging: chosenSchoolList " + chosenSchoolList);
    }

    private void postOnboardingEvent(OnboardingEvent event) {
        // Posts the event with the token stored in preferences.
        UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
    }

    @Override
    public void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean saved) {
        finishSuggestedFrag(UserTypeEnum.NONSTUDENT);
    }

    @Override
    public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType,
                                  boolean skipSuggestions, String newInstructorStr, String newClassName,
                                  int currClassId, FolderDisplay folderDisplay) {
        this.newInstructorStr = newInstructorStr;
        this.newClassName = newClassName;
        this.currClassId = currClassId;
        if(currClassId == -1) {
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
        }
        if(skipSuggestions) {
            finishSuggestedFrag(userType);
        }
        else {
            if (userType == UserTypeEnum.STUDENT) {
                // familyDisplay must be non-null on this path, since its full name and family key
                // id are read directly.
                LoginOnboardClassesSuggestFrag fragment = LoginOnboardClassesSuggestFrag.newInstance(
                        familyDisplay.getFullName(), familyDisplay.getFamilyKey().getId(),
                        chosenSuggInstructorList, chosenSuggClassIdList, folderDisplay, true);
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.container, fragment)
                        .addToBackStack("loginOnboardClassesSuggestFrag")
                        .commit();
            } else {
                finishSuggestedFrag(userType);
            }
        }
    }

    @Override
    public void updateListsForBackNav(String instructor, String className, int classId) {
        this.newInstructorStr = instructor;
        this.newClassName = className;
        this.currClassId = classId;
        if(currClassId == -1) {
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
        }
        Log.d(TAG, "Logging: updateListsForBackNav currClassId " + currClassId);
    }

    @Override
    public void addSuggestedClasses(List<FamilyDisplay> selItems, FolderDisplay folderDisplay, boolean saved) {
        finishSuggestedFrag(UserTypeEnum.STUDENT);
    }

    @Override
    public void updateSuggListsForBackNav(ArrayList<String> listInstructors, ArrayList<Integer> listIds) {
        chosenSuggInstructorList = listInstructors;
        chosenSuggClassIdList = listIds;
    }

    @Override
    public void onFreeProAwareness() {
        Log.d(TAG, "Logging: onFreeProAwareness ");
        startMainActivity();
    }

    @Override
    public void onShowProPricing() {
        UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.onboarding.name());
        Intent intent = new Intent(this, UpgradeInterstitialActivity.class);
        intent.putExtra("SOURCE_TYPE", SourceType.sliding_menu.name());
        startActivityForResult(intent, 10003);
    }


    @Override
    public void onFree() {
        Log.d(TAG, "Logging: onFree ");
        startMainActivity();
    }

    @Override
    public void onYearPurchase() {
        startMainActivity();
    }

    @Override
    public void onSemesterPurchase() {
        startMainActivity();
    }

    @Override
    public void onQuarterPurchase() {
        startMainActivity();
    }

    @Override
    public void onMonthPurchase() {
        Log.d(TAG, "Logging: onMonthPurchase ");
        startMainActivity();
    }

    @Override
    public void onLinkFragment(ProPricingFragment mFragment) {
        Log.d(TAG, "Logging:onLinkFragment1 " + mFragment);
        if (mProPricingFragment == null) {
            Log.d(TAG, "Logging:onLinkFragment " + mFragment);
            mProPricingFragment = mFragment;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the user type, pro awareness and finish screens
        if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                .toString().equals("loginOnboardUserTypeFrag")) {
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                .toString().equals("loginOnboardProAwarenessFrag")) {
        }  else if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                .toString().equals("loginOnboardNonProAwareFinishFrag")) {
        }  else if (getSupportFragmentManager().getBackStackEntryCount() > 0
                && getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName()
                .toString().equals("loginOnboardSchoolsFrag")) {
            chosenSchoolList = null;
            newInstructorStr = null;
            newClassName = null;
            currClassId = -1;
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
            // popBackStackImmediate pops synchronously, so the previous screen is showing when
            // this method returns.
            getSupportFragmentManager().popBackStackImmediate();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onAcceptProDialogDismiss() {
        startMainActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result without data is ignored
        if (requestCode != REQ_PRO_AWARENESS && resultCode == Activity.RESULT_CANCELED && data == null) {
            return;
        }
        if (requestCode == GET_USER_TYPE) {
            startMainActivity();
        }
        else if (requestCode == REQ_PRO_AWARENESS) {
            // Only RESULT_OK moves on; any other result leaves the user on the current screen.
            if (resultCode == Activity.RESULT_OK) {
                startMainActivity();
            }
        }
        else if (requestCode == 10003) {
            // Result codes 3, 5 and 6 from the interstitial launch the main activity; any other
            // code keeps onboarding open.
            switch (resultCode) {
                case 3:
                case 5:
                case 6:
                    startMainActivity();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the PRO_FOR_ALL preference is true the pro awareness screen is skipped and the main
     * activity opens at once; otherwise the awareness screen is pushed under the name
     * onBackPressed ignores.
     */
    private void finishSuggestedFrag(UserTypeEnum userType) {
        boolean isProForAll = PreferenceUtils.getSharedPrefValue(this, "PRO_FOR_ALL", false);
        if (isProForAll) {
            startMainActivity();
        } else {
            LoginOnboardProAwarenessFrag fragment = LoginOnboardProAwarenessFrag.newInstance(userType);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.container, fragment)
                    .addToBackStack("loginOnboardProAwarenessFrag")
                    .commit();
        }
    }

    /**
     * Overrides the new-user flag before launching, which changes the showJoinClass result.
     */
    private void startMainActivity(boolean isNewUser) {
        mIsNewUser = isNewUser;
        startMainActivity();
    }

    /**
     * Sets up the main screen intent and launches it, then finishes this activity. CLEAR_TOP keeps
     * an existing main activity instance from being stacked twice.
     */
    private void startMainActivity() {
        Log.d(TAG, "startMainActivity: event queue is empty - launching SbMainActivity");

        // GCM handling runs only when Utils.isAmazon() is false.
        if (!Utils.isAmazon()) {
            GCMUtils.Companion.handleGcm(this);
        }
        Intent mainActivityIntent = new Intent(this, SbMainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d(TAG, "Logging: loginType " + loginType);
        if(!StringUtils.isNullOrEmpty(loginType)) {
            mainActivityIntent.putExtra("LOGIN_TYPE", loginType);
        }
        // Example: a new sign-up student with currClassId 0 or -1 and no suggestion list gets
        // showJoinClass true and the sliding menu closed. A student who picked class 15, or any
        // teacher, gets the menu open.
        boolean showJoinClass = mIsNewUser && userType == UserTypeEnum.STUDENT
                && currClassId < 1 && chosenSuggClassIdList == null;
        if(showJoinClass) {
            mainActivityIntent.putExtra("SLIDING_MENU_OPEN", false);
        } else {
            mainActivityIntent.putExtra("SLIDING_MENU_OPEN", true);
        }
        // Also written to default shared preferences, so the value can be read later without this
        // intent; apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("EXTRA_SHOW_JOIN_CLASS", showJoinClass)
                .apply();
        // If a sticky interest or class added event is on the EventBus, the caller receives
        // ONBOARD_LOGIN_DONE with the main intent as its data. Either event sets the same result.
        if (EventBus.getDefault().getStickyEvent(InterestAddedEvent.class) != null) {
            setResult(Results.ONBOARD_LOGIN_DONE, mainActivityIntent);
        }
        if (EventBus.getDefault().getStickyEvent(ClassAddedEvent.class) != null) {
            setResult(Results.ONBOARD_LOGIN_DONE, mainActivityIntent);
        }
        // pass this intent's data on to the main activity
        if (getIntent() != null && getIntent().getData() != null) {
            mainActivityIntent.setData(getIntent().getData());
        }
        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Pushes the user type screen from the bottom under the name "loginOnboardUserTypeFrag", which
     * onBackPressed refuses to pop.
     */
    private void showOnboarding() {
        if (getSupportFragmentManager() != null) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                    .replace(R.id.container, new LoginOnboardUserTypeFrag())
                    .addToBackStack("loginOnboardUserTypeFrag")
                    .commit();
        }
    }

    @Override
    public void resetAdjust() {
        //Not required to implement
    }

}
