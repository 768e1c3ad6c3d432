/*
 * Runs a screen where the user picks a school, then a class, then an instructor, and finally adds
 * that class through a background task. School search starts from the device's last known location
 * through SchoolService. Typed text first filters the nearby list locally and falls back to a name
 * search through the service when no nearby name matches. Once a school is chosen, whether tapped
 * or passed in the arguments, onTextChanged switches to class search and drives loaders for
 * popular classes, class search and departments. Their results are rebuilt into an expandable list
 * whose child rows are instructors. Choosing an instructor or filling the add-class form runs a
 * chain of animations that ends at a finish button, which starts AddClassInstructorTask and
 * reports the result to the host through Callbacks. Selection state lives in mutable fields shared
 * by many listeners and is cleared again by the two cancel-reset methods.
 */
package com.calnorel.ui.onboarding;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sb.data.client.Entity;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.loader.FamilyGroupsPopularLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.loader.SubjectLoader;
import com.calnorel.openapi.AddClass;
import com.calnorel.openapi.UserActivity;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.NewSchoolRequestFragment;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.ui.widget.AnimatedExpandableListView;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.view.LayoutInflater;
import android.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.util.SparseArray;
import org.holoeverywhere.widget.AutoCompleteTextView;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.Toast;

/**
 * Screen for choosing the user's school and adding a class.
 *
 * Two modes for searching and displaying schools:
 *  1. Location search
 *      list of nearby schools, filtered locally by the typed text
 *  2. Text search
 *      schools searched by name when no nearby school matches the typed text
 */

