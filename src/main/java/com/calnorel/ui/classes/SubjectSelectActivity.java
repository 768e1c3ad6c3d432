/*
 * Hosts the subject picker and hands the chosen subject back to its caller. The network id and
 * starting name arrive as intent extras and are passed to the fragment. When the fragment reports
 * a selection, the subject goes into a result intent, and the activity finishes with RESULT_OK.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.SubjectDisplay;

/**
 * An activity that sends the user to select a subject.
 */

public class SubjectSelectActivity extends SbAbstractClassActivity
        implements SubjectSelectFragment.Callbacks {
    public static final String EXTRA_SUBJECT_NAME = "EXTRA_SUBJECT_NAME";
    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_SUBJECT_DISPLAY = "EXTRA_SUBJECT_DISPLAY";

    @Override
    protected Fragment onCreateFragment() {
        // A missing network id extra becomes -1, and a missing name extra becomes null.
        return SubjectSelectFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1),
                getIntent().getStringExtra(EXTRA_SUBJECT_NAME));
    }

    @Override
    public void onSubjectSelected(SubjectDisplay subject) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SUBJECT_DISPLAY, subject);
        setResult(RESULT_OK, data);
        finish();
    }
}
