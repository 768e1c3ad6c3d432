/*
 * Shows a list of suggested classes from the server and lets the user join each one by picking or
 * creating an instructor. Tapping an unchosen row loads that class's instructor groups. A dialog
 * then offers the existing names and an add-new-instructor option; when there are no groups it
 * goes straight to a dialog for typing a name. Choosing an instructor posts a class interest, and
 * the returned folder is recorded against that row; tapping the row's check image deletes that
 * interest again. chosenInstructorList and chosenClassIdList are kept index-aligned with
 * suggestedClasses. classListItemPosition and suggListCurrPosition carry the tapped row across the
 * asynchronous calls. The next button hands selectedClasses and a folder to the host activity
 * through Callbacks.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment whose host activity must implement Callbacks. It keeps its instance across activity
 * recreation, so the lists and the current selection state live in fields rather than in saved
 * state.
 */
public class LoginOnboardClassesSuggestFrag extends AbstractSbFragment {

    private static final String TAG = LoginOnboardClassesSuggestFrag.class.getSimpleName();
    /**
     * Keys for the argument bundle that newInstance writes and onCreate reads. The folder name and
     * family id use the literal keys "FOLDER_NAME" and "FAMILY_ID" instead.
     */
    private static final String ARG_CHOSEN_INSTR_LIST = "ARG_CHOSEN_INSTR_LIST";
    private static final String ARG_CHOSEN_CLASSID_LIST = "ARG_CHOSEN_CLASSID_LIST";
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String ARG_PRIMARY_FOLDERDISPLAY = "ARG_PRIMARY_FOLDERDISPLAY";

    /**
     * Result count sent with every suggestion request.
     */
    private static final int NUM_RESULTS_TO_GET = 10;

    /**
     * Compared against Lollipop before calling setElevation, because that method exists only from
     * API 21.
     */
    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    /**
     * Title-cased folder name from the arguments, shown in bold in the heading; empty when no name
     * was passed.
     */
    private String defClassStr;
    private TextView hiTextVw;
    private Button mNextBtn;

    /**
     * Suggestions as returned by the server. A row's adapter position is its index here and in the
     * two chosen lists.
     */
    private List<FamilyDisplay> suggestedClasses;
    /**
     * Category id from the FAMILY_ID argument, default 0, sent as the family for the family-scoped
     * suggestion request.
     */
    private int familyIdForSuggestions;
    /**
     * Current folder: starts as the primary folder argument, is replaced by each folder a
     * successful interest post returns, and after a removal becomes the last remaining registered
     * folder or null.
     */
    private FolderDisplay mFolderDisplay;
    /**
     * Suggested classes the user has given an instructor. Entries are appended when a pick is made
     * and removed when the row's check image is tapped; the list is passed to the host.
     */
    private List<FamilyDisplay> selectedClasses;
    private LinearLayout mTopLayout;
    /**
     * Folders registered during this screen, in the order they were added, with the primary folder
     * first when one was passed. nextBtnClicked chooses among them by size and last entry.
     */
    private List<FolderDisplay> regdFolderDisplays;
    /**
     * Instructor name per suggestion row, where "" means none chosen; the adapter is built with
     * this list.
     */
    private ArrayList<String> chosenInstructorList;
    /**
     * Folder key id per suggestion row, where -1 means no interest is registered for that row.
     */
    private ArrayList<Integer> chosenClassIdList;
    private OnboardSuggClassesRecycAdapter onboardSuggClassesRecycAdapter;
    private RecyclerView mRecyclerView;
    private LayoutInflater inflater;
    private AlertDialog alertDialog;
    /**
     * Family key id of the tapped row, used to load its groups and to post a new instructor under
     * it.
     */
    private int familyId;

    private EditText edittxtInstruct;
    private String familyNameTitleCase;
    private TextView dialogTxtVwName;
    private TextView dialogTxtVwNumStr;
    private Button mJoinClassBtn;
    private boolean mIsOnboarding;

