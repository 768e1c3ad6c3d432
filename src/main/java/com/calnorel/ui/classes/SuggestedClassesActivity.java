package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.calnorel.R;

/**
 * Hosts the join-a-class prompt: the suggested classes list, then the instructors of the class
 * picked there. Started with FAMILY_ID_EXTRA (and FAMILY_NAME_EXTRA) it opens straight on that
 * class's instructors. Picking an instructor returns RESULT_OK with EXTRA_ADDED_FOLDER_DISPLAY.
 */
public class SuggestedClassesActivity extends AppCompatActivity {
    private static final String FAMILY_ID_EXTRA = "FAMILY_ID_EXTRA";
    private static final String FAMILY_NAME_EXTRA = "FAMILY_NAME_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_classes);

        // After a restore the fragment manager has already put back the fragment shown.
        if (savedInstanceState == null) {
            int familyId = getIntent().getIntExtra(FAMILY_ID_EXTRA, -1);
            if (familyId >= 0) {
                showInstructorList(familyId, getIntent().getStringExtra(FAMILY_NAME_EXTRA));
            } else {
                showClassesList();
            }
        }
    }

    /**
     * Shows the instructors of the given class (family).
     */
    public void showInstructorList(int familyId, String familyName) {
        Fragment fragment = new SuggestedInstructorsFragment();
        Bundle args = new Bundle();
        args.putInt(FAMILY_ID_EXTRA, familyId);
        args.putString(FAMILY_NAME_EXTRA, familyName != null ? familyName : "");
        fragment.setArguments(args);
        showFragment(fragment);
    }

    public void showClassesList() {
        showFragment(new SuggestedClassesFragment());
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, fragment)
                .commit();
    }
}
