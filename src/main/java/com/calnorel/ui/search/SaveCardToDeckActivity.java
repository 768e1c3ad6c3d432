/*
 * Hosts the deck picker fragment for saving one card and lets the user add a class or an interest
 * without leaving the screen. onCreate copies the four card extras from the launching intent into
 * that fragment's arguments. The add-class and add-interest flows stack onboarding fragments on
 * the same container and report back through the callback methods. When a class or interest is
 * registered, the backpack is reloaded through the loader, the stacked fragments are popped and
 * the deck fragment is asked to show its create dialog. Each non-empty load refreshes the folder
 * list whose names are later handed to the classes fragment.
 */
package com.calnorel.ui.search;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentDisplayBase;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The four implemented interfaces carry the school, class, suggestion and interest steps back
 * here; the suggestion choices and group and family ids are kept in fields between those steps.
 */
public class SaveCardToDeckActivity extends AppCompatActivity implements LoginOnboardSchoolsFrag.Callbacks, LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks, LoginOnboardInterestsFrag.Callbacks {

    private static final String TAG = SaveCardToDeckActivity.class.getSimpleName();
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String TAG_SAVE_CARD_TO_DECK = "SaveCardToDeckFragment";

    /**
     * Instructor choices from the suggestions screen, restored when that screen is reopened;
     * cleared on school back navigation or when no class is chosen.
     */
    private ArrayList<String> chosenSuggInstructorList;
    private ArrayList<Integer> chosenSuggClassIdList;
    /**
     * Parsed in onSchoolSelected; null or empty means -1, and resetAdjust sets it to empty.
     */
    private String currGroupIdStr;
    private String currFamilyIdStr;
    /**
     * Folder nodes that have a group key, as last collected by the backpack loader; their names
     * seed the classes fragment.
     */
    private List<ContentNode> classNodes;

    public static final String EXTRA_ORIGINAL_ID = "EXTRA_ORIGINAL_ID";
    public static final String EXTRA_DOCUMENT_TERM = "EXTRA_DOCUMENT_TERM";
    public static final String EXTRA_DOCUMENT_DEFINITION = "EXTRA_DOCUMENT_DEFINITION";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    public static final String EXTRA_NEW_ID = "EXTRA_NEW_ID";
    public static final String EXTRA_DECK_NAME = "EXTRA_DECK_NAME";
    public static final String EXTRA_DECK_ID = "EXTRA_DECK_ID";

    /**
     * Request code for starting this activity for a result; the result intent carries the EXTRA_*
     * values filled in by the adapter.
     */
    public static final int REQUEST_SAVE_CARD_TO_DECK = 789;

    private ClassesInterestsManager classesInterestsManager;

    /**
     * The fragment manager holds these fragments after commit, so the weak references only let the
     * activity reach them without keeping them alive.
     */
    private WeakReference<LoginOnboardClassesFrag> classesFragment;
    private WeakReference<LoginOnboardClassesSuggestFrag> suggestedClassesFragment;
    private WeakReference<LoginOnboardSchoolsFrag> schoolsFragment;
    private WeakReference<LoginOnboardInterestsFrag> interestsFragment;
    private WeakReference<SaveCardToDeckFragment> saveCardToDeckFragment;

