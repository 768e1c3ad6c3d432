/*
 * Hosts GroupAddFragment and passes it the high-school flag from its own intent. It ends with the
 * entered name as an OK result under EXTRA_GROUP_NAME, or with a cancelled result that carries no
 * data.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class GroupAddActivity extends SbAbstractClassActivity implements GroupAddFragment.Callbacks {

    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";

    @Override
    protected Fragment onCreateFragment() {
        return GroupAddFragment.newInstance(getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    public void onAddGroup(String group) {
        Intent extras = new Intent();
        extras.putExtra(EXTRA_GROUP_NAME, group);
        setResult(RESULT_OK, extras);
        finish();
    }

    @Override
    public void onAddGroupCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
