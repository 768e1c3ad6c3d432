/*
 * Hosts OnboardStudentTeacherFragment and turns its callbacks into this activity's outcome. A
 * chosen class sets ONBOARD_STUDENT_TEACHER and posts a sticky ClassAddedEvent. A null choice sets
 * ONBOARD_SKIP. In both cases the activity finishes, so the caller gets the result code and can
 * read the sticky event. startOverClass restarts the screen.
 */
package com.calnorel.ui.onboarding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.sb.data.client.document.storage.FolderDisplay;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;

import de.greenrobot.event.EventBus;

/**
 * 
 * This activity lets a student or teacher pick a class.
 * 
 */

public class OnboardStudentTeacherActivity extends AbstractSbFragmentContainerActivity implements
        OnboardStudentTeacherFragment.Callbacks {

    private static final String TAG = OnboardStudentTeacherActivity.class.getSimpleName();
    
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";

    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Honeycomb and later restart with recreate(); earlier versions finish and relaunch the
     * current intent instead.
     */
    private final boolean mIsNonGingerbrd = currentapiVersion >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        return OnboardStudentTeacherFragment.newInstance(true);
    }

    @Override
    public void addSelectedClass(FolderDisplay groupDisplay) {
        if (groupDisplay != null) {
            setResult(Results.ONBOARD_STUDENT_TEACHER);
            // The event is sticky, so it outlives this activity.
            // OnboardUserTypeActivity.onActivityResult reads it back after finish().
            EventBus.getDefault().postSticky(new ClassAddedEvent(groupDisplay));
        } else {
            setResult(Results.ONBOARD_SKIP);
        }
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void startOverClass(boolean networkChanged) {
        if (mIsNonGingerbrd) {
            recreate();
        } else {
            final Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
    }

}
