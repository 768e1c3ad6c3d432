/*
 * Runs the first onboarding step. When the fragment reports a user type, this activity sets a
 * result code, posts an onboarding event, saves the type locally and sends it to the server on a
 * background thread. When that task finishes, the interest picker or the class picker is started
 * for a result. The child's outcome is relayed through the sticky events and this activity's
 * result, and then it finishes. Back goes to the home screen instead of closing the step.
 */
package com.calnorel.ui.onboarding;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.openapi.Settings;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * 
 * This activity lets the user pick a user type, then starts the class or interest selection.
 * 
 */

public class OnboardUserTypeActivity extends AbstractSbFragmentContainerActivity implements
        OnboardUserTypeFragment.Callbacks {

    private static final String TAG = OnboardUserTypeActivity.class.getSimpleName();

    /**
     * Holds the chosen type between onUserTypeSelected and startSelectionActivities. The latter
     * runs later, on the UI thread, once the background save is done.
     */
    private Enum userTypeEnum;

    public static final int RESULT_STUDENT = 2;
    public static final int RESULT_TEACHER = 3;
    public static final int RESULT_NONSTUDENT = 4;

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        return OnboardUserTypeFragment.newInstance();
    }

    @Override
    public void onUserTypeSelected(final UserTypeEnum userType) {
        Log.w(TAG, "User type selected: " + userType.name());
        userTypeEnum = userType;
        // A UserTypeEnum value other than these three sets no result and posts no event, but it is
        // still saved and leads to the class picker.
        switch (userType) {
            case STUDENT:
                setResult(RESULT_STUDENT);
                postOnboardingEvent(OnboardingEvent.STUDENT_USER);
                break;
            case TEACHER:
                setResult(RESULT_TEACHER);
                postOnboardingEvent(OnboardingEvent.TEACHER_USER);
                break;
            case NONSTUDENT:
                setResult(RESULT_NONSTUDENT);
                postOnboardingEvent(OnboardingEvent.NON_STUDENT_USER);
                break;
        }
        PreferenceUtils.saveUserType(userType);

        // The server call stays off the main thread. A failure is only logged, and onPostExecute
        // starts the next step whether or not the save succeeded.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // set the user type in the server
                    Settings.postDetails(PreferenceUtils.getToken(), "userType", userType.name());
                } catch (SbException e) {
                    Log.e(TAG, "Failed to save selected user type", e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                startSelectionActivities();
            }
        }.execute();

    }

    private void postOnboardingEvent(OnboardingEvent onboardingEvent) {
        // Called on the UI thread straight from onUserTypeSelected, before the background task
        // starts.
        UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), onboardingEvent);
    }
    
    public void startSelectionActivities() {
        Log.w(TAG, "User type selected: "+ userTypeEnum);
        // NONSTUDENT opens the interest picker with request code 1013; every other type opens the
        // class picker with 1012. onActivityResult matches these two codes.
        if(userTypeEnum == UserTypeEnum.NONSTUDENT) {
            Intent interestsPairingIntent = new Intent();
            interestsPairingIntent.setClass(this, OnboardInterestsActivity.class);
            startActivityForResult(interestsPairingIntent, 1013);
        } else {
            Intent schoolPairingIntent = new Intent();
            schoolPairingIntent.setClass(this, OnboardStudentTeacherActivity.class);
            startActivityForResult(schoolPairingIntent, 1012);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + intent + ")");
        Log.logIntentWithExtras(TAG, intent, "onActivityResult");

        super.onActivityResult(requestCode, resultCode, intent);
        // A child closed without setting a result returns RESULT_CANCELED. This activity then
        // stays open, so the user can pick a type again.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // A skip from either child finishes this step with the result set earlier in
        // onUserTypeSelected. For example, a student who skips returns RESULT_STUDENT (2).
        if (resultCode == Results.ONBOARD_SKIP) {
            Log.i(TAG, "Onboarding skipped");
            finish();
        } else if (requestCode == 1012) { //Student or teacher
            if(resultCode == Results.ONBOARD_STUDENT_TEACHER)
                Log.w(TAG, "Logging:Results.ONBOARD_STUDENT_TEACHER 2 ");
                
                // Only the log line depends on the result check above. The sticky ClassAddedEvent
                // is read in every case, and when it is present the result becomes
                // ONBOARD_STUDENT_TEACHER.
                ClassAddedEvent classAddedEvent = EventBus.getDefault().getStickyEvent(ClassAddedEvent.class); 
            if (classAddedEvent != null) {
                Log.i(TAG, "Added class: " + classAddedEvent.getFolderDisplay());
                setResult(Results.ONBOARD_STUDENT_TEACHER);
            }
            finish();
        } else if (requestCode == 1013){  //Non-student
            Log.d(TAG, "Logging:back from onboarding ONBOARDING_NONSTUDENT ONBOARDING_NONSTUDENT");
            // When the sticky event is present, the interest posted by OnboardInterestsActivity
            // replaces the result with ONBOARD_INTEREST; otherwise the earlier result stays.
            InterestAddedEvent interestAddedEvent = EventBus.getDefault().getStickyEvent(InterestAddedEvent.class);
            if (interestAddedEvent != null) {
                Log.i(TAG, "Added interest: " + interestAddedEvent.getFolderContentNode());
                setResult(Results.ONBOARD_INTEREST);
            }
            finish();
        }
    }
    
    @Override
    public void onBackPressed() { 
        // Launching the home screen as a new task sends the app to the background without
        // finishing this activity, so back never ends this step.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

}