    /**
     * Starts as the no-op sDummyCallbacks so calls made before onAttach or after onDetach do
     * nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private RelativeLayout mStepper_bar;
    /**
     * Row whose slots the next server response writes into; it is set just before the post so that
     * a later response updates the right index.
     */
    private int suggListCurrPosition;
    private ImageView lastStepper;
    private boolean isProForAll;
    /**
     * True from a row tap until the dialog is picked, cancelled or a load fails. While it is true,
     * further row taps are ignored, so a second group load cannot open a second dialog.
     */
    private boolean waitForDialog;
    /**
     * Row last tapped while it was unchosen; used to index suggestedClasses and the chosen lists
     * while its dialogs are open.
     */
    private int classListItemPosition;
    /**
     * Groups from the latest load. Positions in the pick list index directly into this list.
     */
    private List<GroupDisplay> groupFamilyList;
    /**
     * Button of the tapped row. It is deselected when the new-instructor dialog is dismissed or a
     * new instructor is posted.
     */
    private Button currRecycItemBtn;
    private View view2;

    /**
     * Contract the host activity must fulfil; onAttach enforces it.
     */
    public interface Callbacks {

        /**
         * bNxtClicked is true when the next button is used in onboarding or with zero or several
         * registered folders. It is false for a single registered folder and for the automatic
         * hand-off after an empty suggestion list.
         */
        void addSuggestedClasses(List<FamilyDisplay> suggestedClasses, FolderDisplay folderDisplay, boolean bNxtClicked);

        /**
         * Called after each successful instructor or interest post with the current index-aligned
         * lists.
         */
        void updateSuggListsForBackNav(ArrayList<String> chooseInstructorList, ArrayList<Integer> chosenClassIdList);

    }

    /**
     * Packs all inputs into the argument bundle. mainCategoryId is stored under FAMILY_ID, and
     * primaryFolderDisplay goes in through putSerializable.
     */
    public static LoginOnboardClassesSuggestFrag newInstance(String subjectFullName, int mainCategoryId, ArrayList<String> chosenInstructorList, ArrayList<Integer> chosenClassIdList, FolderDisplay primaryFolderDisplay, boolean isOnboarding) {
        LoginOnboardClassesSuggestFrag frag = new LoginOnboardClassesSuggestFrag();
        Bundle b = new Bundle();
        b.putString("FOLDER_NAME", subjectFullName);
        b.putInt("FAMILY_ID", mainCategoryId);
        b.putStringArrayList(ARG_CHOSEN_INSTR_LIST, chosenInstructorList);
        b.putIntegerArrayList(ARG_CHOSEN_CLASSID_LIST, chosenClassIdList);
        b.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        b.putSerializable(ARG_PRIMARY_FOLDERDISPLAY, primaryFolderDisplay);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host does not implement Callbacks, instead of failing at the first
        // callback.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, onCreate is not repeated on recreation, so the fields set
        // here persist.
        setRetainInstance(true);

        // Both lists are created whenever they do not exist yet. regdFolderDisplays must exist
        // before the primary folder is added below.
        if (selectedClasses == null || regdFolderDisplays == null) {
            selectedClasses = new ArrayList<FamilyDisplay>();
            regdFolderDisplays = new ArrayList<FolderDisplay>();
        }
        Bundle args = getArguments();
        if (args != null) {
            // Defaults to "", and is title-cased only when non-empty, so the heading falls back to
            // the generic wording.
            defClassStr = args.getString("FOLDER_NAME", "");
            if (!StringUtils.isNullOrEmpty(defClassStr)) {
                defClassStr = StringUtils.titleCaseSkipAlphNum(defClassStr);
            }
            familyIdForSuggestions = args.getInt("FAMILY_ID", 0);
            chosenInstructorList = args.getStringArrayList(ARG_CHOSEN_INSTR_LIST);
            chosenClassIdList = args.getIntegerArrayList(ARG_CHOSEN_CLASSID_LIST);
            mIsOnboarding = args.getBoolean(ARG_IS_ONBOARDING, false);
            // Adding the primary folder first gives regdFolderDisplays a size of 1 before any
            // join, which nextBtnClicked treats as the single-folder case.
            mFolderDisplay = (FolderDisplay) args.getSerializable(ARG_PRIMARY_FOLDERDISPLAY);
            if (mFolderDisplay != null) {
                regdFolderDisplays.add(mFolderDisplay);
            }
        }
        // These log the lists received in the arguments, just before they are replaced.
        Log.d(TAG, "Logging: chosenInstructorList" + chosenInstructorList);
        Log.d(TAG, "Logging: chosenClassIdList" + chosenClassIdList);
        Log.d(TAG, "Logging: initAndLoadLists ");
        // Lists are rebuilt from the suggestions once they load
        chosenInstructorList = new ArrayList<String>();
        chosenClassIdList = new ArrayList<Integer>();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here, after onCreateView, because onNext sets the adapter on mRecyclerView, which
        // must already exist.
        loadV2SuggestedClassesNoFamilyRx();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for inflating the dialog layouts later, outside this method.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.frag_onboard_classes_suggest, null);

