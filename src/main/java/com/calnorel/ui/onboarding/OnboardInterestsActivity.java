/*
 * Hosts OnboardInterestsFragment and turns its callbacks into this activity's outcome. A picked
 * interest sets ONBOARD_INTEREST and posts a sticky InterestAddedEvent; a null pick sets
 * ONBOARD_SKIP. Either way the activity finishes, so the caller reads the result code and then the
 * sticky event. startOverInterest restarts the screen.
 */
package com.calnorel.ui.onboarding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

/**
 * 
 * This activity lets the user pick an interest.
 * 
 */

public class OnboardInterestsActivity extends AbstractSbFragmentContainerActivity implements
        OnboardInterestsFragment.Callbacks {

    private static final String TAG = OnboardInterestsActivity.class.getSimpleName();

    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * On Honeycomb and later recreate() is used; older versions restart by finishing and
     * relaunching the same intent.
     */
    private final boolean mIsNonGingerbrd = currentapiVersion >= Build.VERSION_CODES.HONEYCOMB;

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.GENERAL;
    }

    @Override
    protected Fragment onCreateFragment() {
        return OnboardInterestsFragment.newInstance(true);
    }

    @Override
    public void addSelectedInterest(FolderContentNode contentNode) {
        Log.w(TAG, "Logging: callback addSelectedInterest "  + contentNode); 
        // A null node means the user skipped, so no event is posted.
        if (contentNode != null) {
            setResult(Results.ONBOARD_INTEREST);
            // The event is posted as sticky so it stays on the bus after this activity finishes,
            // where OnboardUserTypeActivity picks it up with getStickyEvent.
            EventBus.getDefault().postSticky(new InterestAddedEvent(contentNode));
        } else {
            setResult(Results.ONBOARD_SKIP);
        }
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    public void startOverInterest() {
        if (mIsNonGingerbrd) {
            recreate();
        } else {
            // The intent is read first so that the relaunched copy starts with the same intent and
            // extras.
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
