/*
 * Hosts the class search fragment and returns the user's pick to the caller. A chosen group comes
 * back as RESULT_OK with the group under EXTRA_GROUP_DISPLAY. The "class not found" row comes back
 * as RESULT_SELECT_SUBJECT with no data. Both paths finish the activity.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.GroupDisplay;

public class ClassSearchActivity
        extends SbAbstractClassActivity
        implements ClassSearchFragment.Callbacks {

    public static final String EXTRA_NETWORK_ID = "EXTRA_NETWORK_ID";
    public static final String EXTRA_NETWORK_NAME = "EXTRA_NETWORK_NAME";
    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";
    @SuppressWarnings("unused")
    private static final String TAG = ClassSearchActivity.class.getSimpleName();
    /**
     * RESULT_FIRST_USER is the first code Android leaves free for app results, so this value
     * cannot clash with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_SELECT_SUBJECT = RESULT_FIRST_USER;

    @Override
    protected Fragment onCreateFragment() {
        // A missing network id becomes -1 and a missing high-school flag becomes false.
        return ClassSearchFragment.newInstance(getIntent().getIntExtra(EXTRA_NETWORK_ID, -1),
                getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false),
                getIntent().getStringExtra(EXTRA_NETWORK_NAME));
    }

    @Override
    public void onGroupSelected(GroupDisplay group) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_GROUP_DISPLAY, group);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onSelectSubject() {
        setResult(RESULT_SELECT_SUBJECT);
        finish();
    }

}
