/*
 * Hosts GroupSelectFragment for the family id and high-school flag from its intent, and returns
 * the chosen GroupDisplay as an OK result under EXTRA_GROUP_DISPLAY. Picking the add entry opens
 * GroupAddActivity. A name that comes back from it is wrapped in a new GroupDisplay with id -1 and
 * returned the same way, so callers get one result shape for both existing and new groups.
 */
package com.calnorel.ui.classes;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sb.data.client.network.structure.GroupDisplay;

public class GroupSelectActivity extends SbAbstractClassActivity implements GroupSelectFragment.Callbacks {

    public static final String EXTRA_IS_HIGH_SCHOOL = "EXTRA_IS_HIGH_SCHOOL";
    public static final String EXTRA_FAMILY_ID = "EXTRA_FAMILY_ID";
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";


    private static final int REQUEST_ADD_GROUP = 100;

    @Override
    protected Fragment onCreateFragment() {
        // A missing family id is passed on as -1.
        return GroupSelectFragment.newInstance(getIntent().getIntExtra(EXTRA_FAMILY_ID, -1), getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
    }

    @Override
    public void onGroupSelected(GroupDisplay group) {
        Intent extras = new Intent();
        extras.putExtra(EXTRA_GROUP_DISPLAY, group);
        setResult(RESULT_OK, extras);
        finish();
    }

    @Override
    public void showAddNewGroup() {
        Intent intent = new Intent(this, GroupAddActivity.class);
        intent.putExtra(GroupAddActivity.EXTRA_IS_HIGH_SCHOOL, getIntent().getBooleanExtra(EXTRA_IS_HIGH_SCHOOL, false));
        startActivityForResult(intent, REQUEST_ADD_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled add, or one with no data, leaves this screen open so the user can choose
        // again.
        if(requestCode == REQUEST_ADD_GROUP && resultCode == RESULT_OK && data != null) {
            String groupName = data.getStringExtra(GroupAddActivity.EXTRA_GROUP_NAME);


            GroupDisplay group = new GroupDisplay(-1);
            group.setName(groupName);

            Intent extras = new Intent();
            extras.putExtra(EXTRA_GROUP_DISPLAY, group);
            setResult(RESULT_OK, extras);
            finish();
        }
    }
}
