/*
 * Hosts a StudyGuideInterstitialFragment built from the DocumentBase passed in the launching
 * intent, titles the screen, and turns the fragment's purchase callbacks into activity results.
 * Each purchase callback sets its own result code, returns the launching intent as data and
 * finishes. Billing results for request codes 10002 and 10004 that arrive here are forwarded to
 * the held fragment reference. That reference is set when the fragment is created here or, if
 * still null, when the fragment links itself through onLinkFragment.
 */
package com.calnorel.ui.studyguides;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sb.data.client.document.DocumentBase;
import com.calnorel.R;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;
import com.calnorel.util.Log;

public class StudyGuideInterstitialActivity extends AbstractSbFragmentContainerActivity implements StudyGuideInterstitialFragment.Callbacks {
	
	/**
	 * Result codes 2 through 6 tell the caller which purchase finished; the year, quarter, month
	 * and semester values equal those declared in ProAwarenessActivity.
	 */
	public static final int RESULT_DOCUMENT_PURCHASED = 0x2;
	public static final int RESULT_YEAR_PURCHASED = 0x3;
	public static final int RESULT_QUARTER_PURCHASED = 0x4;
	public static final int RESULT_MONTH_PURCHASED = 0x5;
	public static final int RESULT_SEMESTER_PURCHASED = 0x6;
	private static final String TAG = StudyGuideInterstitialActivity.class.getSimpleName();
	public static final String EXTRA_DOCUMENT_BASE = "EXTRA_DOCUMENT_BASE";
    /**
     * Held so onActivityResult can forward to it; stays null until onCreateFragment or
     * onLinkFragment sets it.
     */
    private StudyGuideInterstitialFragment mStudyGuideInterstitialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate(" + mStudyGuideInterstitialFragment);
        setTitle(R.string.sb_pro);
    }

    @Override
    protected EventCategory getAnalyticsEventCategory() {
        return EventCategory.STUDY_GUIDES;
    }

    @Override
    protected Fragment onCreateFragment() {
    	Log.d(TAG, "onCreateFragment(" + mStudyGuideInterstitialFragment);
        // The extra is cast to DocumentBase; if it is missing, getSerializableExtra gives null and
        // that null is what newInstance receives.
        mStudyGuideInterstitialFragment = StudyGuideInterstitialFragment.newInstance((DocumentBase)getIntent().getSerializableExtra(EXTRA_DOCUMENT_BASE));
        return mStudyGuideInterstitialFragment;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forward payment results to the fragment
	    if ((requestCode == 10002 || requestCode == 10004) && mStudyGuideInterstitialFragment != null) {
	    	// Only these two request codes reach the fragment, and only once a reference is held;
	    	// every other result stops at the super call.
	    	mStudyGuideInterstitialFragment.onActivityResult(requestCode, resultCode, data);
	    }
	}

    @Override
    public void onDocumentPurchase(int docId) {
    	// docId is not used here; the launching intent is returned unchanged as the result data.
    	setResult(RESULT_DOCUMENT_PURCHASED, getIntent());
        finish();
    }
    
    @Override
	public void onYearPurchase() {
    	setResult(RESULT_YEAR_PURCHASED, getIntent());
        finish();
	}

    @Override
	public void onSemesterPurchase() {
    	setResult(RESULT_SEMESTER_PURCHASED, getIntent());
        finish();
	}

    @Override
	public void onQuarterPurchase() {
    	setResult(RESULT_QUARTER_PURCHASED, getIntent());
        finish();
	}

    @Override
	public void onMonthPurchase() {
    	setResult(RESULT_MONTH_PURCHASED, getIntent());
        finish();
	}

    @Override
    public void onLinkFragment(StudyGuideInterstitialFragment studyGuideInterstitialFragment) {
        // An existing reference is kept, so a fragment created in onCreateFragment is not replaced
        // by a later link call.
        if (mStudyGuideInterstitialFragment == null) {
            mStudyGuideInterstitialFragment = studyGuideInterstitialFragment;
        }
    }

}