public class OnboardStudentTeacherFragment extends AbstractSbFragment implements
        TextWatcher {

    /**
     * Log tag used by every log call in the fragment and its inner classes.
     */
    private static final String TAG = OnboardStudentTeacherFragment.class
            .getSimpleName();

    /**
     * Written by newInstance and read in onCreate with a default of false; onCreate also reads a
     * school NetworkNode from the same arguments bundle under a separate key.
     */
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    /**
     * The three node-list keys are written by onSaveInstanceState only when the matching list is
     * non-empty, and they are read back in onCreate through loadNodesFromBundle.
     */
    private static final String KEY_LOCATION_SEARCH_NODES = "locationSearchNodes";
    private static final String KEY_FILTERED_LOCATION_SEARCH_NODES = "filteredLocationSearchNodes";
    private static final String KEY_TEXT_SEARCH_NODES = "textSearchNodes";
    /**
     * Both flipper keys hold displayed-child indexes, saved in onSaveInstanceState and restored in
     * onCreateView.
     */
    private static final String KEY_SEARCH_FLIPPER_CHILD = "searchFlipperChild";
    private static final String KEY_LIST_FLIPPER_CHILD = "listFlipperChild";
    /**
     * The last location is saved as a Parcelable and read back in onCreateView; a null location is
     * stored as null and restored as null.
     */
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SCHOOL_NAME = "schoolName";
    /**
     * Key for the school's network id in loader argument bundles; the popular-class and department
     * loaders read it in onCreateLoader.
     */
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";

    /**
     * Loader ids keep the three LoaderManager slots apart. Callers destroy a loader before
     * initLoader because initLoader reuses an existing loader with the same id instead of starting
     * one with the new arguments.
     */
    private static final int SUBJECT_LOADER = 23;
    private static final int CLASS_LOADER = 30;
    private static final int CLASS_SEARCH_LOADER = 32;

    private View view;

    /**
     * Child indexes of listFlipper. Index 0 is the initial "finding location" child,
     * FINDING_SCHOOLS is also shown while classes load, and DISPLAY_SCHOOLS shows the lists.
     */
    private final int FINDING_SCHOOLS = 1;
    private final int DISPLAY_SCHOOLS = 2;
    private final int LOCATION_LABEL = 0;
    private final int SEARCH_LABEL = 1;
    /**
     * Child indexes of searchFlipper; SEARCH_ACTIVE is shown while a school name search is running
     * and SEARCH_INACTIVE otherwise.
     */
    private final int SEARCH_INACTIVE = 0;

    private final int SEARCH_ACTIVE = 1;
    /**
     * Set in onViewCreated, which runs after onCreateView. Because the instance is retained, the
     * check in onCreateView sees the value left by the previous view; on the very first creation
     * it is still false.
     */
    private boolean hasLocationService = false;

    /**
     * The newest typed text that the nearby list could not match. TextSearchCallback compares it
     * with the query it answered; an empty value means the search box was cleared and the results
     * are dropped.
     */
    private String lastQuery;
    /**
     * True while a name search is in flight, so updateAdapterContent starts at most one at a time
     * and only updates lastQuery meanwhile.
     */
    private boolean isQuerying;

    /**
     * True when the add-class form is creating a class that was not in the list; together with
     * mClassChoiceId < 0 it selects the first branch of AddClassInstructorTask.
     */
    private boolean isNewClass;

    private SharedPreferences mSharedPrefs;

    /**
     * Callback objects for the three loaders, created once in onCreate and reused on every
     * initLoader call.
     */
    private ClassesSearchLoaderManager classSearchLoaderManager;
    private ClassesLoaderManager classLoaderManager;
    private DepartmentsLoaderManager deptsLoader;
    private SchoolContentAdapter adapter;
    private ViewFlipper listFlipper;
    private ViewFlipper searchFlipper;
    private ProgressBar progressView;
    private Location mLocation;

    /**
     * API 11 and up have View.getY, setY and setAlpha. Below that, the code uses getTop and
     * nineoldandroids ObjectAnimators with 1 ms durations to place and fade views.
     */
    private final int currentapiVersion = Build.VERSION.SDK_INT;
    private final boolean mIsNonGingerbrd = (currentapiVersion >= 11);

    private LocationManager mLocationManager;
    /**
     * The chosen school. It comes from the arguments, a row tap or getClassesSchoolKnown, and is
     * cleared by the cancel-school button; addSchool and AddClassInstructorTask read its key.
     */
    private NetworkNode mNetworkNode;
    private ServiceConnection schoolSearchConnection;
    private SchoolService schoolService;
    /**
     * locationSearchNodes holds the nearby list including its header rows,
     * filteredLocationSearchNodes holds the NODE rows matching the typed text, and textSearchNodes
     * holds name-search results. The school adapter keeps a reference to one of these lists, so
     * later edits to that list show up in it.
     */
    private ArrayList<NetworkNode> locationSearchNodes;
    private ArrayList<NetworkNode> filteredLocationSearchNodes;
    private ArrayList<NetworkNode> textSearchNodes;
    private LayoutInflater mInflater;

    private RelativeLayout mAllAddNewClassLay;
    private RelativeLayout mAddNewClassHeaderLay;
    private Button mAddClassBtn;
    private LinearLayout mAddNewClassInfoLay;
    private LinearLayout mAddNewInstructorLay;
    private LinearLayout mClassNumLay;

    private org.holoeverywhere.widget.EditText mEdTxtClassIntruct;

    /**
     * State of the tapped school row, recorded by schoolListChoice and used by its animations.
     */
    private View mItemView;
    private int itemPosition;
    private float itemH;
    private float listheight;

    // animation views
    private RelativeLayout mSchoolChoiceLay;
    private RelativeLayout mClassChoiceLay;
    private TextView mSchoolChoiceTv;
    private LinearLayout mJoinTitle;
    private TextView mTxtTitle;
    private EditText editTextView;
    private View mQaSeparator;

    private TextView mDeptClassTv;
    private TextView txt2;
    private AutoCompleteTextView mEdTxtClassName;
    private org.holoeverywhere.widget.EditText mEdTxtClassNum;
    private org.holoeverywhere.widget.EditText mClassName;

    private TextView mClassChoiceTv;
    private TextView mInstructChoiceTv;

    private RelativeLayout mInstructChoiceLay;
    private View mListitemview;
    /**
     * Animator slots shared by every animation method. Each new assignment replaces the reference,
     * so the cancel loops only stop the latest animator held in each slot.
     */
    private ObjectAnimator anim;
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private ObjectAnimator anim3;
    private ObjectAnimator anim4;
    private ObjectAnimator anim5;
    private ObjectAnimator anim6;
    private ObjectAnimator anim7;

    private TextView schoolsClassesSpinnerTv;
    private ImageButton mCancelbtnClass;
    private ImageButton mCancelbtnInstrct;
    private ImageButton mCancelSchoolBtn;
    private ImageButton mCancelSchoolBtn2;

    private RelativeLayout mAllSetLay;
    private TextView all_set_text2;
    private RelativeLayout mButtonFinishLay;

    private View mheaderView;
    private TextView headerClassListTv;

    /**
     * Starting Y positions of the class and instructor bars, handed to the finish animations as
     * the points they slide from.
     */
    private float mClassChoiceY;

    private float mInstructChoiceY;
    private ExampleAdapter expAdapter;

    private AnimatedExpandableListView expListView;
    private RelativeLayout mSkipFooterLay;
    private Button mCancelAddClassbtn;
    private Button mSkipAddClassbtn;
    private Button mEditTxtSkipAddClassbtn;
    private ListView mSchoolListView;
    private RelativeLayout mClassFooterView;
    private Typeface mTypeFaceDefault;
    private Button mSkipAddSchoolbtn;
    private TextView headerTextView2;
    /**
     * Set in onCreateView. multH is 16.5% of the screen height, and list rows travel mScreenHeight
     * + multH × index, so lower rows move further. On a 1000 px screen multH is 165, so row 2
     * travels 1000 + 330 = 1330 px.
     */
    private float mScreenHeight;
    private float multH = 200.0f;
    List<GroupItem> mClassListItems;
    private ObjectAnimator schoolChoiceY;
    private float allsetY;
    private float allsetHeight;
    private float schoolHeight;
    private float classHeight;
    private float instructHeight;
    private View mheaderView2;
    private int mCurrOrientation = -1;
    private float mHeadersHeight = 0.0f;
    private float mClassExpListRowHeight = 0.0f;
    /**
     * Resting Y of each visible class row, captured before the entry animation. Entry i−1 belongs
     * to child i, because child 0 is the first header and is left in place.
     */
    private ArrayList<Float> expListTargetYs = new ArrayList<Float>();
    private ArrayList<Float> expListTargetStartYs = new ArrayList<Float>();

    /**
     * Name, number, instructor and id fields of the current choice. AddClassInstructorTask reads
     * them, and both cancel-reset methods clear them back to "" and −1.
     */
    private String mSubjectName = "";
    private String mNetworkName = "";
    private boolean skipPopularReload = false;
    private String mInstructorChoiceName = "";
    private String mClassChoiceName = "";
    private String mClassChoiceNum = "";
    /**
     * In these int ids −1 means "nothing chosen"; the add task and removeSchool treat negative or
     * zero ids as absent.
     */
    private int mClassKeyId = -1;
    private int mInstrctrGroupKeyId = -1;
    private int mClassChoiceId = -1;
    private int mFamilyKeyId = -1;
    private String mClassChoiceIdStr;
    /**
     * mQueryStr is the last class-search text. mAddPlusQueryStr is the label of the "add" row
     * built from it; while it is non-empty, cancelChoicesReset clears the search text instead of
     * reloading popular classes.
     */
    private String mQueryStr = "";
    private String mAddPlusQueryStr = "";
    private boolean mIsSchoolSelected = false;
    /**
     * Last tapped class group, or −1; it lets a new tap collapse the previously open group.
     */
    private int mCurrExpListPosition = -1;
    private SparseArray<OnboardStudentTeacherFragment.Group> groups = new SparseArray<OnboardStudentTeacherFragment.Group>();
    private List<Object> classSearchResultList;
    /**
     * Id of the chosen school, or −1. addSchool and removeSchool only call the service when it is
     * above zero.
     */
    private int mNetworkKeyId = -1;
    /**
     * The existing class picked from the list. When it is non-null, the add-class form is filled
     * from it and its fields are locked.
     */
    private FamilyDisplay mFamilyDisplay;
    private GroupKey mGroupKey;
    private FamilyKey mFamilyKey;
    private SubjectKey mSubjectKey;
    /**
     * High schools take a single class name; the form hides the number field and there is no
     * department lookup.
     */
    private boolean mIsHighSchool = false;
    /**
     * Null until the department loader returns data; getDepartmentsOnce starts that loader only
     * while it is null.
     */
    private List<SubjectDisplay> mAllSubjects;
    /**
     * Department names offered as autocomplete suggestions; showFilteredResults replaces this list
     * each time departments load.
     */
    private ArrayList<String> mDeptNames = new ArrayList<String>();
    private String[] mDeptNamesArray;
    private boolean isInMotion;
    private float mGroupClassV;
    /**
     * Gates the skip buttons, the skip footer and postOnboardingEvent.
     */
    private boolean mIsOnboarding = false;

    // Clears the chosen department whenever the department text is edited
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.w(TAG, "Logging:onTextChanged mSubjectKey = null");
            mSubjectKey = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        /**
         * Receives the created folder, or null when the user skips choosing a school or class.
         */
        void addSelectedClass(FolderDisplay mClassToAdd);
        /**
         * Called after a skip, finish or cancel; the flag is true only when a school is cancelled
         * outside onboarding.
         */
        void startOverClass(boolean mSkipSchoolInBundle);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void addSelectedClass(FolderDisplay mClassToAdd) {
        }

        @Override
        public void startOverClass(boolean mSkipSchoolInBundle) {

        }
    };
    /**
     * Starts as the no-op implementation so callback calls made before attach or after detach do
     * nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;


    /**
     * Returns a new instance of this fragment.
     */
    public static OnboardStudentTeacherFragment newInstance(boolean isOnboarding) {
        // Arguments built here carry no school node, so a fragment made this way starts with a
        // location search in onViewCreated.
        OnboardStudentTeacherFragment frag = new OnboardStudentTeacherFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Empty public constructor, which the framework needs to re-create the fragment; newInstance
     * is the way to pass arguments.
     */
    public OnboardStudentTeacherFragment() {
    }




    @Override
    public void onAttach(Activity activity) {
        // Binding starts here and completes asynchronously. onCreate then assigns a directly
        // constructed SchoolService, which onServiceConnected later replaces with the bound one.
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Throws right away so a host that lacks Callbacks fails at attach time instead of at
            // the first callback.
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement "
                    + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
        bindServices();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields and lists across configuration changes, and
        // onCreate does not run again for it then.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A school passed in the arguments makes onViewCreated skip the school list and load
            // that school's classes directly.
            mNetworkNode = (NetworkNode) bundle.getSerializable("SCHOOL_NETWORK_NODE");
            mIsOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
            if (mNetworkNode != null) {
                Log.w(TAG, "Logging:onCreate school chosen" + mNetworkNode.getName());
            }
        }

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored profile school name, with "School" as the default, is only logged here.
        String school = mSharedPrefs.getString("PROFILE_SCHOOL", "School");
        Log.w(TAG, "Logging:school chosen" + school);
        if (!school.equals("School")) {
        }

        // Created before any view exists, so location and search calls have a service object even
        // before binding completes.
        schoolService = new SchoolService();
        classLoaderManager = new ClassesLoaderManager();
        classSearchLoaderManager = new ClassesSearchLoaderManager();
        deptsLoader = new DepartmentsLoaderManager();

        // The lists are created empty before restoring, so loadNodesFromBundle has targets to
        // append to.
        locationSearchNodes = new ArrayList<NetworkNode>();
        filteredLocationSearchNodes = new ArrayList<NetworkNode>();
        textSearchNodes = new ArrayList<NetworkNode>();
        mInflater = getLayoutInflater();

        // An empty bundle lets the lookups below return null instead of failing on a first start.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        loadNodesFromBundle(locationSearchNodes, savedInstanceState, KEY_LOCATION_SEARCH_NODES);
        loadNodesFromBundle(filteredLocationSearchNodes, savedInstanceState, KEY_FILTERED_LOCATION_SEARCH_NODES);
        loadNodesFromBundle(textSearchNodes, savedInstanceState, KEY_TEXT_SEARCH_NODES);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.w(TAG, "Logging:onCreateView ");
        mCurrOrientation = getActivity().getResources().getConfiguration().orientation;
        if (anim != null) {
            anim.cancel();
        }
        if (anim1 != null) {
            anim1.cancel();
        }
        if (anim2 != null) {
            anim2.cancel();
        }
        if (anim3 != null) {
            anim3.cancel();
        }
        if (anim4 != null) {
            anim4.cancel();
        }
        if (anim5 != null) {
            anim5.cancel();
        }
        if (anim6 != null) {
            anim6.cancel();
        }
        if (anim7 != null) {
            anim7.cancel();
        }


        view = inflater.inflate(R.layout.fragment_onboard_studnteach, container, false);

        mSchoolListView = (ListView) view.findViewById(R.id.listView_schools);
        // A new adapter per view; LocationSearchCallback later swaps in another one when results
        // arrive.
        adapter = new SchoolContentAdapter(getActivity());
        mSchoolListView.setAdapter(adapter);
        expListView = (AnimatedExpandableListView) view.findViewById(R.id.listView_classes);

        // Looked up in the activity, not in this fragment's view, so it may be null; both loaders
        // check for null before setting its text.
        schoolsClassesSpinnerTv = (TextView) getActivity().findViewById(R.id.schools_loading_text);

        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        if (activityHelper != null && getActionBar() != null) {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.add_class);
        }

        mAllAddNewClassLay = (RelativeLayout) view.findViewById(R.id.full_add_class_lay);

        mClassNumLay = (LinearLayout) view.findViewById(R.id.class_num_lay);

        mAddNewClassHeaderLay = (RelativeLayout) view.findViewById(R.id.class_header_lay);
        mAddNewClassInfoLay = (LinearLayout) view.findViewById(R.id.class_info_lay);
        mAddNewInstructorLay = (LinearLayout) view.findViewById(R.id.class_instruct_lay);
        mAllSetLay = (RelativeLayout) view.findViewById(R.id.finishSB);

        // for setting finish animation
        mSchoolChoiceLay = (RelativeLayout) view
                .findViewById(R.id.school_choice_lay);
        mClassChoiceLay = (RelativeLayout) view
                .findViewById(R.id.class_choice_lay);
        mClassChoiceTv = (TextView) view.findViewById(R.id.class_choice_tv);
        mInstructChoiceLay = (RelativeLayout) view
                .findViewById(R.id.instructor_choice_lay);
        mButtonFinishLay = (RelativeLayout) view
                .findViewById(R.id.btn_finish_layout);
        Button mFishishBtn = (Button) view.findViewById(R.id.btn_finish);
        // Starts the add task and sets the HAS_CLASINTERESTFLDR preference at once, before the
        // task's outcome is known; the preference is written only the first time.
        mFishishBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                postOnboardingEvent(OnboardingEvent.CHOOSE_PLAN);

                new AddClassInstructorTask().execute();
                if (!mSharedPrefs.getBoolean("HAS_CLASINTERESTFLDR", false)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean("HAS_CLASINTERESTFLDR", true);
                    editor.commit();
                }
            }
        });
        if (activityHelper != null && getActionBar() != null) {
            mFishishBtn.setText(getString(R.string.add_this_class));
        }
        mInstructChoiceTv = (TextView) view
                .findViewById(R.id.instructor_choice_tv);
        mSchoolChoiceTv = (TextView) view.findViewById(R.id.school_choice_tv);
        mDeptClassTv = (TextView) view.findViewById(R.id.class_name_tv);

        mTypeFaceDefault = mSchoolChoiceTv.getTypeface();
        txt2 = (TextView) view.findViewById(R.id.textview_school_info);
        // In onboarding the all-set heading uses a different message.
        if (mIsOnboarding) {
            TextView all_set_text = (TextView) view.findViewById(R.id.all_set_text);
            all_set_text.setText(getString(R.string.signin_school_finish));
        }
        FontUtils.setTypeface(view, R.id.all_set_text, R.string.font_light);
        all_set_text2 = (TextView) view.findViewById(R.id.all_set_text2);
        FontUtils.setTypeface(view, R.id.all_set_text2, R.string.font_light);
        FontUtils.setTypeface(view, R.id.textview_school_info, R.string.font_light);

        // Views have not been laid out during onCreateView, so getHeight() returns 0 and these
        // values hold only the dimension pads. animateToFinish and addAnimateToFinish recompute
        // them after layout.
        allsetY = getResources().getDimension(R.dimen.onboard_welcome_top);
        allsetHeight = (float) mAllSetLay.getHeight() - getResources().getDimension(R.dimen.onboard_allset_bot_pad);
        schoolHeight = (float) mSchoolChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_school_bot_pad);
        classHeight = (float) mClassChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_class_bot_pad);
        instructHeight = (float) mInstructChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_class_bot_pad);
        // Kept invisible rather than gone so it keeps its layout size; animateToFinish2 fades it
        // in.
        mAllSetLay.setVisibility(View.INVISIBLE);
        // join title

        mJoinTitle = (LinearLayout) view.findViewById(R.id.join_title);
        mTxtTitle = (TextView) view.findViewById(R.id.join_title_txt);
        FontUtils.setTypeface(view, R.id.join_title_txt, R.string.font_light);
        mSkipAddSchoolbtn = (Button) view.findViewById(R.id.skip_school_btn_footer);
        mSkipFooterLay = (RelativeLayout) view.findViewById(R.id.skip_footer);
        // The skip footer appears later, after the school list animates in or when no location is
        // found, and only in onboarding.
        mSkipFooterLay.setVisibility(View.GONE);

        if (mIsOnboarding) {
            FontUtils.setTypeface(view, R.id.skip_school_btn_footer, R.string.font_light);
            // Skipping a school asks for confirmation, then clears the class choice and reports a
            // null class to the host.
            mSkipAddSchoolbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();
                    AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity(), 2);

                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.dialog_skip_onboarding, null);
                    confirmAlert.setView(layout);

                    confirmAlert.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postOnboardingEvent(OnboardingEvent.SKIP_SCHOOL);
                            mClassChoiceId = -1;
                            mClassChoiceName = "";
                            mSubjectName = "";
                            mClassChoiceNum = "";
                            mInstrctrGroupKeyId = -1;
                            mInstructorChoiceName = "";
                            mCallbacks.addSelectedClass(null);
                            // The host is asked to start over only when there is an action bar.
                            if (activityHelper != null && getActionBar() != null) {
                                mCallbacks.startOverClass(false);
                            }
                            dialog.dismiss();
                        }
                    });
                    confirmAlert.setCancelable(true);
                    confirmAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmAlert.create().show();
                }
            });
        } else {
            mSkipFooterLay.setVisibility(View.GONE);
        }

        mCancelSchoolBtn = (ImageButton) view.findViewById(R.id.cancelbtn);

        // Cancelling the school removes it from the user's networks only in onboarding, clears all
        // school fields and the class choice, and asks the host to restart. Outside onboarding it
        // passes true to startOverClass.
        mCancelSchoolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w(TAG, "Logging:mCancelSchoolBtn " + mCancelSchoolBtn);
                mIsSchoolSelected = false;
                if (mIsOnboarding) {
                    Log.w(TAG, "Logging:mIsOnboarding removeSchool " + mIsOnboarding);
                    removeSchool(mNetworkKeyId);
                }
                mIsHighSchool = false;
                mLocationManager = null;
                mLocation = null;
                mNetworkNode = null;
                mNetworkKeyId = -1;
                mNetworkName = "";

                cancelSchoolChoicesReset();
                mSchoolListView.setVisibility(View.VISIBLE);
                if (mIsOnboarding) {
                    mCallbacks.startOverClass(false);
                } else {
                    mCallbacks.startOverClass(true);
                }

            }
        });
        mSchoolChoiceLay.setVisibility(View.GONE);

        // animation buttons
        mCancelbtnClass = (ImageButton) view.findViewById(R.id.cancelbtnClass);
        // On API 11 and up the search UI is restored in place; older devices ask the host to
        // restart the flow instead.
        mCancelbtnClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                cancelChoicesReset();
                if (mIsNonGingerbrd) {
                    all_set_text2.setVisibility(View.INVISIBLE);
                    mAllAddNewClassLay.setVisibility(View.GONE);
                    mAllSetLay.setVisibility(View.INVISIBLE);
                    mSchoolChoiceLay.setVisibility(View.GONE);
                    mClassChoiceLay.setVisibility(View.GONE);
                    mInstructChoiceLay.setVisibility(View.GONE);
                    mButtonFinishLay.setVisibility(View.GONE);
                    editTextView.setVisibility(View.VISIBLE);
                    mQaSeparator.setVisibility(View.VISIBLE);
                    searchFlipper.setVisibility(View.VISIBLE);
                    if (mIsOnboarding) {
                        mSkipFooterLay.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.w(TAG, "Logging:gingerbreadCa mCancelbtnClass ");
                    mSchoolListView.setVisibility(View.VISIBLE);
                    mCallbacks.startOverClass(false);
                }

            }
        });

        mCancelbtnInstrct = (ImageButton) view
                .findViewById(R.id.cancelbtnInstrct);
        mCancelbtnInstrct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelChoicesReset();
                if (mIsNonGingerbrd) {
                    all_set_text2.setVisibility(View.INVISIBLE);
                    mAllAddNewClassLay.setVisibility(View.GONE);
                    mAllSetLay.setVisibility(View.INVISIBLE);
                    mSchoolChoiceLay.setVisibility(View.GONE);
                    mClassChoiceLay.setVisibility(View.GONE);
                    mInstructChoiceLay.setVisibility(View.GONE);
                    mButtonFinishLay.setVisibility(View.GONE);
                    editTextView.setVisibility(View.VISIBLE);
                    mQaSeparator.setVisibility(View.VISIBLE);
                    searchFlipper.setVisibility(View.VISIBLE);
                    if (mIsOnboarding) {
                        mSkipFooterLay.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.w(TAG, "Logging:gingerbreadCancelbtnInstrct ");
                    mSchoolListView.setVisibility(View.VISIBLE);
                    mCallbacks.startOverClass(false);
                }

            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenHeight = metrics.heightPixels;
        // Row stagger step for the entry and exit animations, at 16.5% of the screen height.
        multH = mScreenHeight * 0.165f;

        listFlipper = (ViewFlipper) view.findViewById(R.id.list_flipper);
        progressView = (ProgressBar) view.findViewById(R.id.location_spinner);

        // Local index of the "finding location" child, used as the default when no flipper child
        // was saved.
        int FINDING_LOCATION = 0;
        listFlipper
                .setDisplayedChild(savedInstanceState.getInt(KEY_LIST_FLIPPER_CHILD, FINDING_LOCATION));

        searchFlipper = (ViewFlipper) view.findViewById(R.id.search_flipper);
        searchFlipper
                .setDisplayedChild(savedInstanceState.getInt(KEY_SEARCH_FLIPPER_CHILD, SEARCH_INACTIVE));

        mLocation = (Location) savedInstanceState.getParcelable(KEY_LOCATION);

        //  list headers

        mheaderView = mInflater.inflate(
                R.layout.listview_item_class_header, null);
        headerClassListTv = (TextView) mheaderView
                .findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView, R.id.folder_name, R.string.font_light);

        mheaderView2 = mInflater.inflate(
                R.layout.listview_item_class_header, null);
        headerTextView2 = (TextView) mheaderView2
                .findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView2, R.id.folder_name, R.string.font_thinitalic);
        headerTextView2.setText(getString(R.string.class_name_popular));

        // Headers are added before any adapter is set; older ListView versions allow addHeaderView
        // only before setAdapter.
        if (mheaderView != null) {
            expListView.addHeaderView(mheaderView);
        }
        if (mheaderView2 != null) {
            expListView.addHeaderView(mheaderView2);
        }

        expListView.setGroupIndicator(null);
        expListView.setVisibility(View.GONE);
        expListView.setVerticalScrollBarEnabled(true);

        editTextView = (EditText) view.findViewById(R.id.school_name_search_et);

        mQaSeparator = view.findViewById(R.id.qa_separator);
        // Search and Done only hide the keyboard, because searching already runs on every text
        // change.
        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // On first creation hasLocationService is still false, so this shows an empty school list
        // right away; a later location result refills it.
        if (locationSearchNodes != null && !hasLocationService) {
            trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_NO_LOCATION_SERVICE);
            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
            locationSearchNodes.clear();
            adapter.updateContent(locationSearchNodes);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mNetworkNode!=null) {
            skipSchoolListChoice(mNetworkNode);
            getClassesSchoolKnown(mNetworkNode);
        } else {


            Log.w(TAG, "Logging:login and onboarding");

            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            String best = mLocationManager.getBestProvider(criteria, true);

            if(best != null) {
                mLocation = mLocationManager.getLastKnownLocation(best);
                if(mLocation != null) {
                    hasLocationService = true;
                    onLocationFound(mLocation);
                } else {
                    Log.w(TAG, "Logging: getParcelable mLocation " + mLocation);
                    if(mLocation!=null) {
                        hasLocationService = true;
                        onLocationFound(mLocation);
                    } else {

                        hasLocationService = false;

                        // Without a fix only an error toast is shown, and the school list stays
                        // empty until the user types a name.
                        Toast.makeText(getActivity(), R.string.signin_location_error, Toast.LENGTH_LONG).show();
                    }
                }
            }else if(mLocation!=null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else {

                hasLocationService = false;

                Toast.makeText(getActivity(), R.string.signin_location_error, Toast.LENGTH_LONG).show();
                if (mIsOnboarding) {
                    mSkipFooterLay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Appends the stored nodes to the list without clearing it first; an absent key adds nothing.
     */
    private void loadNodesFromBundle(List<NetworkNode> nodes, Bundle bundle, String key) {
        List<NetworkNode> bundleNodes = (List<NetworkNode>) bundle.getSerializable(key);
        if (bundleNodes != null) {
            nodes.addAll(bundleNodes);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume(getActivity());
        if (activityHelper != null && getActionBar() != null) {
        }
        editTextView.setText("");
        editTextView.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed while paused, so text restored or changed off-screen fires no
        // search or loader.
        editTextView.removeTextChangedListener(this);
        clearAutoCompleteEditText();
        Adjust.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
        if (schoolSearchConnection != null) {
            // Unbinds only when bindServices ran and created a connection.
            getActivity().unbindService(schoolSearchConnection);
        }

        mLocationManager = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (locationSearchNodes.size() > 0) {
            outState.putSerializable(KEY_LOCATION_SEARCH_NODES, locationSearchNodes);
        }

        if (filteredLocationSearchNodes.size() > 0) {
            outState.putSerializable(KEY_FILTERED_LOCATION_SEARCH_NODES, filteredLocationSearchNodes);
        }

        if (textSearchNodes.size() > 0) {
            outState.putSerializable(KEY_TEXT_SEARCH_NODES, textSearchNodes);
        }

        outState.putInt(KEY_LIST_FLIPPER_CHILD, listFlipper.getDisplayedChild());
        outState.putInt(KEY_SEARCH_FLIPPER_CHILD, searchFlipper.getDisplayedChild());
        outState.putString(KEY_SCHOOL_NAME, editTextView.getText().toString());
        Log.w(TAG, "Logging: onSaveInstanceState mLocation " + mLocation);
        outState.putParcelable(KEY_LOCATION, mLocation);
    }

    /**
     * Clears the class choice after the school is cancelled. Unlike cancelChoicesReset it leaves
     * the class list, headers and loaders alone, because the school list is shown again.
     */
    private void cancelSchoolChoicesReset() {

        if (anim != null) {
            anim.cancel();
        }
        if (anim1 != null) {
            anim1.cancel();
        }
        if (anim2 != null) {
            anim2.cancel();
        }
        if (anim3 != null) {
            anim3.cancel();
        }
        if (anim4 != null) {
            anim4.cancel();
        }
        if (anim5 != null) {
            anim5.cancel();
        }
        if (anim6 != null) {
            anim6.cancel();
        }
        if (anim7 != null) {
            anim7.cancel();
        }
        if (mEdTxtClassName != null) {
            mEdTxtClassName.setEnabled(true);
            clearAutoCompleteEditText();
        }

        isNewClass = false;

        mClassChoiceName = "";
        mClassChoiceNum = "";
        mInstructorChoiceName = "";
        mSubjectKey = null;
        mSubjectName = "";
        mClassChoiceId = -1;
        mInstrctrGroupKeyId = -1;
        mFamilyKey = null;
        mGroupKey = null;

        closeKeyboard();

    }

    /**
     * Undoes a class or instructor choice. If a class search was typed since the last reset,
     * clearing the text makes onTextChanged reload popular classes; otherwise the popular loader
     * restarts directly. For example, after searching "bio", mAddPlusQueryStr is non-empty, so the
     * text is cleared.
     */
    private void cancelChoicesReset() {

        if (anim != null) {
            anim.cancel();
        }
        if (anim1 != null) {
            anim1.cancel();
        }
        if (anim2 != null) {
            anim2.cancel();
        }
        if (anim3 != null) {
            anim3.cancel();
        }
        if (anim4 != null) {
            anim4.cancel();
        }
        if (anim5 != null) {
            anim5.cancel();
        }
        if (anim6 != null) {
            anim6.cancel();
        }
        if (anim7 != null) {
            anim7.cancel();
        }
        if (mEdTxtClassName != null) {
            mEdTxtClassName.setEnabled(true);
            clearAutoCompleteEditText();
        }

        if (mEdTxtClassNum != null) {
            mEdTxtClassNum.setEnabled(true);
        }
        if (mClassNumLay != null) {
            mClassNumLay.setVisibility(View.VISIBLE);
        }

        isNewClass = false;

        mClassChoiceName = "";
        mClassChoiceNum = "";
        mInstructorChoiceName = "";
        mSubjectName = "";
        mSubjectKey = null;
        mClassChoiceId = -1;
        mInstrctrGroupKeyId = -1;
        mFamilyKey = null;
        mGroupKey = null;

        mheaderView.setVisibility(View.VISIBLE);
        mheaderView2.setVisibility(View.VISIBLE);

        // skipPopularReload is reset first so the empty text reaching onTextChanged is allowed to
        // reload the popular list.
        if (!StringUtils.isNullOrEmpty(mAddPlusQueryStr)) {
            mQueryStr = "";
            mAddPlusQueryStr = "";
            skipPopularReload = false;
            editTextView.setText("");
        } else {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
            getLoaderManager().destroyLoader(CLASS_LOADER);
            expListView.setVisibility(View.INVISIBLE);
            getLoaderManager().initLoader(CLASS_LOADER, queryBundle, classLoaderManager);
        }
        closeKeyboard();
    }

    /**
     * Removes the suggestion adapter, the watcher and the click listener. setUpAddNewClassLayouts
     * calls it before re-wiring, since addTextChangedListener adds a listener rather than
     * replacing one.
     */
    private void clearAutoCompleteEditText() {
        if (mEdTxtClassName != null) {
            mEdTxtClassName.setAdapter(null);
            mEdTxtClassName.removeTextChangedListener(mTextWatcher);
            mEdTxtClassName.setOnClickListener(null);
        }
    }

    /**
     * onServiceConnected swaps schoolService for the bound instance, and onServiceDisconnected
     * sets it to null.
     */
    private void bindServices() {
        Intent schoolSearchServiceIntent = new Intent(getActivity(), SchoolService.class);
        schoolSearchConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                schoolService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SchoolService.LocalBinder binder = (SchoolService.LocalBinder) service;
                schoolService = binder.getService();
            }
        };
        getActivity().bindService(schoolSearchServiceIntent, schoolSearchConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the spinner child and asks the service for schools near the point; the results come
     * back in LocationSearchCallback. A null location would be sent as 0,0.
     */
    private void onLocationFound(final Location location) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                listFlipper.setDisplayedChild(FINDING_SCHOOLS);
                float latitude = 0;
                float longitude = 0;
                mLocation = location;
                if (location != null) {
                    latitude = (float) location.getLatitude();
                    longitude = (float) location.getLongitude();
                }
                schoolService.getSchoolsByLocation(PreferenceUtils.getToken(), latitude, longitude, new LocationSearchCallback());
            }
        });

    }

    @SuppressLint("NewApi")
    private void animSchoolListIn() {
        closeKeyboard();
        if (mIsNonGingerbrd) {
            for (int i = mSchoolListView.getLastVisiblePosition(); i >= 0; i--) {

                mListitemview = mSchoolListView.getChildAt(i);
                anim = ObjectAnimator.ofFloat(mListitemview, "y", mListitemview.getY() + (mScreenHeight + multH * i),
                        mListitemview.getY());
                anim.setDuration(1000);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        mSchoolListView.setEnabled(true);

                        if (mIsOnboarding) {
                            mSkipFooterLay.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            for (int i = mSchoolListView.getLastVisiblePosition(); i >= 0; i--) {

                mListitemview = mSchoolListView.getChildAt(i);
                anim = ObjectAnimator.ofFloat(mListitemview, "y", mListitemview.getTop() + (mScreenHeight + multH * i),
                        mListitemview.getTop());
                anim.setDuration(1000);
                anim.start();
                anim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        mSchoolListView.setEnabled(true);
                        if (mIsOnboarding) {
                            mSkipFooterLay.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        // Disabling takes effect before any row lands, so taps during the slide are ignored.
        mSchoolListView.setEnabled(false);
        mSchoolListView.setVisibility(View.VISIBLE);

    }


    @SuppressLint("NewApi")
    private void animClassListIn() {

        expListView.setVisibility(View.VISIBLE);

        mheaderView.setVisibility(View.VISIBLE);
        mheaderView2.setVisibility(View.VISIBLE);

        if (mIsHighSchool) {
            headerClassListTv.setText(getString(R.string.class_name_highschool_message));
        } else {
            headerClassListTv.setText(getString(R.string.class_name_message));
        }

        // The loaders reset expListTargetYs before calling, so targets are read fresh from each
        // new layout.
        if (expListTargetYs.size()<expListView.getLastVisiblePosition()) {
            expListTargetYs = new ArrayList<Float>();


            if (mIsNonGingerbrd) {
                for (int i = 1; i <= expListView.getLastVisiblePosition(); i++) {

                    mListitemview = expListView.getChildAt(i);

                    expListTargetYs.add(mListitemview.getY());

                }
            } else {
                for (int i = 1; i <= expListView.getLastVisiblePosition(); i++) {

                    mListitemview = expListView.getChildAt(i);
                    expListTargetYs.add((float) mListitemview.getTop());
                }
            }
        }
        if (mIsNonGingerbrd) {
            expListView.setAlpha(1.0f);
        } else {
            // Older devices have no setAlpha, so a 1 ms alpha animator sets full opacity.
            anim5 = ObjectAnimator.ofFloat(expListView, "alpha", 1.0f, 1.0f);
            anim5.setDuration(1);
            anim5.start();
        }

        expListView.setEnabled(false);
        mSchoolChoiceLay.setVisibility(View.VISIBLE); // add the school
        // choice bar

        if (mIsNonGingerbrd) {
            // 36 px is the same resting Y that schoolListChoice gives the school bar, and the list
            // sits 14 dp lower to leave room.
            mSchoolChoiceLay.setY(36f);
            float dpi = getResources().getDisplayMetrics().density;
            expListView.setY(14 * dpi);

            // The loop runs from the last visible child down to child 1, so the last animator made
            // is the top row's; all rows use the same one-second duration.
            for (int i = expListView.getLastVisiblePosition(); i > 0; i--) {
                mListitemview = expListView.getChildAt(i);

                anim = ObjectAnimator.ofFloat(mListitemview, "y",
                        mListitemview.getY() + (mScreenHeight + multH * i), expListTargetYs.get(i - 1));

                expListTargetStartYs.add(mListitemview.getY() + (mScreenHeight + multH * i));

                anim.setDuration(1000);
                anim.start();
            }
        } else {

            for (int i = expListView.getLastVisiblePosition(); i > 0; i--) {

                mListitemview = expListView.getChildAt(i);

                anim = ObjectAnimator.ofFloat(mListitemview, "y", mListitemview.getTop() + (mScreenHeight + multH * i),
                        expListTargetYs.get(i - 1));

                expListTargetStartYs.add((float) (mListitemview.getTop() + (mScreenHeight + multH * i)));
                anim.setDuration(1000);
                anim.start();
            }


        }
        // Attached to the last animator made, which ends together with the others, and re-enables
        // the list.
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                expListView.setEnabled(true);
            }
        });



        expListView.setVisibility(View.VISIBLE);


        getDepartmentsOnce();
    }
    /**
     * Loads departments at most once per fragment while none are held. A failed load leaves
     * mAllSubjects null, so the next class list tries again.
     */
    private void getDepartmentsOnce() {
        if (mAllSubjects == null) {
            getLoaderManager().destroyLoader(SUBJECT_LOADER);
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
            getLoaderManager().initLoader(SUBJECT_LOADER, queryBundle, deptsLoader);
        }
    }
    @SuppressLint("NewApi")
    private void animateToFinish(float classChoiceY, float interestChoiceY) {
        final float thisclassChoiceY = classChoiceY;
        final float thisinterestChoiceY = interestChoiceY;

        Log.w(TAG, "Logging: animateToFinish");

        editTextView.setVisibility(View.GONE);
        mQaSeparator.setVisibility(View.GONE);
        searchFlipper.setVisibility(View.GONE);
        mSkipFooterLay.setVisibility(View.GONE);

        anim2 = ObjectAnimator.ofFloat(expListView, "alpha", 1.0f, 0.0f);
        anim2.setDuration(800);
        anim2.start();
        if (mIsNonGingerbrd) {
            anim6 = ObjectAnimator.ofFloat(expListView, "y", expListView.getY(), mScreenHeight);
            anim6.setDuration(800);
            anim6.start();


        } else {
            anim6 = ObjectAnimator.ofFloat(expListView, "y", expListView.getTop(), expListView.getTop() + (mScreenHeight + multH));
            anim6.setDuration(800);
            anim6.start();
            anim1 = ObjectAnimator.ofFloat(expListView, "alpha", 1.0f, 0.0f);
            anim1.setDuration(10);
            anim1.start();
            anim3 = ObjectAnimator.ofFloat(mAllAddNewClassLay, "alpha", 1.0f, 0.0f);
            anim3.setDuration(10);
            anim3.start();

        }
        // The instructor bar fades in and is restyled as the chosen state when the fade ends.
        anim5 = ObjectAnimator.ofFloat(mInstructChoiceLay, "alpha", 0.0f, 1.0f);
        anim5.setDuration(100);
        anim5.start();
        anim5.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mInstructChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                mInstructChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));

            }
        });
        anim6.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {

                // Recomputed here because the views now have real sizes, unlike the zero heights
                // read in onCreateView.
                allsetY = getResources().getDimension(R.dimen.onboard_welcome_top);
                allsetHeight = (float) mAllSetLay.getHeight() - getResources().getDimension(R.dimen.onboard_allset_bot_pad);
                schoolHeight = (float) mSchoolChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_school_bot_pad);
                classHeight = (float) mClassChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_class_bot_pad);


                if (mIsNonGingerbrd) {
                    mSchoolChoiceTv.setTypeface(mTypeFaceDefault);

                    anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getY(), allsetY
                            + allsetHeight);
                    anim3.setDuration(300);
                    anim3.start();
                    anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", thisclassChoiceY, allsetY + allsetHeight
                            + schoolHeight);
                    anim1.setDuration(300);
                    anim1.start();
                    anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", thisinterestChoiceY, allsetY
                            + allsetHeight + schoolHeight + classHeight);
                    anim4.setDuration(300);
                    anim4.start();
                } else {
                    anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getTop(), allsetY + allsetHeight);
                    anim3.setDuration(300);
                    anim3.start();
                    anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", thisclassChoiceY, allsetY + schoolHeight + allsetHeight);
                    anim1.setDuration(300);
                    anim1.start();
                    anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", thisinterestChoiceY, allsetY + allsetHeight + schoolHeight + classHeight);
                    anim4.setDuration(300);
                    anim4.start();
                }

                // The next stage is chained to the instructor bar's move; all three moves last 300
                // ms.
                anim4.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        animateToFinish2();

                    }
                });
            }
        });
        Log.w(TAG, "Logging:mInstrctrGroupKeyId " + mInstrctrGroupKeyId);
        Log.w(TAG, "Logging:mInstructorChoiceName " + mInstructorChoiceName);
        Log.w(TAG, "Logging:mNetworkKeyId " + mNetworkKeyId);
        Log.w(TAG, "Logging:mClassChoiceId " + mClassChoiceId);
    }

    @SuppressLint("NewApi")
    private void addAnimateToFinish(float classChoiceY, float interestChoiceY) {

        float thisclassChoiceY = classChoiceY;
        float thisinterestChoiceY = interestChoiceY;
        anim5 = ObjectAnimator.ofFloat(mInstructChoiceLay, "alpha", 0.0f, 1.0f);
        anim5.setDuration(100);
        anim5.start();
        anim5.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mInstructChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                mInstructChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));

            }
        });
        allsetY = getResources().getDimension(R.dimen.onboard_welcome_top);
        allsetHeight = (float) mAllSetLay.getHeight() - getResources().getDimension(R.dimen.onboard_allset_bot_pad);
        schoolHeight = (float) mSchoolChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_school_bot_pad);
        classHeight = (float) mClassChoiceLay.getHeight() + getResources().getDimension(R.dimen.onboard_class_bot_pad);

        if (mIsNonGingerbrd) {
            mSchoolChoiceTv.setTypeface(mTypeFaceDefault);

            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getY(), allsetY + allsetHeight);
            anim3.setDuration(300);
            anim3.start();
            anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", thisclassChoiceY, allsetY + allsetHeight + schoolHeight);
            anim1.setDuration(300);
            anim1.start();
            anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", thisinterestChoiceY, allsetY + allsetHeight
                    + schoolHeight + classHeight);
            anim4.setDuration(300);
            anim4.start();
        } else {
            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getTop(), allsetY + allsetHeight);
            anim3.setDuration(300);
            anim3.start();
            anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", thisclassChoiceY, allsetY + schoolHeight + allsetHeight);
            anim1.setDuration(300);
            anim1.start();
            anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", thisinterestChoiceY, allsetY + allsetHeight
                    + schoolHeight + classHeight);
            anim4.setDuration(300);
            anim4.start();
        }

        anim4.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {

                animateToFinish2();

            }
        });
        Log.w(TAG, "Logging:mInstrctrGroupKeyId " + mInstrctrGroupKeyId);
        Log.w(TAG, "Logging:mInstructorChoiceName " + mInstructorChoiceName);
        Log.w(TAG, "Logging:mNetworkKeyId " + mNetworkKeyId);
        Log.w(TAG, "Logging:mClassChoiceId " + mClassChoiceId);
    }

    @SuppressLint("NewApi")
    private void animateToFinish2() {
        if (mIsNonGingerbrd) {
            mAllSetLay.setAlpha(0.0f);
        }
        mAllSetLay.setVisibility(View.VISIBLE);
        anim1 = ObjectAnimator.ofFloat(mAllSetLay, "alpha", 0.0f, 1.0f);
        anim1.setDuration(500);
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {

                closeKeyboard();
                all_set_text2.setVisibility(View.VISIBLE);
                anim3 = ObjectAnimator.ofFloat(all_set_text2, "alpha", 0.0f, 1.0f);
                anim3.setDuration(500);
                anim3.start();
                mButtonFinishLay.setVisibility(View.VISIBLE);
                anim6 = ObjectAnimator.ofFloat(mButtonFinishLay, "alpha", 0.0f, 1.0f);
                anim6.setDuration(2000);
                anim6.start();
                expListView.setVisibility(View.GONE);
                if (!mIsNonGingerbrd) {
                    mClassListItems = new ArrayList<GroupItem>();
                expAdapter.setData(mClassListItems);
                expListView.setAdapter(expAdapter);
                expListView.setEnabled(false);
                }

            }
        });

    }

    @SuppressLint("NewApi")
    private void animateAddClassFinish(String thisname, String thisnum, String thisinstruct) {
        if (mFamilyDisplay == null) {
            mClassChoiceName = thisname + " " + thisnum;
            if (StringUtils.isNullOrEmpty(mClassChoiceNum)) {
                mClassChoiceNum = thisnum;
            }
        }
        mInstructorChoiceName = thisinstruct;
        if (mIsNonGingerbrd) {
            mClassChoiceLay.setVisibility(View.VISIBLE);

            // Each bar is placed over its form field (field Y plus container Y) so it appears to
            // lift out of the form; those positions become the slide starting points.
            mClassChoiceLay.setY(mAddNewClassInfoLay.getY() + mEdTxtClassName.getY());
            mInstructChoiceLay.setY(mAddNewInstructorLay.getY() + mEdTxtClassIntruct.getY());
            mClassChoiceY = mAddNewClassInfoLay.getY() + mEdTxtClassName.getY();
            mInstructChoiceY = mAddNewInstructorLay.getY() + mEdTxtClassIntruct.getY();
            mAllAddNewClassLay.setVisibility(View.INVISIBLE);

        } else {


            // Older devices place the bars with 1 ms animators and hide the form with a short
            // fade.
            anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", mAddNewClassInfoLay.getTop()
                    + mEdTxtClassName.getTop());
            anim2 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", mAddNewInstructorLay.getTop()
                    + mEdTxtClassIntruct.getTop());
                mClassChoiceY = mAddNewClassInfoLay.getTop() + mEdTxtClassName.getTop();
                mInstructChoiceY = mAddNewInstructorLay.getTop() + mEdTxtClassIntruct.getTop();
            anim1.setDuration(1);
            anim1.start();
            anim2.setDuration(1);
            anim2.start();
            anim3 = ObjectAnimator.ofFloat(mAllAddNewClassLay, "alpha", 1.0f, 0.0f);
            anim3.setDuration(100);
            anim3.start();

        }

        // A blank combined name falls back to the raw name entered.
        if (!StringUtils.isNullOrEmpty(mClassChoiceName)) {
            mClassChoiceTv.setText(mClassChoiceName);
        } else {
            mClassChoiceTv.setText(thisname);
        }
        mInstructChoiceTv.setText(thisinstruct);

        mSchoolChoiceLay.setVisibility(View.VISIBLE);
        mClassChoiceLay.setVisibility(View.VISIBLE);
        mInstructChoiceLay.setVisibility(View.VISIBLE);
        Log.w(TAG, "Logging:mInstructChoiceY " + mInstructChoiceY);
        addAnimateToFinish(mClassChoiceY, mInstructChoiceY);

    }


    @SuppressLint("NewApi")
    private void animListDown(ListView l, View v, int position) {
        if (mIsNonGingerbrd) {
            for (int i = l.getLastVisiblePosition(); i >=0; i--) {
                if (i - l.getFirstVisiblePosition() >= 0) {
                    mListitemview = l.getChildAt(i - l.getFirstVisiblePosition());

                    anim = ObjectAnimator.ofFloat(mListitemview, "y", mListitemview.getY(), mListitemview.getY()
                            + (mScreenHeight + multH * i));
                    anim.setDuration(1200);
                    anim.start();
                }
            }
        } else {
            for (int i = l.getLastVisiblePosition(); i >=0; i--) {
                Log.w(TAG, "Logging:position " + i);
                if (i - l.getFirstVisiblePosition() >= 0) {
                    mListitemview = l.getChildAt(i - l.getFirstVisiblePosition());
                    anim = ObjectAnimator.ofFloat(mListitemview, "y", mListitemview.getTop(), mListitemview.getTop()
                            + (mScreenHeight + multH * i));
                    anim.setDuration(1200);
                    anim.start();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void schoolListChoice(int position, View v, ViewGroup parent, int schoolId, boolean isHighSchool,
                                 NetworkNode networkNode) {
        mIsSchoolSelected = true;


        mNetworkKeyId = schoolId;
        mIsHighSchool = isHighSchool;
        mNetworkNode = networkNode;

        // mIsSchoolSelected is already true, so clearing the text runs the class branch of
        // onTextChanged. The hint is cleared after the text so that call still sees the previous
        // hint.
        editTextView.setText("");
        editTextView.setHint("");

        // Only a position inside the current adapter content is animated.
        if (position < adapter.getCount()) {

            mItemView = v;
            itemPosition = position;

            TextView tv1 = (TextView) v.findViewById(R.id.school_choice_tv);
            String schoolName = tv1.getText().toString();
            mSchoolChoiceTv.setText(schoolName);
            TextView tv2 = (TextView) v.findViewById(R.id.textview_school_info);
            String schoolInfo = tv2.getText().toString();
            txt2.setText(schoolInfo);

            itemH = v.getHeight();

            if (mIsNonGingerbrd) {
                listheight = listFlipper.getY();
                mSchoolChoiceLay.setY(v.getY() + listheight);
            } else {
                listheight = listFlipper.getTop();
                schoolChoiceY = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", v.getTop() + listheight);
                schoolChoiceY.setDuration(1);
                schoolChoiceY.start();
            }
            mSchoolChoiceLay.setVisibility(View.VISIBLE);

            // Shrinks to 96% for 20 ms and springs back in 40 ms, giving a press effect.
            ObjectAnimator anim1a = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleX", 0.96f);
            ObjectAnimator anim1b = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleY", 0.96f);
            anim1a.setDuration(20);
            anim1b.setDuration(20);
            ObjectAnimator anim2a = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleX", 1.0f);
            ObjectAnimator anim2b = ObjectAnimator.ofFloat(mSchoolChoiceLay, "scaleY", 1.0f);
            anim2a.setDuration(40);
            anim2b.setDuration(40);
            if (mIsNonGingerbrd) {
                listheight = listFlipper.getY();
                anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", v.getY() + listheight, 36f);
            } else {
                listheight = listFlipper.getTop();
                // On older devices the slide starts one row height lower than on newer ones.
                anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", v.getTop() + listheight + itemH, 36f);
            }
            anim3.setDuration(1100);
            anim3.setInterpolator(new DecelerateInterpolator());

            anim4 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "alpha", 1.0f, 0.0f);

            anim4.setDuration(200);

            final ObjectAnimator anim3b = ObjectAnimator.ofFloat(mJoinTitle, "alpha", 1.0f, 0.0f);
            anim3b.setDuration(200);

            // When the press effect ends, the bar turns into its selected style, the list drops
            // away and the join title starts fading.
            anim2a.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                    mSchoolChoiceLay.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mSchoolChoiceTv.setEllipsize(null);
                    mSchoolChoiceTv.setSingleLine(false);
                    mSchoolChoiceTv.setMaxLines(2);
                    mSchoolChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));
                    txt2.setVisibility(View.GONE);
                    animListDown(mSchoolListView, mItemView, itemPosition);
                    anim3b.start();
                }
            });
            // The 200 ms fade-out is followed by a 200 ms fade-in; after that the title is hidden,
            // the cancel button appears and the school is registered.
            anim4.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    anim5 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "alpha", 0.0f, 1.0f);
                    anim5.setDuration(200);
                    anim5.start();
                    anim5.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {

                            mJoinTitle.setVisibility(View.INVISIBLE);
                            mCancelSchoolBtn.setVisibility(View.VISIBLE);
                            addSchool();
                        }
                    });
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();

            // Order: both shrink animators, then both grow animators, then the slide, then the
            // fade-out.
            animatorSet.play(anim1a).with(anim1b).before(anim2a);
            animatorSet.play(anim2a).with(anim2b);
            animatorSet.play(anim3).after(anim2a);
            animatorSet.play(anim4).after(anim3);

            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {

                    editTextView.setHint(getString(R.string.search_classes));
                }
            });

        }
    }

    @SuppressLint("NewApi")
    public void skipSchoolListChoice(NetworkNode networkNode) {
        mIsSchoolSelected = true;

        if (mIsNonGingerbrd) {
            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getY(), 36f);
        } else {
            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", mSchoolChoiceLay.getTop(), 36f);
        }
        anim3.setDuration(2);
        anim3.start();

        editTextView.setText("");
        closeKeyboard();
        editTextView.setHint(getString(R.string.search_classes));
        mSchoolChoiceLay.setBackgroundColor(getResources().getColor(R.color.transparent));
        mSchoolChoiceTv.setText(networkNode.getName());
        mSchoolChoiceTv.setEllipsize(null);
        mSchoolChoiceTv.setSingleLine(false);
        mSchoolChoiceTv.setMaxLines(2);
        mSchoolChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));
        txt2.setVisibility(View.GONE);
        mCancelSchoolBtn.setVisibility(View.VISIBLE);
        mJoinTitle.setVisibility(View.INVISIBLE);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        if (!mIsSchoolSelected) {
            updateAdapterContent(charSequence.toString(), true);
        } else {

                boolean isValidQuery = true;
                if(StringUtils.isNullOrEmpty(charSequence)) {
                    isValidQuery = false;
                }
                if (isValidQuery) {

                    Bundle queryBundle = new Bundle();
                    queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
                    mQueryStr = charSequence.toString();
                    queryBundle.putString("QUERY", mQueryStr);
                    // The "add" row label is the prefix, two spaces and the query;
                    // openCloseExpListItem recognises that row by exact string match.
                    mAddPlusQueryStr = getString(R.string.add_plus_prefix) + "  " + mQueryStr;
                    getLoaderManager().destroyLoader(CLASS_SEARCH_LOADER);
                    getLoaderManager().initLoader(CLASS_SEARCH_LOADER, queryBundle, classSearchLoaderManager);
                } else {
                    // Will load popular classes if search term removed
                    getLoaderManager().destroyLoader(CLASS_SEARCH_LOADER);
                    if (!skipPopularReload && before>0
                            && !editTextView.getHint().equals(getString(R.string.search_schools))) {
                        Bundle queryBundle = new Bundle();
                        queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
                        getLoaderManager().destroyLoader(CLASS_LOADER);
                        expListView.setVisibility(View.INVISIBLE);
                        getLoaderManager().initLoader(CLASS_LOADER, queryBundle, classLoaderManager);

                    }

                }
                // Cleared after every call, so a pending skip suppresses at most one reload.
                skipPopularReload = false;

            }


    }

    private void setUpAddNewClassLayouts() {
        // Replaces the search UI and class list with the add-class form and wires its cancel, skip
        // and add buttons. With a picked family the known fields are filled and locked; otherwise
        // the form is for a new class, with department suggestions for non-high-school networks.
        if (activityHelper != null && getActionBar() != null) {
        }

        editTextView.setVisibility(View.GONE);
        mQaSeparator.setVisibility(View.GONE);
        searchFlipper.setVisibility(View.GONE);
        mSkipFooterLay.setVisibility(View.GONE);
        mheaderView.setVisibility(View.INVISIBLE);
        mheaderView2.setVisibility(View.INVISIBLE);
        expListView.setVisibility(View.GONE);

        // Older devices fade the list out in 10 ms because there is no setAlpha.
        if (!mIsNonGingerbrd) {
            anim1 = ObjectAnimator.ofFloat(expListView, "alpha", 1.0f, 0.0f);
            anim1.setDuration(10);
            anim1.start();
        }


        if (mIsHighSchool) {
            mClassNumLay.setVisibility(View.INVISIBLE);
        }

        mAllAddNewClassLay.setVisibility(View.VISIBLE);
        FontUtils.setTypeface(view, R.id.class_header_title_tv, R.string.font_light);

        anim1 = ObjectAnimator.ofFloat(mAllAddNewClassLay, "alpha", 0.0f, 1.0f);

        anim1.setDuration(500);
        anim1.start();

        mCancelAddClassbtn = (Button) view.findViewById(R.id.cancelAddClassbtn);
        FontUtils.setTypeface(view, R.id.cancelAddClassbtn, R.string.font_light);

        // Cancelling brings back the search area, headers and list, then resets the choice, which
        // also reloads or clears the class list.
        mCancelAddClassbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "Logging:mCancelAddClassbtn mCancelAddClassbtn");
                mClassChoiceLay.setVisibility(View.GONE);
                mAllAddNewClassLay.setVisibility(View.GONE);
                editTextView.setVisibility(View.VISIBLE);
                mQaSeparator.setVisibility(View.VISIBLE);
                searchFlipper.setVisibility(View.VISIBLE);
                if (mIsOnboarding) {
                    mSkipFooterLay.setVisibility(View.VISIBLE);
                }
                mheaderView.setVisibility(View.VISIBLE);
                mheaderView2.setVisibility(View.VISIBLE);
                expListView.setVisibility(View.VISIBLE);

                cancelChoicesReset();

            }
        });

        mSkipAddClassbtn = (Button) view.findViewById(R.id.skipbtn);
        FontUtils.setTypeface(view, R.id.skipbtn, R.string.font_light);

        if (mIsOnboarding) {
            // Skipping the class reports a null class to the host; outside onboarding the skip
            // button is just hidden.
            mSkipAddClassbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w(TAG, "Logging:mSkipAddClassbtn mSkipAddClassbtn");
                    closeKeyboard();
                    AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
                    String message = getString(R.string.skipdialog);

                    confirmAlert.setMessage(message);

                    confirmAlert.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postOnboardingEvent(OnboardingEvent.SKIP_CLASS);
                            mClassChoiceId = -1;
                            mClassChoiceName = "";
                            mSubjectName = "";
                            mClassChoiceNum = "";
                            mInstrctrGroupKeyId = -1;
                            mInstructorChoiceName = "";
                            mCallbacks.addSelectedClass(null);
                            if (activityHelper != null && getActionBar() != null) {
                                mCallbacks.startOverClass(false);
                            }
                            dialog.dismiss();
                        }

                    });
                    confirmAlert.setCancelable(true);
                    confirmAlert.setNegativeButton(getString(R.string.nevermind), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmAlert.create().show();
                }
            });
        } else {
            mSkipAddClassbtn.setVisibility(View.INVISIBLE);
        }

        mEdTxtClassName = (AutoCompleteTextView) view.findViewById(R.id.class_name_ed);
        mEdTxtClassNum = (org.holoeverywhere.widget.EditText) view.findViewById(R.id.class_number_ed);

        // Old suggestion, watcher and click hooks are removed before new ones are added, so
        // repeated visits don't stack listeners.
        clearAutoCompleteEditText();
        if (mIsHighSchool) {
            mDeptClassTv.setText(getString(R.string.class_name));

            // For high schools only the class name is needed: it is taken from the picked family's
            // subject, or else from the typed class query.
            if (mFamilyDisplay != null && mFamilyDisplay.getSubject() != null
                    && !StringUtils.isNullOrEmpty(mFamilyDisplay.getSubject().getName())) {
                isNewClass = false;
                mEdTxtClassName.setText(mFamilyDisplay.getSubject().getName());
                mEdTxtClassName.setEnabled(false);
            } else {

                isNewClass = true;

                if (!StringUtils.isNullOrEmpty(mQueryStr)) {
                    mEdTxtClassName.setText(mQueryStr);
                } else {
                    mEdTxtClassName.setText("");
                }


            }
        } else {
            mDeptClassTv.setText(getString(R.string.department));

            if (mFamilyDisplay != null && mFamilyDisplay.getSubject() != null
                    && !StringUtils.isNullOrEmpty(mFamilyDisplay.getSubject().getName())) {
                isNewClass = false;
                mEdTxtClassName.setText(mFamilyDisplay.getSubject().getName());
                mEdTxtClassName.setEnabled(false);
                mEdTxtClassNum.setText(mFamilyDisplay.getTitle());
                mEdTxtClassNum.setEnabled(false);
            } else {
                isNewClass = true;
                mEdTxtClassName.setText("");
                // This local ArrayAdapter named adapter hides the school-list field inside this
                // block; it is built from the current mDeptNames list.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_1, mDeptNames);
                mEdTxtClassName.setAdapter(adapter);
                Log.w(TAG, "setOnItemClickListener setOnItemClickListener: " + mDeptNames.size());
                mEdTxtClassName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // Suggestion positions index the filtered dropdown, not mAllSubjects, so
                        // the key is found by matching the field's text to a subject name.
                        if (position < mAllSubjects.size()) {
                            int tempSize = mAllSubjects.size();
                            String tempStr = mEdTxtClassName.getText().toString();

                            for (int i = 0; i < tempSize; i++) {
                                if (mAllSubjects.get(i).getName().equals(tempStr)) {
                                    mSubjectKey = mAllSubjects.get(i).getSubjectKey();
                                    break;
                                }
                            }
                            closeKeyboard();
                        }
                    }
                });
                mEdTxtClassNum.setText("");
                // The watcher is added after the setText calls above, so it clears the key only on
                // later edits.
                mEdTxtClassName.addTextChangedListener(mTextWatcher);

            }
        }
        mEdTxtClassIntruct = (org.holoeverywhere.widget.EditText) view.findViewById(R.id.class_instructor_ed);
        mEdTxtClassIntruct.setText("");

        mAddClassBtn = (Button) view.findViewById(R.id.button_add_class);
        // High schools need class name and instructor, and the subject key is dropped. Otherwise a
        // department must have been picked from the suggestions (mSubjectKey set), and name,
        // number and instructor must all be filled. A missing key also empties the department
        // field.
        mAddClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsHighSchool) {
                    if (StringUtils.isNullOrEmpty(mEdTxtClassIntruct.getText().toString())
                            || StringUtils.isNullOrEmpty(mEdTxtClassName.getText().toString())) {
                        closeKeyboard();
                        Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
                    } else {
                        closeKeyboard();
                        mSubjectKey = null;
                        String thistxt1 = mEdTxtClassName.getText().toString();
                        String thistxt2 = mEdTxtClassNum.getText().toString();
                        String thistxt3 = mEdTxtClassIntruct.getText().toString();
                        animateAddClassFinish(thistxt1, thistxt2, thistxt3);
                    }

                } else {
                    Log.w(TAG, "Logging:mSubjectKey " + mSubjectKey);

                    if (mSubjectKey == null) {
                        mEdTxtClassName.setText("");
                        closeKeyboard();
                        Toast.makeText(getActivity(), R.string.error_add_department, Toast.LENGTH_LONG).show();
                    } else if (StringUtils.isNullOrEmpty(mEdTxtClassIntruct.getText().toString())
                            || StringUtils.isNullOrEmpty(mEdTxtClassName.getText().toString())
                            || StringUtils.isNullOrEmpty(mEdTxtClassNum.getText().toString())) {
                        closeKeyboard();
                        Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
                    } else {
                        closeKeyboard();
                        String thistxt1 = mEdTxtClassName.getText().toString();
                        String thistxt2 = mEdTxtClassNum.getText().toString();
                        String thistxt3 = mEdTxtClassIntruct.getText().toString();
                        animateAddClassFinish(thistxt1, thistxt2, thistxt3);
                    }
                }
            }
        });



    }




    private void closeKeyboard() {
        // Uses the search field's window token; every field shares that window, so the keyboard
        // hides whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
    }

    protected String getQuery() {
        return editTextView.getText().toString().trim().toLowerCase();
    }

    protected boolean isValidQuery(CharSequence query) {
        return !StringUtils.isNullOrEmpty(query);
    }

    /**
     * Empty text restores the full nearby list. Otherwise NODE rows whose lowercased name contains
     * the trimmed text are kept, e.g. "state" matches "Ohio State University". With no match, a
     * name search starts, or lastQuery is updated if one is running. With network requests off,
     * cached name results are shown again.
     */
    protected void updateAdapterContent(String queryStr, boolean allowNetworkRequests) {
        boolean searchFilterFoundLocationNodes = false;

        if (StringUtils.isNullOrEmpty(queryStr)) {
            adapter.updateContent(locationSearchNodes);
            lastQuery = "";
            searchFlipper.setDisplayedChild(SEARCH_INACTIVE);
        } else {
            filteredLocationSearchNodes.clear();
            String s = queryStr.trim().toLowerCase();


            // Header rows are never matched, so the filtered list holds schools only.
            for (NetworkNode node : locationSearchNodes) {
                if (node.getRowType() == NetworkNode.RowType.NODE) {
                    int p = node.getName().toLowerCase().indexOf(s);
                    if (p >= 0) {
                        searchFilterFoundLocationNodes = true;
                        filteredLocationSearchNodes.add(node);
                    }
                }
            }

            if (searchFilterFoundLocationNodes) {
                trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOCATION_LIST_FILTERED);
                adapter.updateContent(filteredLocationSearchNodes);
            } else {
                // No location search names matched what was typed.
                // Check if worker thread has been launched to search for those terms exactly.
                if (!isQuerying) {

                    searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
                    lastQuery = queryStr;

                    isQuerying = true;
                    if (allowNetworkRequests) {
                        schoolService.searchSchoolsByName(PreferenceUtils.getToken(), queryStr, new TextSearchCallback());
                    } else {
                        new TextSearchCallback().onSchoolsLoaded(queryStr);
                    }
                } else {
                    // A text search is already in progress, unknown when it will return.
                    // Set the expected term to be the most recently requested.
                    lastQuery = queryStr;
                }
            }
        }
    }

    /**
     * Acts only when a school node is already set. It takes its id, type and name and restarts the
     * popular-class loader on the UI thread.
     */
    public void getClassesSchoolKnown(NetworkNode thisNetworkNode) {
        if (mNetworkNode != null) {
            mNetworkNode = thisNetworkNode;
            mNetworkKeyId = mNetworkNode.getKey().getId();
            mIsHighSchool = mNetworkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
            mNetworkName = mNetworkNode.getName();
            Log.w(TAG, "Logging:getClassesSchoolKnown mNetworkName " + mNetworkName);
            final Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLoaderManager().destroyLoader(CLASS_LOADER);
                    getLoaderManager().initLoader(CLASS_LOADER, queryBundle, classLoaderManager);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private class ClassesLoaderManager implements LoaderManager.LoaderCallbacks<SbLoaderResult<List<FamilyDisplay>>> {
        @Override
        public Loader<SbLoaderResult<List<FamilyDisplay>>> onCreateLoader(int id,
                                                                          Bundle args) {
            Loader<SbLoaderResult<List<FamilyDisplay>>> result = null;
            if (id == CLASS_LOADER) {
                schoolsClassesSpinnerTv = (TextView) getActivity()
                        .findViewById(R.id.schools_loading_text);
                if (schoolsClassesSpinnerTv != null) {
                    schoolsClassesSpinnerTv.setText(R.string.finding_classes);
                    listFlipper.setDisplayedChild(FINDING_SCHOOLS);
                }
                // The popular-class loader gets the session token and the network id from the
                // arguments.
                result = new FamilyGroupsPopularLoader(getActivity(), PreferenceUtils.getToken(),
                        args.getInt(KEY_NETWORK_ID));
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<FamilyDisplay>>> loader,
                                   SbLoaderResult<List<FamilyDisplay>> data) {

            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);

            UserUtils.getUserGroupIds();

            if (data != null && data.getData() != null) {
                Log.w(TAG, "Logging:listSbLoaderResult.getData() size " + data.getData().size());

                boolean foundClass = false;

                mheaderView.setVisibility(View.VISIBLE);
                mheaderView2.setVisibility(View.VISIBLE);
                headerTextView2.setText(getString(R.string.class_name_popular));


                // Each class with a non-empty full name becomes a group. Its children are a "with
                // instructor" header (only when it has groups), one row per group or a single
                // "unknown" row, an "add your instructor" row and a blank spacer. Two groups give
                // 5 children; none give 3.
                mClassListItems = new ArrayList<GroupItem>();



                for (FamilyDisplay familyDisplay : data.getData()) {
                    List<GroupDisplay> groups = familyDisplay.getGroups();
                    if (!StringUtils.isNullOrEmpty(familyDisplay.getFullName())) {
                        foundClass = true;
                        GroupItem item = new GroupItem();
                        item.familyDisplay = familyDisplay;
                        item.className = familyDisplay.getFullName();
                        item.familyKeyId = familyDisplay.getFamilyKey().getId();

                        if (familyDisplay.getSubject() != null) {
                            item.subjectName = familyDisplay.getSubject().getName();
                            item.subjectKey = familyDisplay.getSubject().getSubjectKey();
                        } else {
                            Log.w(TAG, "Logging:item.item.title " + item.className);
                        }

                        boolean foundInstructor = false;
                        FamilyKey currFamilyKey = familyDisplay.getFamilyKey();
                        int currFamilyKeyId = familyDisplay.getFamilyKey().getId();
                        item.classSize = familyDisplay.getSize();

                         if (groups != null && groups.size() > 0 ) {
                            InstructorListItem child = new InstructorListItem();
                            child.itemFamilyKey = currFamilyKey;
                            child.itemFamilyKeyId = currFamilyKeyId;
                            child.title = getString(R.string.with_instructor);
                            child.itemGroupKeyId = -1;
                            item.items.add(child);
                        }
                        for (GroupDisplay groupDisplay : groups) {
                            InstructorListItem child = new InstructorListItem();
                            child.groupDisplay = groupDisplay;
                            child.title = groupDisplay.getName();
                            child.itemGroupKey = groupDisplay.getGroupKey();
                            child.itemGroupKeyId = groupDisplay.getGroupKey().getId();
                            child.itemFamilyKey = currFamilyKey;
                            child.itemFamilyKeyId = currFamilyKeyId;
                            item.items.add(child);
                            foundInstructor = true;
                        }


                        if (foundInstructor == false) {
                            InstructorListItem child = new InstructorListItem();
                            child.title = getString(R.string.unknown_caps);
                            item.items.add(child);
                        }
                        InstructorListItem child = new InstructorListItem();
                        child.itemFamilyKey = currFamilyKey;
                        child.itemFamilyKeyId = currFamilyKeyId;
                        child.title = getString(R.string.add_your_instructor);
                        child.itemGroupKeyId = -1;
                        item.items.add(child);
                        InstructorListItem child1 = new InstructorListItem();
                        child1.itemFamilyKey = currFamilyKey;
                        child1.itemFamilyKeyId = -1;
                        child1.title = "";
                        child1.itemGroupKeyId = -1;
                        item.items.add(child1);
                        mClassListItems.add(item);

                    }
                }
                // With no usable class, a single "add your class" row is shown; classSize −1 hides
                // its size text.
                if (!foundClass) {
                    Log.w(TAG, "Logging:foundClass false");
                    GroupItem item = new GroupItem();
                    item.className = getString(R.string.add_your_class_plus);
                    item.classSize = -1;
                    item.familyDisplay = null;
                    item.familyKeyId = -1;
                    mClassListItems.add(item);
                }
                // A new adapter is set on each load. The group click handler returns true, so
                // openCloseExpListItem alone decides expanding and collapsing.
                expListView.clearAnimation();
                expAdapter = new ExampleAdapter(getActivity());
                expAdapter.setData(mClassListItems);
                mSchoolListView.setVisibility(View.INVISIBLE);
                expListView.setAdapter(expAdapter);
                expListView.setDividerHeight(0);

                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, final View v,
                                                int groupPosition, long id) {
                        openCloseExpListItem(groupPosition);
                        return true;
                    }

                });

                // INVISIBLE rather than GONE keeps the rows laid out, so the posted runnable can
                // read their resting positions once layout is done.
                expListView.setVisibility(View.INVISIBLE);

                expListView.post(new Runnable() {
                    @Override
                    public void run() {
                        closeKeyboard();
                        expListTargetYs = new ArrayList<Float>();
                        animClassListIn();
                    }
                });

            } else {
                Log.w(TAG, "ClassLoaderManager fail to load: " + data.getException());
                expListView.setVisibility(View.INVISIBLE);
                // The failure toast appends the exception message when there is one.
                if (data.getException() != null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_add_classes) + data.getException().getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_add_classes), Toast.LENGTH_LONG).show();
                }
            }


        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<FamilyDisplay>>> loader) {
        }

        private void addInstructorRowForFamily(FamilyDisplay currFamilyDisplay) {
            if (currFamilyDisplay != null) {
                GroupDisplay addInstructor = new GroupDisplay(-1);
                addInstructor.setFamily(currFamilyDisplay);
                if (mIsHighSchool) {
                    addInstructor.setName(getString(R.string.add_your_teacher));
                } else {
                    addInstructor.setName(getString(R.string.add_your_professor));
                }
            }
        }
    }

    /**
     * Rebuilds mDeptNames from every loaded subject in loader order; an already built suggestion
     * adapter keeps the old list until the form is set up again.
     */
    public void showFilteredResults() {
        final String query = getQuery();
        final ArrayList<SubjectDisplay> subjects = new ArrayList<SubjectDisplay>();

        if (mAllSubjects != null) {
            if (isValidQuery(query)) {
                for (SubjectDisplay subject : mAllSubjects) {
                    if (subject.getName().toLowerCase().contains(query)) {
                        subjects.add(subject);
                    }
                }
            } else {
                // empty query returns all subjects
                subjects.addAll(mAllSubjects);
            }
            // Subjects whose names start with the query sort first; the rest compare
            // alphabetically.
            Collections.sort(subjects, new Comparator<SubjectDisplay>() {
                @Override
                public int compare(SubjectDisplay lhs, SubjectDisplay rhs) {
                    // Put subjects which start with the query earlier in the list.
                            String leftName = lhs.getName().trim().toLowerCase();
                            String rightName = rhs.getName().trim().toLowerCase();
                    if ( leftName.startsWith(query) && !rightName.startsWith(query)) {
                        return -1;
                    } else if (rightName.startsWith(query) && !leftName.startsWith(query)) {
                        return 1;
                    }
                    return leftName.compareTo(rightName);
                }
            });
        }
                mDeptNames = new ArrayList<String>();
        if (mAllSubjects != null) {
            for (SubjectDisplay subjectDisplay : mAllSubjects) {
                mDeptNames.add(subjectDisplay.getName());
            }
        }
    }

    /**
     * Loads the school's departments once and hands them to showFilteredResults for the suggestion
     * list.
     */
    private class DepartmentsLoaderManager implements SbLoaderCallbacks<List<SubjectDisplay>> {
        @Override
        public Loader<SbLoaderResult<List<SubjectDisplay>>> onCreateLoader(int id, Bundle args) {
            Loader<SbLoaderResult<List<SubjectDisplay>>> result = null;
            if (id == SUBJECT_LOADER) {
                result = new SubjectLoader(getActivity(), PreferenceUtils.getToken(),
                        args.getInt(KEY_NETWORK_ID));
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<SubjectDisplay>>> loader,
                                   SbLoaderResult<List<SubjectDisplay>> data) {
            // A null result leaves mAllSubjects null, so getDepartmentsOnce tries again after the
            // next class list appears.
            mAllSubjects = data.getData();
            showFilteredResults();
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<SubjectDisplay>>> loader) {
        }
    }

    /**
     * Runs a class search for the typed text and builds the same expandable rows as the popular
     * loader, ending with an "add" row for the query.
     */
    private class ClassesSearchLoaderManager implements SbLoaderCallbacks<List<Entity>> {
        private String query;
        private int position;

        @Override
        public Loader<SbLoaderResult<List<Entity>>> onCreateLoader(final int id,
                                                                   final Bundle args) {
            // The query is read from the arguments before the id check; onTextChanged puts it
            // under "QUERY".
            query = args.getString("QUERY");
            Loader<SbLoaderResult<List<Entity>>> result = null;
            if (id == CLASS_SEARCH_LOADER) {
                schoolsClassesSpinnerTv = (TextView) getActivity().findViewById(R.id.schools_loading_text);
                if (schoolsClassesSpinnerTv != null) {
                    schoolsClassesSpinnerTv.setText(R.string.finding_classes);
                    listFlipper.setDisplayedChild(FINDING_SCHOOLS);
                }
                // The search passes only the session token and the query, with the class-adding
                // search type.
                result = new SearchResultLoader(getActivity(),
                        PreferenceUtils.getToken(), query, SearchResultLoader.SEARCH_TYPE.ADD_CLASSES);
            }
            return result;
        }

        private List<Object> getSearchResultList(int position) {

            return classSearchResultList;

        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<Entity>>> loader, SbLoaderResult<List<Entity>> data) {

            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);

            if (data != null && data.getData() != null) {
                mClassListItems = new ArrayList<GroupItem>();

                mheaderView.setVisibility(View.VISIBLE);
                mheaderView2.setVisibility(View.VISIBLE);
                headerTextView2.setText(getString(R.string.search_results));

                // Only FamilyDisplay entries with a non-empty title become rows. Children follow
                // the same pattern as the popular list, but subject names are not copied.
                for (int i = 0; i < data.getData().size(); i++) {
                    if (data.getData().get(i) instanceof FamilyDisplay) {
                        FamilyDisplay familyDisplay = (FamilyDisplay)data.getData().get(i);
                        List<GroupDisplay> groups = familyDisplay.getGroups();
                        if (!StringUtils.isNullOrEmpty(familyDisplay.getTitle())) {
                            GroupItem item = new GroupItem();
                            item.familyDisplay = familyDisplay;
                            if (familyDisplay.getSubject() != null) {
                                item.subjectKey = familyDisplay.getSubject().getSubjectKey();
                            }
                            item.className = familyDisplay.getFullName();
                            item.familyKeyId = familyDisplay.getFamilyKey().getId();

                            boolean foundMatch = false;
                            FamilyKey currFamilyKey = familyDisplay.getFamilyKey();
                            int currFamilyKeyId = familyDisplay.getFamilyKey().getId();
                            item.classSize = familyDisplay.getSize();

                            if (groups != null && groups.size() > 0) {
                                InstructorListItem child = new InstructorListItem();
                                child.itemFamilyKey = currFamilyKey;
                                child.itemFamilyKeyId = currFamilyKeyId;
                                child.title = getString(R.string.with_instructor);
                                child.itemGroupKeyId = -1;
                                item.items.add(child);
                            }

                            for (GroupDisplay groupDisplay : groups) {
                                InstructorListItem child = new InstructorListItem();
                                child.title = groupDisplay.getName();
                                child.itemGroupKey = groupDisplay.getGroupKey();
                                child.itemGroupKeyId = groupDisplay.getGroupKey().getId();
                                child.itemFamilyKey = currFamilyKey;
                                child.itemFamilyKeyId = currFamilyKeyId;
                                item.items.add(child);
                                foundMatch = true;
                            }

                            if (foundMatch == false) {
                                InstructorListItem child = new InstructorListItem();
                                child.title = getString(R.string.unknown_caps);
                                item.items.add(child);
                            }
                            InstructorListItem child = new InstructorListItem();
                            child.itemFamilyKey = currFamilyKey;
                            child.itemFamilyKeyId = currFamilyKeyId;
                            child.title = getString(R.string.add_your_instructor);
                            child.itemGroupKeyId = -1;
                            item.items.add(child);
                            InstructorListItem child1 = new InstructorListItem();
                            child1.itemFamilyKey = currFamilyKey;
                            child1.itemFamilyKeyId = -1;
                            child1.title = "";
                            child1.itemGroupKeyId = -1;
                            item.items.add(child1);
                            mClassListItems.add(item);

                        }
                    }
                }
                // The final row always offers to add a class: labelled "+ query" when a query
                // exists, and it carries no class size.
                GroupItem item = new GroupItem();
                if (!StringUtils.isNullOrEmpty(mQueryStr)) {
                    item.className = mAddPlusQueryStr;
                    item.classSize = -1;
                } else {
                    item.className = getString(R.string.add_your_class_plus);
                    item.classSize = -1;
                }
                mClassListItems.add(item);
                expListView.clearAnimation();
                expAdapter = new ExampleAdapter(getActivity());
                expAdapter.setData(mClassListItems);
                mSchoolListView.setVisibility(View.INVISIBLE);
                expListView.setAdapter(expAdapter);
                expListView.setDividerHeight(0);

                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, final View v,
                                                int groupPosition, long id) {
                        openCloseExpListItem(groupPosition);
                        return true;
                    }

                });

                expListView.setVisibility(View.INVISIBLE);
                expListView.post(new Runnable() {
                    @Override
                    public void run() {
                        closeKeyboard();
                        expListTargetYs = new ArrayList<Float>();
                        animClassListIn();
                    }
                });

            } else {
                Log.w(TAG, "ClassLoaderManager fail to load: " + data.getException());
                expListView.setVisibility(View.INVISIBLE);
                if (data.getException() != null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.error_add_classes) + data.getException().getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_add_classes), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<Entity>>> loader) {

        }

    }
    /**
     * In onboarding, the skip footer now skips the class step. If a school with a positive id is
     * set, it is added to the user's networks; on success the cached settings are updated, the
     * event is tracked and popular classes load. On failure an error activity opens.
     */
    public void addSchool() {
        if (mIsOnboarding) {
            mSkipAddSchoolbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeKeyboard();
                    AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity(), 2);

                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.dialog_skip_onboarding, null);
                    confirmAlert.setView(layout);

                    confirmAlert.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            postOnboardingEvent(OnboardingEvent.SKIP_CLASS);
                            mClassChoiceId = -1;
                            mClassChoiceName = "";
                            mSubjectName = "";
                            mClassChoiceNum = "";
                            mInstrctrGroupKeyId = -1;
                            mInstructorChoiceName = "";
                            mCallbacks.addSelectedClass(null);
                            if (activityHelper != null && getActionBar() != null) {
                                mCallbacks.startOverClass(false);
                            }
                            dialog.dismiss();
                        }

                    });
                    confirmAlert.setCancelable(true);
                    confirmAlert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmAlert.create().show();
                }
            });
        }
        if (mNetworkNode != null && mNetworkKeyId > 0) {
            schoolService.addNetworkForUser(PreferenceUtils.getToken(), mNetworkNode.getKey().getId(), new SchoolService.UserSchoolAttachCallback() {
                @Override
                public void onSuccessfulAdd() {
                    updateCachedUserSettings(mNetworkNode);

                    // Track search type
                    switch (mNetworkNode.getSearchType()) {
                        case TEXT:
                            // The distance is reported in tenths as an int, e.g. 2.37 becomes 23.
                            int distance = (int) (mNetworkNode.getDistance() * 10);
                            trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_PAIRED, distance);
                            break;

                        case LOCATION:
                            trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_PAIRED);
                            break;

                        default:
                            break;
                    }
                    mNetworkKeyId = mNetworkNode.getKey().getId();
                    mIsHighSchool = mNetworkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
                    Log.w(TAG, "Logging:mIsHighSchool " + mIsHighSchool);
                    mNetworkName= mNetworkNode.getName();

                    Log.w(TAG, "Logging:mNetworkName " + mNetworkName);

                    final Bundle queryBundle = new Bundle();
                    queryBundle.putInt(KEY_NETWORK_ID, mNetworkKeyId);
                    // The service callback may arrive off the UI thread, so the loader restart is
                    // posted to it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getLoaderManager().destroyLoader(CLASS_LOADER);
                            getLoaderManager().initLoader(CLASS_LOADER, queryBundle, classLoaderManager);
                        }
                    });
                }

                @Override
                public void onFailedAdd(String message) {
                    Intent doneNowContinueIntent = new Intent();
                    doneNowContinueIntent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.Error);
                    doneNowContinueIntent.setClass(getActivity(), DoneNowContinueActivity.class);
                    startActivityForResult(doneNowContinueIntent, Results.DONE_NOW_CONTINUE);
                }
            });
        }
    }
    /**
     * Caches the new network, and a user marked NONSTUDENT becomes STUDENT.
     */
    protected void updateCachedUserSettings(NetworkNode networkNode) {
        UserUtils.addUserNetwork(networkNode);
        if (PreferenceUtils.getUserType() == UserTypeEnum.NONSTUDENT) {
            PreferenceUtils.saveUserType(UserTypeEnum.STUDENT);
        }
    }
    /**
     * Ids of zero or below, including −1 for none, send no request. A successful delete clears
     * every cached user network, not just this one.
     */
    public void removeSchool(int thisNetworkKeyId) {

        if (thisNetworkKeyId > 0) {

            schoolService.deleteNetworkForUser(PreferenceUtils.getToken(), thisNetworkKeyId, new SchoolService.UserSchoolAttachCallback() {
                @Override
                public void onSuccessfulAdd() {
                    UserUtils.clearUserNetworks();
                }

                @Override
                public void onFailedAdd(String message) {
                    Log.d(TAG, "Logging:Failed to delete school ");
                    Toast.makeText(getActivity(), getString(R.string.error_delete_school), Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    private void turnOnSpinner() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                schoolsClassesSpinnerTv.setText(R.string.finding_classes);
                listFlipper.setDisplayedChild(FINDING_SCHOOLS);
            }
        });
    }

    private boolean isClassNameEmpty() {
        return mClassName == null || StringUtils.isNullOrEmpty(mClassName.getText());
    }

    /**
     * The tapped group is matched by its label: the generic "add your class" row or the "+ query"
     * row opens the add-class form, and any other row is a real class. Expanding a class records
     * its family, name, number and subject.
     */
    private void openCloseExpListItem(int selectedPos) {
        OnboardStudentTeacherFragment.GroupItem thisGroupItem = expAdapter.getGroup(selectedPos);
        if (thisGroupItem.className.equals(getString(R.string.add_your_class_plus))) {
            Log.w(TAG, "Logging:asdf add an add_your_class");
            mClassChoiceName = "";
            mSubjectName = "";
            mSubjectKey = null;
            mClassChoiceNum = "";
            mFamilyDisplay = null;
            mClassChoiceId = -1;
            mFamilyKey = null;
            mFamilyKeyId = -1;
            postOnboardingEvent(OnboardingEvent.CLASS_NOT_FOUND);
            setUpAddNewClassLayouts();
        } else if (thisGroupItem.className.equals(mAddPlusQueryStr)) {
            Log.w(TAG, "Logging:mAddPlusQueryStr mAddPlusQueryStr");
            mClassChoiceName = mQueryStr;
            mSubjectName = "";
            mSubjectKey = null;
            mClassChoiceNum = "";
            mFamilyDisplay = null;
            mClassChoiceId = -1;
            mFamilyKey = null;
            mFamilyKeyId = -1;
            postOnboardingEvent(OnboardingEvent.CLASS_NOT_FOUND);
            setUpAddNewClassLayouts();
        } else {
            postOnboardingEvent(OnboardingEvent.ADD_CLASS);
            // The previous group is collapsed only if it differs and its index is still valid for
            // the current list.
            if (selectedPos != mCurrExpListPosition && mCurrExpListPosition >= 0
                    && mCurrExpListPosition < expListView.getCount()) {
                expListView.collapseGroupWithAnimation(mCurrExpListPosition);
            }
            // Keep track of last selected item
            mCurrExpListPosition = selectedPos;
            //If item is already open, close it
            if (expListView.isGroupExpanded(selectedPos)) {
                // Collapsing an open class drops the picked family and subject.
                mFamilyDisplay = null;
                mSubjectKey = null;
                expListView.collapseGroupWithAnimation(selectedPos);
            } else {
                mFamilyDisplay = thisGroupItem.familyDisplay;
                mClassChoiceName = mFamilyDisplay.getFullName();
                mClassChoiceNum = mFamilyDisplay.getTitle();
                mFamilyKeyId = thisGroupItem.familyKeyId;
                mSubjectKey = thisGroupItem.subjectKey;

                expListView.expandGroupWithAnimation(selectedPos);
                expListView.smoothScrollToPosition(selectedPos);
            }



        }
    }

    /**
     * Adds the chosen class in the background. A new class from the form creates a class under the
     * school; a class without a chosen instructor group gets one named after the typed instructor;
     * otherwise the user joins the chosen group. An SbException gives null, which shows an error
     * and restarts.
     */
    private class AddClassInstructorTask extends AsyncTask<Void, Void, FolderDisplay> {
        @Override
        protected FolderDisplay doInBackground(Void... params) {
            FolderDisplay display;
            try {
                if (isNewClass && mClassChoiceId < 0) {
                    Log.w(TAG, "Logging:  Add new family and group ");
                    if (mIsHighSchool) {
                        // For high schools the class name also serves as its number, and no
                        // subject is sent.
                        mClassChoiceNum = mClassChoiceName;
                        mSubjectKey = null;
                    }
                    postOnboardingEvent(OnboardingEvent.SUBMIT_CLASS_ADD);
                    display = AddClass.addClass(PreferenceUtils.getToken(),
                            StringUtils.capitalizedString(mClassChoiceName),
                            (NetworkKey) mNetworkNode.getKey(), mSubjectKey, mClassChoiceNum,
                            mInstructorChoiceName);
                } else if (mInstrctrGroupKeyId < 0) {
                    postOnboardingEvent(OnboardingEvent.SUBMIT_PROF_ADD);
                    display = AddClass.addClass(PreferenceUtils.getToken(),
                            StringUtils.capitalizedString(mClassChoiceName), mFamilyKey, mInstructorChoiceName);
                } else {
                    Log.w(TAG, "Logging: add existing mGroupKey " + mGroupKey);
                    display = AddClass.addClass(PreferenceUtils.getToken(),
                            StringUtils.capitalizedString(mClassChoiceName), mFamilyKey, mGroupKey);
                }
            } catch (SbException e) {
                Log.e(TAG, "Unable to add class " + mClassChoiceName);
                display = null;
            }
            return display;
        }

        @Override
        protected void onPostExecute(FolderDisplay folderDisplay) {
            Log.w(TAG, "Logging:folderDisplay() " + folderDisplay);
            // On success the host receives the new folder, and a success event with a fixed token
            // is sent through Adjust.
            if (folderDisplay != null) {
                Toast.makeText(getActivity(), R.string.class_added, Toast.LENGTH_SHORT).show();
                Adjust.trackEvent("fakin0");
                mCallbacks.addSelectedClass(folderDisplay);
                if (activityHelper != null && getActionBar() != null) {
                    mCallbacks.startOverClass(false);
                }
            } else {
                Toast.makeText(getActivity(), R.string.error_add_class, Toast.LENGTH_LONG).show();
                mCallbacks.startOverClass(false);
            }
        }
    }

    public class Group {
        public final List<String> children = new ArrayList<String>();
        public String string;

        public Group(String string) {
            this.string = string;
        }
    }

    /**
     * View holder stored in each class row's tag, so recycled rows skip findViewById.
     */
    private static class GroupHolder {
        TextView classSizeTv;
        TextView title;
    }

    /**
     * One class row. classSize −1 marks the synthetic "add" rows, and familyKeyId −1 means no
     * existing class.
     */
    private static class GroupItem {
        String className;
        int classSize = 0;
        String subjectName = "";
        SubjectKey subjectKey;
        int familyKeyId = -1;
        FamilyDisplay familyDisplay;
        List<InstructorListItem> items = new ArrayList<InstructorListItem>();
    }

    /**
     * One child row under a class. itemGroupKeyId −1 marks rows without an instructor group, and
     * the title text decides what a click does.
     */
    private static class InstructorListItem {
        GroupDisplay groupDisplay;
        GroupKey itemGroupKey;
        FamilyKey itemFamilyKey;
        String title = "";
        String hint = "";
        int itemGroupKeyId = -1;
        int itemFamilyKeyId = -1;
    }

    /**
     * Holder stored in each child row's tag; the click handler reads the row's keys back from it.
     */
    private static class SubItemChildHolder {

        TextView title;
        TextView hint;
        GroupKey groupKey;
        FamilyKey familyKey;
        int groupKeyId = -1;
        int familyKeyId = -1;
    }

    /**
     * Adapter over the current GroupItem list. setData only swaps the reference, and callers
     * always set the adapter again afterwards.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private List<GroupItem> items;
        private LayoutInflater inflater;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public InstructorListItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        @SuppressLint("NewApi")
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                     ViewGroup parent) {
            final int thisPos = childPosition;
            InstructorListItem item = getChild(groupPosition, childPosition);
            SubItemChildHolder holder;
            if (convertView == null) {
                holder = new SubItemChildHolder();
                convertView = inflater.inflate(R.layout.listview_exp_subitem_instructor, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (SubItemChildHolder) convertView.getTag();
            }
            mClassChoiceName = getGroup(groupPosition).className;
            mSubjectName = getGroup(groupPosition).subjectName;
            mSubjectKey = getGroup(groupPosition).subjectKey;
            mClassChoiceId = getGroup(groupPosition).familyKeyId;
            // A final copy of the class name for the click listener, since the fields change on
            // every bind.
            final String mClassChoiceStr = mClassChoiceName;
            holder.title.setText(item.title);
            holder.groupKey = item.itemGroupKey;
            holder.familyKey = item.itemFamilyKey;
            // A new listener on each bind replaces the old one, so a recycled row acts for its
            // current item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubItemChildHolder rowView = (SubItemChildHolder) v.getTag();
                    if (!StringUtils.isNullOrEmpty(rowView.title.getText())
                            && !rowView.title.getText().equals(getString(R.string.with_instructor))) {
                        if (rowView.title.getText().equals(getString(R.string.add_your_instructor))) {
                            postOnboardingEvent(OnboardingEvent.PROF_NOT_FOUND);
                            mFamilyKey = rowView.familyKey;
                            mClassChoiceIdStr = Integer.toString(mClassChoiceId);
                            setUpAddNewClassLayouts();
                        } else {
                            mClassChoiceTv.setText(mClassChoiceStr);
                            mInstructorChoiceName = rowView.title.getText().toString();
                            mFamilyKey = rowView.familyKey;
                            mGroupKey = rowView.groupKey;
                            Log.w(TAG, "Logging:mGroupKeymGroupKey " + mGroupKey);
                            // The "unknown" row has no group, and -1 adds the class without one.
                            mInstrctrGroupKeyId = mGroupKey != null ? mGroupKey.getId() : -1;
                            Log.w(TAG, "Logging:mGroupKeymGroupKey.getId() " + mInstrctrGroupKeyId);
                            mClassChoiceIdStr = Integer.toString(mClassChoiceId);
                            mInstructChoiceTv.setText(mInstructorChoiceName);
                            int listitemH = v.getHeight();
                            if (mIsNonGingerbrd) {
                                mClassChoiceLay.setVisibility(View.VISIBLE);
                                // The bars are placed relative to the tapped row: for a 48 px row
                                // at y = 300 and child 1, the class bar goes to 300 + 50 × 2 = 400
                                // and the instructor bar to 300 + 50 × 4 = 500.
                                mClassChoiceY = v.getY() + (listitemH + 2) * (3 - thisPos);
                                mClassChoiceLay.setY(v.getY() + (listitemH + 2) * (3 - thisPos));
                                mClassChoiceLay.setVisibility(View.VISIBLE);
                                mInstructChoiceLay.setVisibility(View.VISIBLE);
                                mInstructChoiceLay.setY(v.getY() + (listitemH + 2) * 4);
                                mInstructChoiceY = v.getY() + (listitemH + 2) * 4;
                                mInstructChoiceLay.setVisibility(View.VISIBLE);
                            } else {
                                // Older devices compute the class bar as top − (height + 2) ×
                                // (position − 2) and move both bars with 1 ms animators.
                                mClassChoiceY = v.getTop() - (listitemH + 2) * (thisPos - 2);
                                ObjectAnimator classChoiceY = ObjectAnimator.ofFloat(mClassChoiceLay, "y",
                                        mClassChoiceLay.getTop(), v.getTop() - (listitemH + 2) * (thisPos - 2));
                                classChoiceY.setDuration(1);
                                mInstructChoiceY = v.getTop() + (listitemH + 2) * 4;
                                ObjectAnimator instructChoiceY = ObjectAnimator.ofFloat(mInstructChoiceLay, "y",
                                        mInstructChoiceLay.getTop(), v.getTop() + (listitemH + 2) * 4);
                                instructChoiceY.setDuration(1);
                                classChoiceY.start();
                                instructChoiceY.start();
                            }
                            mClassChoiceLay.setVisibility(View.VISIBLE);
                            mInstructChoiceLay.setVisibility(View.VISIBLE);
                            animateToFinish(mClassChoiceY, mInstructChoiceY);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItem item = getGroup(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.listview_exp_item_class, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.class_listitem_tv);
                holder.classSizeTv = (TextView) convertView.findViewById(R.id.class_info_listitem_tv);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            holder.title.setText(item.className);
            if (item.classSize == -1) {
                holder.classSizeTv.setText("");
            } else {
                holder.classSizeTv.setText(getString(R.string.class_size) + "  " + Integer.toString(item.classSize));
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Adapter for the school list. It renders school rows, the "adding school" note, the "add
     * school" action and section headers, each with its own layout. Its country map is built from
     * "name|code" resources, e.g. an entry "Canada|CA" maps CA to Canada.
     */
    private class SchoolContentAdapter extends BaseAdapter {

        private final Context context;
        private ArrayList<NetworkNode> content = new ArrayList<NetworkNode>();
        private String schoolName;
        private boolean includeClickListener;
        private final Map<String, String> countryMap;

        public SchoolContentAdapter(Context context) {
            this.context = context;

            countryMap = new HashMap<String, String>();
            String[] countries = context.getResources().getStringArray(R.array.countries);
            for (String s : countries) {
                String[] pair = s.split("\\|");
                String countryName = pair[0];
                String abbrev = pair[1];
                countryMap.put(abbrev, countryName);
            }
        }

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Object getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The network key id becomes the row id.
            return content.get(position).getKey().getId().intValue();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row;
            if (content == null || position > content.size() - 1) {
                Log.e("SchoolContentAdapter", "position not in content?");
            }
            final NetworkNode networkNode = content.get(position);

            android.view.LayoutInflater inflater = (android.view.LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (networkNode.getRowType()) {
                case NODE:
                    // Rows are recycled only when their tag holds the same row type, so a header
                    // view is never reused for a school.
                    if (convertView == null || convertView.getTag() != NetworkNode.RowType.NODE) {
                        row = inflater.inflate(R.layout.listview_item_school_location, null);
                        row.setTag(networkNode.getRowType());
                    } else {
                        row = convertView;
                    }
                    TextView schoolTextView = (TextView) row.findViewById(R.id.school_choice_tv);
                    schoolTextView.setText(networkNode.getName());

                    TextView schoolInfoTextView = (TextView) row.findViewById(R.id.textview_school_info);
                    String schoolTypeText = "";
                    NetworkSubTypeEnum type = networkNode.getNetworkSubType();
                    switch (type) {
                        case UNIVERSITY:
                            schoolTypeText = context.getString(R.string.type_university);
                            break;
                        case HIGH_SCHOOL:
                            schoolTypeText = context.getString(R.string.type_highschool);
                            break;
                        default:
                            schoolTypeText = context.getString(R.string.type_unknown);
                            break;
                    }

                    String locationText = "";
                    String country = networkNode.getCountry();
                    // US schools show the state and ", USA"; other countries show the name mapped
                    // from the code, which is null for unknown codes.
                    if (country != null && country.equalsIgnoreCase("US")) {

                        locationText = String.format(context.getString(R.string.state_fmt), networkNode.getState());
                        locationText += ", USA";
                        networkNode.getState();
                    } else {
                        String countryName = countryMap.get(networkNode.getCountry());
                        locationText = String.format(context.getString(R.string.country_fmt), countryName);
                    }
                    schoolInfoTextView.setText(String.format("%s   %s", locationText, schoolTypeText));

                    // Show the student count, else the distance in miles, else hide the textview
                    TextView distanceTextView = (TextView) row.findViewById(R.id.txtvw_school_distance);
                    // Shows the student count when known, e.g. 12345 as "12,345", else the
                    // distance with one decimal, else hides the field.
                    if (networkNode.getNumUsers() > -1) {
                        distanceTextView.setText(" " + new DecimalFormat("###,###,###").format(networkNode.getNumUsers()) + " " + context.getString(R.string.suffix_students));
                    } else {
                    if (networkNode.getDistance() > -1) {
                        distanceTextView.setText(new DecimalFormat("#.#").format(networkNode.getDistance()) + " " + context.getString(R.string.prefix_miles));
                    } else {
                            distanceTextView.setVisibility(View.GONE);
                    }
                    }

                    final View positionView = row;
                    // A tap records the school's type, id and node before schoolListChoice runs
                    // the selection animation.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mIsHighSchool = (networkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL);

                            mNetworkKeyId = networkNode.getKey().getId();
                            mNetworkNode =networkNode;
                            closeKeyboard();
                            postOnboardingEvent(OnboardingEvent.ADD_SCHOOL);
                            Adjust.trackEvent("s40ari");
                            schoolListChoice(position, positionView, parent, mNetworkKeyId, mIsHighSchool, networkNode);
                        }
                    });
                    break;

                case HEADER_ADDING_SCHOOL:
                    if (convertView == null || convertView.getTag() != NetworkNode.RowType.HEADER_ADDING_SCHOOL) {
                        row = inflater.inflate(R.layout.listview_item_school_twoline, null);
                        row.setTag(networkNode.getRowType());
                    } else {
                        row = convertView;
                    }
                    TextView headerTextView = (TextView) row.findViewById(R.id.folder_name);
                    headerTextView.setText(context.getString(R.string.adding_school_message));
                    break;

                case ACTION_ADD_SCHOOL:
                    if (convertView == null || convertView.getTag() != NetworkNode.RowType.ACTION_ADD_SCHOOL) {
                        row = inflater.inflate(R.layout.listview_item_school_simple, null);
                        row.setTag(networkNode.getRowType());
                    } else {
                        row = convertView;
                    }
                    TextView folderTextView = (TextView) row.findViewById(R.id.folder_name);
                    FontUtils.setTypeface(row, R.id.folder_name, R.string.font_light);
                    // The label uses schoolName, which the two-argument updateContent sets to the
                    // typed text.
                    folderTextView.setText(String.format(context.getString(R.string.add_school_label_fmt), schoolName));

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.w(TAG, "Logging: getView  case ACTION_ADD_SCHOOL ");
                            postOnboardingEvent(OnboardingEvent.SCHOOL_NOT_FOUND);

                            // Opens the new-school request form with the typed name in whichever
                            // container the current mode uses, only if a fragment is there, and
                            // adds it to the back stack.
                            if (mIsOnboarding) {
                                if (getFragmentManager().findFragmentById(R.id.container) != null) {
                                    editTextView.setText("");
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                    // Replace whatever is in the container view with this fragment,
                                    // and add the transaction to the back stack so the user can navigate back
                                    Fragment newFrag = NewSchoolRequestFragment.newInstance(schoolName, mIsOnboarding);
                                    transaction.replace(R.id.container, newFrag);
                                    transaction.addToBackStack(null);
                                    // Commit the transaction
                                    transaction.commit();
                                }
                            } else {
                                if (getFragmentManager().findFragmentById(R.id.content_fragment) != null) {
                                    editTextView.setText("");
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();

                                    // Replace whatever is in the container view with this fragment,
                                    // and add the transaction to the back stack so the user can navigate back
                                    Fragment newFrag = NewSchoolRequestFragment.newInstance(schoolName, mIsOnboarding);
                                    transaction.replace(R.id.content_fragment, newFrag);
                                    transaction.addToBackStack(null);
                                    // Commit the transaction
                                    transaction.commit();
                                }
                }
                        }
                    });

                    break;
                // Any other row type is drawn as a section header showing the node's name.
                default:
                    if (convertView == null || convertView.getTag() != NetworkNode.RowType.HEADER) {
                        row = inflater.inflate(R.layout.listview_row_head_section, null);
                        row.setTag(networkNode.getRowType());
                    } else {
                        row = convertView;
                    }
                    TextView title = (TextView) row.findViewById(R.id.title);
                    FontUtils.setTypeface(row, R.id.title, R.string.font_thinitalic);
                    title.setText(networkNode.getName());
                    break;
            }
            return row;
        }

        /**
         * Keeps the caller's list by reference, so clearing or refilling that list later changes
         * what the adapter shows.
         */
        public void updateContent(ArrayList<NetworkNode> updatedContent) {
            this.content = updatedContent;
            notifyDataSetChanged();
        }

        public boolean isIncludeClickListener() {
            return includeClickListener;
        }

        public void setIncludeClickListener(boolean includeClickListener) {
            this.includeClickListener = includeClickListener;
        }

        public void updateContent(ArrayList<NetworkNode> updatedContent, String schoolName) {
            updateContent(updatedContent);
            this.schoolName = schoolName;
        }
    }

    /**
     * Fills the nearby list with two header rows and then the returned schools, puts it in a fresh
     * adapter and posts the entry animation so it runs after layout.
     */
    private class LocationSearchCallback implements SchoolService.SchoolLocationCallback {

        @Override
        public void onSchoolsLoaded(final List<NetworkDistanceDisplay> networkDistanceDisplays, String searchName) {
            Log.w(TAG, "Logging:schools " + networkDistanceDisplays);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
                    locationSearchNodes.clear();

                    locationSearchNodes.add(NetworkNode.HEADER_ADDING_SCHOOL);
                    locationSearchNodes.add(NetworkNode.SCHOOLS_HEADER);

                    if (networkDistanceDisplays != null) {
                        for (NetworkDistanceDisplay networkDisplay : networkDistanceDisplays) {
                            locationSearchNodes.add(new NetworkNode(networkDisplay));
                        }
                        trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_RETURNED, networkDistanceDisplays.size());
                    }
                    mSchoolListView.setVisibility(View.INVISIBLE);
                    mSchoolListView.setDividerHeight(0);
                    mSchoolListView.clearAnimation();
                    mSchoolListView.invalidate();
                    adapter  = new SchoolContentAdapter(getActivity());
                    mSchoolListView.setAdapter(adapter);

                    adapter.updateContent(locationSearchNodes);
                    mSchoolListView.post(new Runnable() {
                        @Override
                        public void run() {
                            animSchoolListIn();
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles name-search results. The first stage rebuilds textSearchNodes on the UI thread; the
     * second shows them and searches again if the user typed more meanwhile. For example, "mi" is
     * sent, the user types "mic", and when "mi" returns its results show and a search for "mic"
     * starts.
     */
    private class TextSearchCallback implements SchoolService.SchoolSearchCallback {

        @Override
        public void onSchoolsLoaded(final List<NetworkDisplay> schools, final String query) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isQuerying = false;
                        // An empty lastQuery means the box was cleared during the search, so the
                        // results are dropped.
                        if (lastQuery.equals("")) {
                            return;
                        }
                        textSearchNodes.clear();

                        if (schools != null) {
                            trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_RETURNED, schools.size());
                            textSearchNodes.add(NetworkNode.SCHOOLS_SEARCHTIP_HEADER);
                            for (NetworkDisplay networkDisplay : schools) {
                                textSearchNodes.add(new NetworkNode(networkDisplay));
                            }
                        }

                        // The "add school" row is always appended, even when the service returned
                        // no list.
                        textSearchNodes.add(NetworkNode.ADD_SCHOOL);
                        TextSearchCallback.this.onSchoolsLoaded(query);
                    }
                });
        }

        /**
         * Also called directly with cached results when network requests are off. The typed text
         * becomes the "add school" label, and a differing lastQuery starts a follow-up search.
         */
        public void onSchoolsLoaded(final String query) {
            isQuerying = false;
            if (!lastQuery.equals("")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
                        adapter.updateContent(textSearchNodes, editTextView.getText().toString());
                        searchFlipper.setDisplayedChild(SEARCH_INACTIVE);
                        if (!lastQuery.equals(query)) {
                            isQuerying = true;
                            searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
                            schoolService.searchSchoolsByName(PreferenceUtils.getToken(), lastQuery, new TextSearchCallback());
                        }
                    }
                });
            }
        }
    }

    /**
     * Onboarding events are posted only in onboarding mode, with the session token.
     */
    private void postOnboardingEvent(OnboardingEvent event) {
        if (mIsOnboarding) {
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
        }
    }

}