        mStepper_bar = (RelativeLayout) view.findViewById(R.id.stepper_bar);
        // Preference defaults to false; when it is true the fourth stepper icon is removed from
        // the layout.
        isProForAll = PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false);

        if (isProForAll) {

            lastStepper = (ImageView) view.findViewById(R.id.stepper_school4);
            lastStepper.setVisibility(View.GONE);
        }

        LinearLayoutManager llmanager = new LinearLayoutManager(getActivity());
        llmanager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclelist);
        llmanager.scrollToPosition(0);
        mRecyclerView.setLayoutManager(llmanager);
        // Item changes never resize the RecyclerView itself, which lets notifyItemChanged skip a
        // full relayout.
        mRecyclerView.setHasFixedSize(true);

        mTopLayout = (LinearLayout) view.findViewById(R.id.classes_lay);
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            mTopLayout.setElevation(3);
        }

        hiTextVw = (TextView) view.findViewById(R.id.title_textvwsub);
        String studentsAlsoJoinedFormat = getResources().getString(R.string.students_also_joined);
        // The class name is wrapped in <b> tags, inserted into students_also_joined with
        // String.format, and rendered by Html.fromHtml. For example, "Intro Biology" becomes
        // "<b>Intro Biology</b>" inside the sentence.
        if (!StringUtils.isNullOrEmpty(defClassStr)) {
            hiTextVw.setText(Html.fromHtml(String.format(studentsAlsoJoinedFormat, "<b>" + defClassStr + "</b>")));
        } else {
            hiTextVw.setText(Html.fromHtml(String.format(studentsAlsoJoinedFormat, "<b>Your class's</b>")));
        }

        mNextBtn = (Button) view.findViewById(R.id.next_to_classes);
        // Outside onboarding the progress stepper is hidden and the button reads done instead of
        // next.
        if (!mIsOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mNextBtn.setText(getString(R.string.done));

        }
        FontUtils.setTypeface(mTopLayout, R.string.font_light);

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextBtnClicked();
            }
        });

        return view;
    }

    /**
     * Picks which folder goes to the host. Onboarding always sends mFolderDisplay with true.
     * Otherwise, one registered folder sends that folder with false, several send the newest with
     * true, and none sends null with true. Example: [primary, X] gives X and true.
     */
    private void nextBtnClicked() {
        if (mIsOnboarding) {
            mCallbacks.addSuggestedClasses(selectedClasses, mFolderDisplay, true);
        } else if (regdFolderDisplays != null) {
            if (regdFolderDisplays.size() == 1) {
                mCallbacks.addSuggestedClasses(selectedClasses, regdFolderDisplays.get(0), false);
            } else if (regdFolderDisplays.size() > 1) {
                mCallbacks.addSuggestedClasses(selectedClasses, regdFolderDisplays.get(regdFolderDisplays.size() - 1), true);    // Get last one entered
            } else {
                mCallbacks.addSuggestedClasses(selectedClasses, null, true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the callbacks so responses that arrive after detaching do not reach the old
        // activity.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * No-op implementation used whenever no activity is attached.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void addSuggestedClasses(List<FamilyDisplay> suggestedClasses, FolderDisplay folderDisplay, boolean bNxtClicked) {
        }

        @Override
        public void updateSuggListsForBackNav(ArrayList<String> chooseInstructorList, ArrayList<Integer> chosenClassIdList) {
        }

    };

    private void loadV2SuggestedClassesRx() {
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(familyIdForSuggestions, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2SuggestedClassesRx retrofitError " + e);
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> familyDisplayList) {
                        if (!isAdded()) {
                            return;
                        }

                        if (familyDisplayList != null) {
                            if (familyDisplayList.size() > 0) {
                                if (mIsOnboarding) {
                                    UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), OnboardingEvent.VIEW_SUGGESTED_CLASS.name() + ":" + familyDisplayList.size());
                                }

                                suggestedClasses = familyDisplayList;

                                for (int i = 0; i < suggestedClasses.size(); i++) {
                                    chosenInstructorList.add("");
                                    chosenClassIdList.add(-1);
                                }

                                onboardSuggClassesRecycAdapter = new OnboardSuggClassesRecycAdapter(suggestedClasses, chosenInstructorList, getResources().getString(R.string.space_people), getResources().getString(R.string.instructor_colon), mIsOnboarding);
                                mRecyclerView.setAdapter(onboardSuggClassesRecycAdapter);
                                onboardSuggClassesRecycAdapter.setOnItemClickListener(onItemClickListener);

                            } else {
                                Toast.makeText(getActivity(), R.string.error_no_sugg_classes_found, Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        mCallbacks.addSuggestedClasses(selectedClasses, mFolderDisplay, false);
                                    }
                                }, 2000);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            Log.d(TAG, "no user billing options from V2 call");
                        }
                    }
                });
    }

    /**
     * Requests general suggestions without a family. The network work runs on the io scheduler and
     * results are delivered on the main thread, where the views are touched.
     */
    private void loadV2SuggestedClassesNoFamilyRx() {
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2SuggestedClassesNoFamilyRx retrofitError " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> familyDisplayList) {
                        // The response can arrive after the fragment is removed, when getActivity
                        // and getResources are no longer usable.
                        if (!isAdded()) {
                            return;
                        }

                        if (familyDisplayList != null) {
                            if (familyDisplayList.size() > 0) {
                                if (mIsOnboarding) {
                                    // Logged as the event name, a colon and the count, for example
                                    // "VIEW_SUGGESTED_CLASS:10" for ten suggestions.
                                    UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), OnboardingEvent.VIEW_SUGGESTED_CLASS.name() + ":" + familyDisplayList.size());
                                }

                                suggestedClasses = familyDisplayList;

                                // Pads both lists with one "" and one -1 per suggestion so every
                                // row has a slot. For three suggestions this gives ["", "", ""]
                                // and [-1, -1, -1]; later picks replace entries with set() by row
                                // position.
                                for (int i = 0; i < suggestedClasses.size(); i++) {
                                    chosenInstructorList.add("");
                                    chosenClassIdList.add(-1);
                                }

                                // The adapter gets the instructor list and label strings. Row
                                // updates later go through set() on the list followed by
                                // notifyItemChanged for that position.
                                onboardSuggClassesRecycAdapter = new OnboardSuggClassesRecycAdapter(suggestedClasses, chosenInstructorList, getResources().getString(R.string.space_people), getResources().getString(R.string.instructor_colon), mIsOnboarding);
                                mRecyclerView.setAdapter(onboardSuggClassesRecycAdapter);
                                onboardSuggClassesRecycAdapter.setOnItemClickListener(onItemClickListener);

                            } else {
                                // With no suggestions, the screen shows a toast and after 2000 ms
                                // reports the current selection and folder to the host with
                                // bNxtClicked false. The runnable runs on the main thread's
                                // Handler.
                                Toast.makeText(getActivity(), R.string.error_no_sugg_classes_found, Toast.LENGTH_SHORT).show();
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        mCallbacks.addSuggestedClasses(selectedClasses, mFolderDisplay, false);
                                    }
                                }, 2000);
                            }
                        } else {

                            // A null list is treated like a server error; the activity check
                            // avoids a toast when detached.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                            Log.d(TAG, "no user billing options from V2 call");
                        }
                    }
                });
    }

    /**
     * Loads the instructor groups of the tapped family. A non-empty list opens a pick dialog with
     * an add-new option, and an empty list opens the new-instructor dialog directly. Errors and
     * null results clear waitForDialog so the row can be tapped again.
     */
    private void loadV2GroupsForFamilyRx(int familyIdToLoad) {
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer())
                .getGroupsForFamilyRx(familyIdToLoad)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<GroupDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + e);
                        // Without this reset every later row tap would be ignored after a failed
                        // load.
                        waitForDialog = false;
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<GroupDisplay> groupsList) {
                        if (!isAdded()) {
                            return;
                        }

                        if (groupsList != null) {
                            if (groupsList.size() > 0) {
                                groupFamilyList = groupsList;

                                // Names are added in group order, so the pick list's itemPosition
                                // indexes groupFamilyList directly.
                                ArrayList<String> alsoCompletedList = new ArrayList<String>();
                                for (GroupDisplay gdisp : groupFamilyList) {
                                    alsoCompletedList.add(gdisp.getName());
                                }

                                ArrayAdapter<String> adapter;
                                AlertDialog.Builder alertDialogBuilder;
                                View titleView;
                                // The two branches differ only in the list item layout; both use
                                // the same custom title showing the class name.
                                if (mIsOnboarding) {
                                    adapter = new ArrayAdapter<String>(getActivity(), R.layout.listview_item_simple_black, alsoCompletedList);
                                    alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                    titleView = inflater.inflate(R.layout.dialog_custom_title_choose_instruct, null);

                                    TextView classTextVw = (TextView) titleView.findViewById(R.id.class_name);
                                    classTextVw.setText(familyNameTitleCase);
                                    alertDialogBuilder.setCustomTitle(titleView);


                                } else {
                                    adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, alsoCompletedList);
                                    alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                    titleView = inflater.inflate(R.layout.dialog_custom_title_choose_instruct, null);

                                    TextView classTextVw = (TextView) titleView.findViewById(R.id.class_name);
                                    classTextVw.setText(familyNameTitleCase);
                                    alertDialogBuilder.setCustomTitle(titleView);
                                }

                                View view = inflater.inflate(R.layout.dialog_onboard_listitem, null);

                                ListView listView = (ListView) view.findViewById(R.id.instrctListView);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View itemView,
                                                            int itemPosition, long itemId) {
                                        waitForDialog = false;
                                        // The row is updated locally first. suggListCurrPosition
                                        // then gets this row, so the interest post's response
                                        // stores its folder id in the same slot. Example: tapping
                                        // row 2 and picking group 0 sets chosenInstructorList[2]
                                        // to that group's name, and the response later fills
                                        // chosenClassIdList[2].
                                        if (classListItemPosition >= 0) {
                                            chosenInstructorList.set(classListItemPosition, parent.getItemAtPosition(itemPosition).toString());
                                            Log.d(TAG, "Logging: chosenClassIdList " + chosenClassIdList);
                                            onboardSuggClassesRecycAdapter.notifyItemChanged(classListItemPosition);
                                            // The class is counted as selected as soon as it is
                                            // picked, before the interest post returns.
                                            selectedClasses.add(suggestedClasses.get(classListItemPosition));

                                            suggListCurrPosition = classListItemPosition;
                                            Log.d(TAG, "Logging: suggListCurrPosition " + suggListCurrPosition);

                                            addChosenInstructorAndClass(groupFamilyList.get(itemPosition), -1);
                                        }
                                        alertDialog.dismiss();
                                    }
                                });

                                listView.setAdapter(adapter);
                                alertDialogBuilder.setView(view);


                                // Opens a second dialog for typing a new instructor name.
                                // alertDialog is reassigned to it before show, so postInstructorRx
                                // later dismisses this new dialog; the pick dialog is dismissed
                                // afterwards.
                                alertDialogBuilder.setPositiveButton(R.string.add_a_new_instructor, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                waitForDialog = false;
                                                AlertDialog.Builder alertNewBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                                view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null);

                                                mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
                                                edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);

                                                edittxtInstruct.addTextChangedListener(new TextWatcher() {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence edittext, int start, int before, int count) {
                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable edittext) {
                                                        // Button styling follows whether the field is empty;
                                                        // the join handler still checks the length before
                                                        // posting.
                                                        if (edittext.length() == 0) {
                                                            mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                                                        } else {
                                                            mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                                                            mJoinClassBtn.setEnabled(true);
                                                        }
                                                    }
                                                });

                                                dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
                                                dialogTxtVwName.setText(familyNameTitleCase);

                                                dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
                                                // Shows the tapped class's size followed by the
                                                // people label, for example 25 and space_people.
                                                dialogTxtVwNumStr.setText(Integer.toString(suggestedClasses.get(classListItemPosition).getSize()) + getResources().getString(R.string.space_people));

                                                mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (edittxtInstruct.getText().length() > 0) {
                                                            Log.d(TAG, "Logging: edittxtInstruct " + edittxtInstruct.getText());
                                                            suggListCurrPosition = classListItemPosition;
                                                            Log.d(TAG, "Logging: suggListCurrPosition " + suggListCurrPosition);
                                                            // Posts the typed name as a new group under the
                                                            // tapped family; success continues in
                                                            // postInstructorRx.
                                                            postInstructorRx(Integer.toString(familyId), edittxtInstruct.getText().toString());
                                                        } else {
                                                            Toast.makeText(getActivity(), R.string.error_add_instructor, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                });
                                                alertNewBuilder.setView(view2);
                                                // Closing the new-instructor dialog in any way
                                                // clears the tapped row's button selection.
                                                alertNewBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        Log.d(TAG, "Logging: add_an_instructor setOnDismissListener alertDialog " + dialog);
                                                        currRecycItemBtn.setSelected(false);
                                                    }
                                                });

                                                alertDialog = alertNewBuilder.create();
                                                alertDialog.show();
                                                dialog.dismiss();
                                            }
                                        }
                                );

                                // alertDialog holds the pick dialog here. Its item click dismisses
                                // it, and a cancel by back or outside touch clears waitForDialog.
                                alertDialog = alertDialogBuilder.create();
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        waitForDialog = false;
                                    }
                                });
                                alertDialog.show();

                                // The positive button exists only after show(), so the text size
                                // adjustment has to come after it.
                                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setTextSize(getResources().getInteger(R.integer.dialog_posbtn_txtsize_adjust));

                            } else {

                                // No groups exist for this class, so the dialog for entering a new
                                // instructor opens right away.
                                AlertDialog.Builder alertNewBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                                view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null);

                                mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
                                edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);

                                edittxtInstruct.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        Log.d(TAG, "Logging: onEditorAction " + s);
                                        mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                                        mJoinClassBtn.setEnabled(true);
                                    }
                                });

                                dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
                                dialogTxtVwName.setText(familyNameTitleCase);

                                dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
                                dialogTxtVwNumStr.setText(Integer.toString(suggestedClasses.get(classListItemPosition).getSize()) + getResources().getString(R.string.space_people));

                                mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cleared on every join tap, including the empty-name case
                                        // that only shows a toast.
                                        waitForDialog = false;
                                        if (edittxtInstruct.getText().length() > 0) {
                                            Log.d(TAG, "Logging: edittxtInstruct " + edittxtInstruct.getText());
                                            suggListCurrPosition = classListItemPosition;
                                            postInstructorRx(Integer.toString(familyId), edittxtInstruct.getText().toString());
                                        } else {
                                            Toast.makeText(getActivity(), R.string.error_add_instructor, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                alertNewBuilder.setView(view2);
                                alertNewBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        Log.d(TAG, "Logging: add_an_instructor setOnDismissListener alertDialog " + dialog);
                                        currRecycItemBtn.setSelected(false);
                                    }
                                });

                                alertDialog = alertNewBuilder.create();
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        waitForDialog = false;
                                    }
                                });
                                alertDialog.show();
                            }
                        } else {
                            // A null group list counts as a failed load: taps are re-enabled and a
                            // retry message is shown.
                            waitForDialog = false;
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Registers a class interest for the group's family and group. On success the returned folder
     * joins regdFolderDisplays and becomes current, its folder key id fills the row slot, the host
     * is updated and a Join_Class analytics event is sent.
     */
    private void addChosenInstructorAndClass(GroupDisplay groupDisp, int oldInterestId) {

        // Family key id, captured up front for the onboarding event sent on success.
        final int entityId = groupDisp.getFamily().getFamilyKey().getId();

        HashMap<String, Object> bodyMap = new HashMap<String, Object>();
        // The request body carries the family's full name and the group key id.
        bodyMap.put("name", groupDisp.getFamily().getFullName());
        bodyMap.put("group", groupDisp.getGroupKey().getId());

        ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(), GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FolderDisplay>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: postClassRx " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(FolderDisplay response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (response != null) {
                            regdFolderDisplays.add(response);
                            mFolderDisplay = response;

                            // suggListCurrPosition is read when the response arrives, so it must
                            // still name the row set before the post. Example: row 2 with folder
                            // id 57 stores 57 at index 2.
                            chosenClassIdList.set(suggListCurrPosition, response.getFolderKey().getId());
                            mCallbacks.updateSuggListsForBackNav(chosenInstructorList, chosenClassIdList);

                            Map<String, Object> eventProperties = new LinkedHashMap<>();

                            // The department and course number are added only when present, so the
                            // event can be sent with no properties.
                            if (groupDisp.getFamily().getSubject() != null && groupDisp.getFamily().getSubject().getName() != null) {
                                String departmentName = StringClientUtils.camelCase(groupDisp.getFamily().getSubject().getName());
                                eventProperties.put(AmplitudeProp.department.name(), departmentName);
                            }
                            if (groupDisp.getFamily().getTitle() != null) {
                                eventProperties.put(AmplitudeProp.course_number.name(), groupDisp.getFamily().getTitle());
                            }

                            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Class, eventProperties);

                            if (mIsOnboarding) {
                                // Sent as "ADD_SUGGESTED_CLASS:" followed by the family key id
                                // captured at the start.
                                UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), OnboardingEvent.ADD_SUGGESTED_CLASS.name() + ":" + entityId);
                            }
                        } else {
                            Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Creates a group named by the typed instructor under the family. On success it fills the
     * row's instructor slot, notifies the host, marks the class selected, registers the interest
     * with the returned group and closes the dialog.
     */
    private void postInstructorRx(String familyId, final String currInstructorStr) {
        HashMap<String, String> bodyMap = new HashMap<String, String>();
        // The server receives the new instructor's name under the key groupName.
        bodyMap.put("groupName", currInstructorStr);

        ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer())
                .addGroupPostRx(familyId, bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GroupDisplay>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: postInstructorRx " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(GroupDisplay response) {
                        if (!isAdded()) {
                            return;
                        }

                        if (response != null) {
                            currRecycItemBtn.setSelected(false);

                            // The host receives the lists here with this row's class id still -1.
                            // A second update follows once addChosenInstructorAndClass succeeds
                            // and stores the folder id.
                            chosenInstructorList.set(suggListCurrPosition, currInstructorStr);
                            mCallbacks.updateSuggListsForBackNav(chosenInstructorList, chosenClassIdList);

                            // classListItemPosition equals suggListCurrPosition here, because the
                            // join handler copied it just before posting.
                            onboardSuggClassesRecycAdapter.notifyItemChanged(classListItemPosition);

                            selectedClasses.add(suggestedClasses.get(classListItemPosition));
                            addChosenInstructorAndClass(response, -1);
                            // alertDialog is the new-instructor dialog at this point; dismissing
                            // it fires its dismiss listener.
                            alertDialog.dismiss();
                        } else {
                            Log.e(TAG, "Logging: postInstructorRx fail");
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes a class interest by id, sending the request only for ids of 0 or more. On success it
     * removes the registered folder whose entity key id matches and makes the last remaining
     * folder current.
     */
    private void removeSingleClass(int interestId) {
        if (interestId >= 0) {

            ApiV2RestClient.getApiV2Client(true)
                    .deleteClassInterestV2Rx(interestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: removeSingleClass " + e);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(Object response) {
                            if (!isAdded()) {
                                return;
                            }

                            if (regdFolderDisplays != null && regdFolderDisplays.size() > 0) {

                                Log.d(TAG, "Logging: regdFolderDisplays.size() " + regdFolderDisplays.size());
                                FolderDisplay folderDisplay = null;
                                // If several folders match, the last match in list order is the
                                // one removed.
                                for (FolderDisplay fdisp : regdFolderDisplays) {
                                    if (fdisp.getEntityKey().getId() == interestId) {
                                        folderDisplay = fdisp;
                                    }
                                }
                                if (folderDisplay != null) {
                                    regdFolderDisplays.remove(folderDisplay);
                                    // Example: removing B from [A, B] makes A current; removing A
                                    // from [A] leaves null.
                                    mFolderDisplay = regdFolderDisplays.isEmpty() ? null : regdFolderDisplays.get(regdFolderDisplays.size() - 1);
                                }
                                Log.d(TAG, "Logging:  .size()" + regdFolderDisplays.size());
                            }
                        }
                    });
        } else {
            Log.e(TAG, "Logging: removeSingleClass interestId null");
        }
    }

    /**
     * Handles taps on a row and on its check image, which undoes the row's choice.
     */
    OnboardSuggClassesRecycAdapter.OnItemClickListener onItemClickListener = new OnboardSuggClassesRecycAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {

            // Ignored while a group load or dialog for another tap is pending.
            if (!waitForDialog) {
                waitForDialog = true;
                currRecycItemBtn = (Button) view.findViewById(R.id.placeBtn);

                ImageView imgCheck = (ImageView) view.findViewById(R.id.img_checkbox);
                // Only an unchosen row, whose check image is hidden, records its position and
                // family and starts the group load.
                if (imgCheck.getVisibility() == View.GONE) {

                    classListItemPosition = position;

                    // Placeholder title, used when the row's suggestion entry is null.
                    familyNameTitleCase = "No Name Available";
                    if (suggestedClasses.get(classListItemPosition) != null) {
                        familyNameTitleCase = StringUtils.titleCaseSkipAlphNum(suggestedClasses.get(classListItemPosition).getFullName());
                    }

                    familyId = suggestedClasses.get(classListItemPosition).getFamilyKey().getId();

                    loadV2GroupsForFamilyRx(familyId);
                }
            }
        }

        @Override
        public void onCheckImgClick(ImageView imgView, Button btnView, int position) {
            Log.d(TAG, "Logging: onCheckImgClick position " + position);
            imgView.setVisibility(View.GONE);
            btnView.setSelected(false);
            btnView.setVisibility(View.VISIBLE);
            chosenInstructorList.set(position, "");
            Log.d(TAG, "Logging: chosenClassIdList.get(position) " + chosenClassIdList.get(position));
            if (chosenClassIdList.get(position) > 0) {
                removeSingleClass(chosenClassIdList.get(position));
            }
            // Reset only after the stored id has been read for the delete call above.
            chosenClassIdList.set(position, -1);
            onboardSuggClassesRecycAdapter.notifyItemChanged(position);

            if (suggestedClasses.get(position) != null) {
                // Removes the first entry equal to this suggestion, leaving other duplicates in
                // the list.
                selectedClasses.remove(suggestedClasses.get(position));
            }

            Log.d(TAG, "Logging: selectedClasses  " + selectedClasses);
        }
    };
}