    public SaveCardToDeckActivity() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_card_to_deck);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.save_to_deck);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle args = getIntent().getExtras();
        // All four extras must be present; if any is missing, no fragment is added and classNodes
        // and classesInterestsManager stay null.
        if (args != null && args.containsKey(EXTRA_ORIGINAL_ID) && args.containsKey(EXTRA_DOCUMENT_TERM) && args.containsKey(EXTRA_DOCUMENT_DEFINITION) && args.containsKey(EXTRA_POSITION)) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString(EXTRA_ORIGINAL_ID, args.getString(EXTRA_ORIGINAL_ID));
            fragmentArgs.putString(EXTRA_DOCUMENT_TERM, args.getString(EXTRA_DOCUMENT_TERM));
            fragmentArgs.putString(EXTRA_DOCUMENT_DEFINITION, args.getString(EXTRA_DOCUMENT_DEFINITION));
            fragmentArgs.putInt(EXTRA_POSITION, args.getInt(EXTRA_POSITION));

            // Starts empty on every launch and is refilled by each non-empty backpack load.
            classNodes = new ArrayList<>();
            classesInterestsManager = new ClassesInterestsManager();
            // On a fresh launch the fragment is created and added under a tag; after recreation
            // the fragment manager has already restored it, so it is only looked up by that tag.
            if (savedInstanceState == null) {
                saveCardToDeckFragment = new WeakReference<SaveCardToDeckFragment>(new SaveCardToDeckFragment());
                saveCardToDeckFragment.get().setArguments(fragmentArgs);
                getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, saveCardToDeckFragment.get(), TAG_SAVE_CARD_TO_DECK).commit();
            } else {
                saveCardToDeckFragment = new WeakReference<SaveCardToDeckFragment>((SaveCardToDeckFragment) getSupportFragmentManager().findFragmentByTag(TAG_SAVE_CARD_TO_DECK));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the activity without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(savedState, outPersistentState);
    }

    @Override
    public void onSchoolSelected(int schoolId, UserTypeEnum userType, NetworkSubTypeEnum subType, ArrayList<Integer> classIds) {
        // An id string such as "42" gives 42, while null or empty gives -1; a non-numeric string
        // would make parseInt throw.
        final int groupId = !StringUtils.isNullOrEmpty(currGroupIdStr) ? Integer.parseInt(currGroupIdStr) : -1;
        final int familyId = !StringUtils.isNullOrEmpty(currFamilyIdStr) ? Integer.parseInt(currFamilyIdStr) : -1;

        // A positive id opens the classes step for that school and a negative id only reloads the
        // backpack; zero does nothing.
        if (schoolId > 0) {
            ArrayList<String> classesArray = new ArrayList<>();
            // Only the names of the known class folders are passed on, so the classes fragment
            // sees names, not nodes.
            if (classNodes != null && classNodes.size() > 0) {
                for (ContentNode node : classNodes) {
                    classesArray.add(node.getName());
                }
            }
            Log.d(TAG, "Logging: onSchoolSelected networkId " + schoolId);
            classesFragment = new WeakReference<LoginOnboardClassesFrag>(LoginOnboardClassesFrag.newInstance(schoolId, userType, subType, "", "", groupId, familyId, false, classesArray));
            // Added on top of the current fragment and put on the back stack, so Back returns to
            // the school step.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.content_fragment, classesFragment.get()).addToBackStack(null).commit();
        } else if (schoolId < 0) {
            startLoader(0, classesInterestsManager);
        }
    }

    @Override
    public void updateSchoolForBackNav() {
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userTypeEnum, boolean isRegistered, String currInstructorName, String currClassName, int currClassId, FolderDisplay folderDisplay) {
        Log.d(TAG, "Logging: selectedClassRegd currClassId " + currClassId);
        // A class id of -1 means no class is chosen, so suggestion choices from an earlier pass
        // are dropped.
        if (currClassId == -1) {
            chosenSuggInstructorList = null;
            chosenSuggClassIdList = null;
        }
        // A registered class needs only a reload. An unregistered class with a family opens the
        // suggestions step, and with no family nothing happens.
        if (isRegistered) {
            startLoader(0, classesInterestsManager);
        } else if (familyDisplay != null) {
            // Go to suggestions view
            suggestedClassesFragment = new WeakReference<LoginOnboardClassesSuggestFrag>(LoginOnboardClassesSuggestFrag.newInstance(familyDisplay.getFullName(), familyDisplay.getFamilyKey().getId().intValue(), chosenSuggInstructorList, chosenSuggClassIdList, folderDisplay, false));
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.content_fragment, suggestedClassesFragment.get()).addToBackStack(null).commit();
        }
    }

    @Override
    public void updateListsForBackNav(String instructor, String className, int classId) {
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void resetAdjust() {
        currGroupIdStr = "";
        currFamilyIdStr = "";
        Log.d(TAG, "Logging: resetAdjust currGroupIdStr " + currGroupIdStr);
    }

    @Override
    public void updateSuggListsForBackNav(ArrayList<String> instructorsList, ArrayList<Integer> classIdsList) {
        // Stores the lists by reference, so the next suggestions screen reopens with these
        // choices.
        chosenSuggInstructorList = instructorsList;
        chosenSuggClassIdList = classIdsList;
    }

    @Override
    public void addSuggestedClasses(List<FamilyDisplay> choices, FolderDisplay folderDisplay, boolean isFullReg) {
        // The reload starts before the pop; the loader reports to the manager object, not to a
        // fragment, so the pop does not cut it off.
        startLoader(0, classesInterestsManager);
        // Pops the stacked school, class and suggestion fragments together with their back
        // stack entries.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Toast.makeText(this, "Class Added", Toast.LENGTH_SHORT).show();

        // Lets the user go on to create a deck right after adding the class.
        saveCardToDeckFragment.get().showDeckCreateDialog();
    }

    @Override
    public void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean isRegistered) {
        // Same sequence as addSuggestedClasses: reload, clear the stacked fragments, show a toast,
        // then open the deck create dialog.
        startLoader(0, classesInterestsManager);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Toast.makeText(this, "Interest Added", Toast.LENGTH_SHORT).show();

        saveCardToDeckFragment.get().showDeckCreateDialog();
    }

    /**
     * Restarting an existing loader forces a fresh backpack fetch after each registration.
     * initLoader alone would hand back the cached result of the first load.
     */
    private void startLoader(int loaderId, LoaderManager.LoaderCallbacks<?> callbacks) {
        Loader<?> loader = getSupportLoaderManager().getLoader(loaderId);
        if (loader != null) {
            getSupportLoaderManager().restartLoader(loaderId, null, callbacks);
        } else {
            getSupportLoaderManager().initLoader(loaderId, null, callbacks);
        }
    }

    /**
     * Loader callbacks for id 0, the only id startLoader is called with here; onCreateLoader
     * returns null for any other id.
     */
    private class ClassesInterestsManager implements SbLoaderCallbacks<BackpackLoader.BackpackLoaderResult> {
        @Override
        public Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case 0:
                    // Built with the stored token; the boolean argument is passed through
                    // unchanged.
                    return new BackpackLoader(SaveCardToDeckActivity.this, PreferenceUtils.getToken(), true);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader, SbLoaderResult<BackpackLoader.BackpackLoaderResult> result) {
            if (result != null && result.getData() != null) {
                // Save / update the drafts count.
                int draftsCount = 0;
                int unfiledCount = 0;
                // Only DocumentDisplayBase nodes are counted, and each is either a draft or
                // unfiled. For three documents, one of them a draft, plus two folders, the saved
                // counts are 1 and 2.
                for (ContentNode node : result.getData().getContentNodes()) {
                    if (node instanceof DocumentDisplayBase) {
                        if (((DocumentDisplayBase) node).isDraft()) {
                            draftsCount++;
                        } else {
                            unfiledCount++;
                        }
                    }
                }
                PreferenceUtils.saveDraftsCount(draftsCount);
                PreferenceUtils.saveUnfiledCount(unfiledCount);

                List<ContentNode> contentNodes = result.getData().getContentNodes();

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SaveCardToDeckActivity.this);
                // Class folders are collected again on every non-empty load. The flag lives in
                // default shared preferences.
                if (contentNodes != null && contentNodes.size() > 0) {
                    preferences.edit().putBoolean("HAS_CLASINTERESTFLDR", true).apply();
                    classNodes.clear();

                    for (ContentNode node : contentNodes) {
                        // Only folders with a group key count as class folders; plain folders and
                        // documents are skipped.
                        if (node instanceof FolderContentNode && node.getGroupKey() != null) {
                            classNodes.add(node);
                        }
                    }
                }
            } else {
                // A null result or null data leaves both counts and classNodes unchanged.
                Log.d(TAG, "No classes or interests found");
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader) {
        }
    }

    public void showAddClassFragment() {
        Bundle args = new Bundle();
        // If the user has any network, the first one is passed so the school step starts with it;
        // otherwise the step starts with no school.
        List<NetworkNode> userNetworkNodes = UserUtils.getUserNetworks();
        schoolsFragment = new WeakReference<LoginOnboardSchoolsFrag>(new LoginOnboardSchoolsFrag());
        if (userNetworkNodes != null && userNetworkNodes.size() > 0) {
            // Both branches mark the fragment as not onboarding; only the school node differs.
            args.putBoolean(ARG_IS_ONBOARDING, false);
            args.putSerializable("SCHOOL_NETWORK_NODE", userNetworkNodes.get(0));
            schoolsFragment.get().setArguments(args);
        } else {
            args.putBoolean(ARG_IS_ONBOARDING, false);
            schoolsFragment.get().setArguments(args);
        }
        // Unlike the classes and suggestions steps, no slide animation is set here.
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, schoolsFragment.get()).addToBackStack(null).commit();
    }

    public void showAddInterestFragment() {
        interestsFragment = new WeakReference<>(LoginOnboardInterestsFrag.newInstance(false));
        getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, interestsFragment.get()).addToBackStack(null).commit();
    }

    /**
     * Delegates to the deck fragment, which must be attached; it is only set when the four extras
     * were present.
     */
    public void finishCreatingDeck(boolean addCardSuccess, String deckTitle, int deckId, String term, String definition) {
        saveCardToDeckFragment.get().finishCreatingDeck(addCardSuccess, deckTitle, deckId, term, definition);
    }

}
