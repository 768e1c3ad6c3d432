/*
 * An Android fragment where the user picks the school they are linked to. It runs both inside the
 * onboarding flow and, when the isOnboarding argument is false, from a screen that may pass in an
 * already linked school. On start it asks for coarse location; if granted, the last known position
 * is sent to a latitude/longitude lookup and nearby schools fill a checkbox list, otherwise the
 * search field takes focus. Typing three or more characters runs a text search whose newest answer
 * replaces the list, with a footer that expands into a form for requesting a new school.
 * Enrolment, removal and new-school calls update the shared fields chosenSchoolList, mNetworkId,
 * typeEnum and hasChosenSchool before the result is handed to the host through the Callbacks
 * interface.
 */
package com.calnorel.ui.onboarding;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.NetworkDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.NetworkKeyDeserializerInt;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.EditTextBackEvent;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment listens to the main search field itself through the TextWatcher methods below. It
 * also receives the keyboard back key from the custom EditText, so during onboarding the skip
 * button can come back once the keyboard closes.
 */
public class LoginOnboardSchoolsFrag extends AbstractSbFragment implements TextWatcher, EditTextBackEvent.EditTextImeBackListener {
    private static final String TAG = "LoginOnboardSchoolsFrag";
    /**
     * Starts as the no-op implementation and falls back to it in onDetach, so a network callback
     * that arrives while no activity is attached calls empty methods instead of a stale host.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Holds the last query of three or more characters that was sent to the search endpoint.
     * Search responses whose text differs from this value are dropped.
     */
    private String mQueryStr = "";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String ARG_USERTYPE = "ARG_USERTYPE";
    private static final String ARG_CHOSEN_SCHOOL_LIST = "ARG_CHOSEN_SCHOOL_LIST";

    private boolean isOnboarding;
    private View fragView;
    private LayoutInflater inflater;

    /**
     * When true, loadNetworksByLatLongRx appends one flag per nearby result to chosenSchoolList,
     * so the list lines up with the adapter positions. It is set when no list arrived in the
     * arguments and again after removeSingleItemReset.
     */
    private boolean addChosensDefaults;
    /**
     * True once a school is picked or enrolled. It blocks loading nearby schools in loadSchools,
     * and in the nearby list it stops a second school from being checked while one is already
     * chosen.
     */
    private boolean hasChosenSchool;
    /**
     * True when the user already has more than one network and the multi-school adapter is shown.
     * Location results are skipped in that mode, and the Next footer stays as set by the multi
     * branch.
     */
    private boolean hasMultiSchools;
    /**
     * Read from the "SCHOOL_CLASS_ADJUST_LINK" argument. When it is true and a node was passed,
     * onCreateView shows only that node instead of all the user's networks, then clears the flag
     * so a recreated view uses the full list.
     */
    private boolean isAdjust;
    /**
     * The school passed in through "SCHOOL_NETWORK_NODE" outside onboarding. When present it seeds
     * mNetworkId, schoolName and hasChosenSchool, and it keeps the Next footer visible unless
     * several schools are listed.
     */
    private NetworkNode postOnbrdNetworkNode;
    private boolean hasLocationService;
    /**
     * Set only when the location permission is granted. removeSingleItemReset uses it to decide
     * whether to reload the nearby list after a chosen school is removed.
     */
    private boolean locationAccepted = false;
    private View chosenClassCard;
    private TextView hiTextVw;
    private ImageView iconSchool;
    private CheckBox checkBox;
    private RelativeLayout mGetLocationBtnLay;
    private LinearLayout mHeaderLay;
    private LinearLayout mChosenClassLay;
    private RecyclerView mSchoolsRecyclerView;
    private OnboardSchoolsRecycAdapter schoolAdapter;
    private RelativeLayout mStepper_bar;
    private EditTextBackEvent editTxtSearch;
    private TextView classNameTextVw;
    private TextView schoolInfoTextVw;
    private Button mNextBtnFooter;
    private Button mNextBtn;
    private Button mSkipBtn;
    private Location mLocation;
    private LocationManager mLocationManager;
    private String bestLocation;
    /**
     * Flags that run parallel to the rows of whichever adapter receives the list: 1 marks a chosen
     * row and -1 an unchosen one. The same list object is shared with the adapters and is passed
     * to the host in every onSchoolSelected call.
     */
    private ArrayList<Integer> chosenSchoolList;
    /**
     * The user's existing networks. It holds either only the passed-in node in adjust mode or the
     * result of UserUtils.getUserNetworks. Index 0 feeds singleItemClicked and each index feeds
     * the multi-school adapter.
     */
    private List<NetworkNode> SchoolNetworkNodeList;
    /**
     * Raw results of the last text search that was shown. searchedSchoolNodes holds the same items
     * wrapped as NetworkNode, in the same order.
     */
    private List<NetworkDisplay> networkDisplaySearchList;
    /**
     * Nearby results in adapter order. The nearby click listener indexes into it by row position,
     * so it is replaced together with the adapter.
     */
    private ArrayList<NetworkDistanceDisplay> networkDistDispList;
    private OnboardSchoolsSearchRecycAdapter schoolAdapterV2;
    private OnboardMultiSchoolsRecycAdapter schoolAdapterMulti;
    private String schoolName = "";
    private String schoolInfo;
    private TextView schoolNmText;
    private LinearLayout footerExpandedLay;
    private EditText schoolNmEditText;
    private ArrayList<CountryDisplay> countries;
    private ArrayList<StateDisplay> states;
    /**
     * schoolTypeArray holds the SchoolType labels in enum order, so index 0 to 3 in the
     * school-type dialog maps straight to a SchoolType. countryNames and stateNames run parallel
     * to countries and states, so a list position in the location dialog picks the matching
     * display object.
     */
    private ArrayList<String> schoolTypeArray;
    private ArrayList<String> countryNames;
    private ArrayList<String> stateNames;
    private ArrayList<NetworkNode> searchedSchoolNodes;
    private CountryDisplay country = null;
    private StateDisplay state = null;
    /**
     * Five strings read by the search adapter's footer row. Slot 0 is the typed school name, slot
     * 1 the toggle label (add or cancel), slot 2 the school type label and slot 3 the state or
     * country label. Slot 4 is reset to "false" with each search result. onCreate pre-fills all
     * five slots so later set calls stay in range.
     */
    private ArrayList<String> footerStringParamList;
    /**
     * Chooses which list the location dialog shows: states when true (US school types), countries
     * when false (international types).
     */
    private boolean mIsState = true;
    /**
     * Guards showSkipBtnOnKeyboardClose so only one delayed skip-button runnable is pending at a
     * time. The runnable clears the flag when it runs.
     */
    private boolean isRunnableSet;

    /**
     * Blocks repeat taps on the single-school card between the tap and the delayed host callback.
     * The callback clears it, and onResume also clears it in case the fragment was left before the
     * delay ran out.
     */
    private boolean isBlockingClick;
    /**
     * The same tap guard for the multi-school list. It is cleared inside the delayed runnable that
     * calls the host.
     */
    private boolean alreadyChosen;
    /**
     * Sub-type sent to the host and to the new-school request. It is overwritten by whichever
     * school is picked, by the school-type dialog, or by the "high" text heuristic in the footer.
     */
    private NetworkSubTypeEnum typeEnum = NetworkSubTypeEnum.UNIVERSITY;
    /**
     * Location of a requested new school. onNewSchoolNextBtn needs at least one of the two to be
     * non-null. US choices set the country to "US" and fill the state later, while international
     * choices leave the state null.
     */
    private String countryAbbrev = null;
    private String stateAbbrev = null;

    /**
     * Id of the chosen school. It is set by every pick path and reset to -1 on removal, and the
     * enrol and delete calls only run when it is greater than -1.
     */
    private int mNetworkId;
    /**
     * Fade-in animators started in onViewCreated. Each field is reassigned to its second-stage
     * animator when the first stage ends.
     */
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private ObjectAnimator anim3;
    private UserTypeEnum userType;

    /**
     * The order of the constants matters. setupSchoolTypeDialog switches on the tapped index 0 to
     * 3 of labels built in this order, and the footer heuristic uses index 1 as the high-school
     * label.
     */
    private enum SchoolType {
        US_COLLEGE(R.string.us_college),
        US_HIGHSCHOOL(R.string.us_highschool),
        INTL_COLLEGE(R.string.intl_college),
        INTL_HIGHSCHOOL(R.string.intl_highschool);

        private final int resourceId;

        SchoolType(final int resourceId) {
            this.resourceId = resourceId;
        }

        public int getStringId() {
            return resourceId;
        }
    }

    /**
     * Key for the query Bundle built in onTextChanged. That Bundle is not passed anywhere in this
     * class.
     */
    private static final String KEY_QUERY = "KEY_QUERY";

    /**
     * No-op host used before onAttach and after onDetach, so callback calls never need a null
     * check.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSchoolSelected(int networkId, UserTypeEnum usertype, NetworkSubTypeEnum typeEnum, ArrayList<Integer> schoolsChosenList) {
        }

        @Override
        public void updateSchoolForBackNav() {
        }
    };

    /**
     * Stores the user type by enum name so onCreate can rebuild it with valueOf, which means
     * usertype must not be null here. Only this factory sets the onboarding argument; without it
     * onCreate falls back to the non-onboarding path.
     */
    public static LoginOnboardSchoolsFrag newInstance(UserTypeEnum usertype, ArrayList<Integer> schoolsChosenList, boolean isOnboarding) {
        LoginOnboardSchoolsFrag fragment = new LoginOnboardSchoolsFrag();
        Bundle arguments = new Bundle();
        arguments.putIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST, schoolsChosenList);
        arguments.putString(ARG_USERTYPE, usertype.name());
        arguments.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The host activity must implement Callbacks. Otherwise a ClassCastException is thrown as soon
     * as the fragment attaches, instead of failing later on the first callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps fields such as chosenSchoolList, mNetworkId and
        // hasChosenSchool across configuration changes, so onCreate runs once while onCreateView
        // rebuilds the views from that kept state.
        setRetainInstance(true);

        Log.d(TAG, "Logging: onCreate");

        Bundle arguments = getArguments();
        // Without arguments every field keeps its default, userType stays null, and onResume later
        // reads it from preferences.
        if ( null != arguments ) {
            isOnboarding = arguments.getBoolean(ARG_IS_ONBOARDING, false);

            if (isOnboarding) {
                Log.d(TAG, "Logging: isOnboarding" + isOnboarding);
                // During onboarding the user type must be in the arguments. A missing value gives
                // valueOf an empty string, which makes it throw IllegalArgumentException.
                userType = UserTypeEnum.valueOf(arguments.getString(ARG_USERTYPE, ""));
                chosenSchoolList = arguments.getIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST);
            }
            else {
                // Outside onboarding the user type comes from stored preferences, and an optional
                // passed-in school marks the screen as already having a chosen school.
                userType = PreferenceUtils.getUserType();
                isAdjust = arguments.getBoolean("SCHOOL_CLASS_ADJUST_LINK", false);
                postOnbrdNetworkNode = (NetworkNode) arguments.getSerializable("SCHOOL_NETWORK_NODE");
                if (postOnbrdNetworkNode != null) {
                    mNetworkId = postOnbrdNetworkNode.getKey().getId();
                    schoolName = postOnbrdNetworkNode.getName();
                    hasChosenSchool = true;
                }
                chosenSchoolList = arguments.getIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST);
            }
        }

        // Resolves each SchoolType string once, in enum order, for the type dialog and the footer
        // labels.
        schoolTypeArray = new ArrayList<>();
        for (SchoolType schooltype: SchoolType.values()) {
            schoolTypeArray.add(getString(schooltype.getStringId()));
        }

        // Fills the five footer slots with empty strings so that set(0..4) in the search and
        // dialog code never throws IndexOutOfBoundsException.
        footerStringParamList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            footerStringParamList.add("");
        }

        // Initialize the country array.
        countries = new ArrayList<>();
        // Each countries resource entry is a full name, a pipe, then an abbreviation. The pipe is
        // escaped because split takes a regular expression. An entry without a pipe would throw
        // ArrayIndexOutOfBoundsException at pair[1].
        countryNames = new ArrayList<>();
        String[] keyValues = getResources().getStringArray(R.array.countries);
        for (String keyvalue : keyValues) {
            String[] pair = keyvalue.split("\\|");
            String country = pair[0];
            String abbrev = pair[1];
            CountryDisplay country1 = new CountryDisplay();
            country1.setCountryKey(new CountryKey(abbrev));
            country1.setFullName(country);
            countries.add(country1);
            countryNames.add(country);
        }

        // Initialize the state array.
        states = new ArrayList<>();
        stateNames = new ArrayList<>();
        // States use the same name|abbreviation format, and every state key is created under the
        // country key "US", matching the US school types that ask for a state.
        keyValues = getResources().getStringArray(R.array.states);
        for (String keyvalue : keyValues) {
            String[] pair = keyvalue.split("\\|");
            String name = pair[0];
            String abbrev = pair[1];
            StateDisplay state1 = new StateDisplay();
            state1.setStateKey(new StateKey( new CountryKey("US"), abbrev));
            state1.setFullName(name);
            states.add(state1);
            stateNames.add(name);
        }

        // With no incoming list, an empty one is created and addChosensDefaults makes the nearby
        // loader fill it with one flag per result.
        if (chosenSchoolList == null) {
            chosenSchoolList = new ArrayList<>();
            addChosensDefaults = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the footer view and the location dialog can be inflated later, outside this
        // method.
        inflater = mInflater;
        fragView = inflater.inflate(R.layout.frag_onboard_schools, null);

        // Runs on every layout pass and compares the root view height with the visible frame
        // bottom. For example, a 2000 px root with a visible bottom at 1200 gives 800 px, above
        // the 300 px threshold (15%), so the keyboard is treated as open. The scroll listener
        // reads the resulting flag.
        fragView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                fragView.getWindowVisibleDisplayFrame(r);
                int screenHeight = fragView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    mKeyboardOpened = true;
                }
                else {
                    // keyboard is closed
                    mKeyboardOpened = false;
                }
            }
        });

        // Adjust mode shows only the passed-in school. Clearing the flag means the next view
        // rebuild lists all the user's networks.
        if (isAdjust && postOnbrdNetworkNode != null) {
            Log.d(TAG, "Logging: SchoolNetworkNodeList.add(postOnbrdNetworkNode) ");
            SchoolNetworkNodeList = new ArrayList<>();
            SchoolNetworkNodeList.add(postOnbrdNetworkNode);
            isAdjust = false;
        } else {
            SchoolNetworkNodeList = UserUtils.getUserNetworks();
        }

        // Empty until the first nearby response arrives, so the nearby click listener only indexes
        // rows that came from a response.
        networkDistDispList = new ArrayList<>();

        searchedSchoolNodes = new ArrayList<>();

        mHeaderLay = (LinearLayout) fragView.findViewById(R.id.header_lay);

        // When the "PRO_FOR_ALL" preference is set, one stepper dot is hidden.
        if (PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false)) {
            ((ImageView)fragView.findViewById(R.id.stepper_school4)).setVisibility(View.GONE);
        }

        mChosenClassLay = (LinearLayout) fragView.findViewById(R.id.item_onboard_class_lay);
        mNextBtnFooter = (Button) fragView.findViewById(R.id.next_to_classes);
        // Hands the current selection to the host as-is. mNetworkId may still be the passed-in
        // school or a value left by an earlier pick.
        mNextBtnFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next screen
                mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
            }
        });

        mGetLocationBtnLay = (RelativeLayout) fragView.findViewById(R.id.getlocation_lay);
        // On Android M and later the dialog opens this app's details page so the runtime
        // permission can be granted. On older versions it opens the system location settings
        // instead.
        mGetLocationBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show checking location service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settingsDialog();
                } else {
                    settingsDialogPreM();
                }
            }
        });

        chosenClassCard = (CardView) fragView.findViewById(R.id.chosen_class_card);
        classNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName);
        schoolInfoTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName2);

        mSkipBtn = (Button) fragView.findViewById(R.id.skip_school_btn);
        // Skipping reports network id 0 to the host. The onboarding event is posted only when
        // isOnboarding is true, because postOnboardingEvent checks it.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next screen
                postOnboardingEvent(OnboardingEvent.SKIP_SCHOOL);
                mCallbacks.onSchoolSelected(0, userType, typeEnum, chosenSchoolList);
            }
        });

        hiTextVw = (TextView) fragView.findViewById(R.id.title_textvw);
        editTxtSearch = (EditTextBackEvent) fragView.findViewById(R.id.hint_edittextvw3);
        // The back-key listener and the touch listener are installed only during onboarding, since
        // the skip button is hidden otherwise.
        if (isOnboarding) {
            editTxtSearch.setOnEditTextImeBackListener(this);
            editTxtSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // hide the skip button once the search field is touched
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mSkipBtn.getVisibility() == View.VISIBLE) {
                            mSkipBtn.setVisibility(View.GONE);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the EditText still takes
                    // focus and places the cursor.
                    return false;
                }
            });
        }

        // The search field, stepper bar and school icon start fully transparent and are faded in
        // by the animators in onViewCreated.
        editTxtSearch.setAlpha(0.0f);

        mStepper_bar = (RelativeLayout) fragView.findViewById(R.id.stepper_bar);
        mStepper_bar.setAlpha(0.0f);

        // Outside onboarding there is no step indicator and no skipping.
        if (!isOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);
        }

        iconSchool = (ImageView) fragView.findViewById(R.id.icon_school);
        iconSchool.setAlpha(0.0f);

        // Transition names are set per user type on Lollipop and later, so shared-element
        // transitions can pair these views with views carrying the same names.
        if (isOnboarding) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                switch (userType) {
                    case STUDENT:
                        mHeaderLay.setTransitionName("btn_usertype_lay1");
                        hiTextVw.setTransitionName("txtview1");
                        break;
                    case TEACHER:
                        mHeaderLay.setTransitionName("btn_usertype_lay2");
                        hiTextVw.setTransitionName("txtview2");
                        break;
                    case NONSTUDENT:
                        mHeaderLay.setTransitionName("btn_usertype_lay3");
                        hiTextVw.setTransitionName("txtview3");
                        break;
                    default:
                        break;
                }
            }
        }

        // Teachers get their own title and have both the fourth stepper dots hidden. Every other
        // type, or a null type, gets the generic school title.
        if (userType != null) {
            switch (userType) {
                case TEACHER:
                    hiTextVw.setText(R.string.where_teach);
                    editTxtSearch.setHint(R.string.type_schools_name);
                    ((ImageView)fragView.findViewById(R.id.stepper_school4)).setVisibility(View.GONE);
                    ((ImageView)fragView.findViewById(R.id.stepper_school4b)).setVisibility(View.GONE);
                    break;
                case STUDENT:
                case NONSTUDENT:
                default:
                    hiTextVw.setText(R.string.where_go_to_school);
                    editTxtSearch.setHint(R.string.type_schools_name);
                    break;
            }
        } else {
            hiTextVw.setText(R.string.where_go_to_school);
            editTxtSearch.setHint(R.string.type_schools_name);
        }

        // Applies the light font to the header views.
        FontUtils.setTypeface(mHeaderLay, R.string.font_light);

        // Consume clicks on the header so they don't reach the views underneath
        mHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 1. get a reference to recyclerView
        // 2. set layoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // A vertical list starting at the top. The adapter is set later by whichever loader or
        // branch fills the list.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);

        mSchoolsRecyclerView = (RecyclerView) fragView.findViewById(R.id.recyclerview_schools);
        mSchoolsRecyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, swapping adapters and notifyItemChanged calls redraw rows without
        // change animations.
        mSchoolsRecyclerView.setItemAnimator(null);

        // Any scroll state change closes the soft keyboard if the layout listener saw it open, and
        // during onboarding schedules the skip button to return.
        mSchoolsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mKeyboardOpened) {
                    closeKeyboard();
                    if (isOnboarding) {
                        showSkipBtnOnKeyboardClose();
                    }
                }
            }
        });

        Log.d(TAG, "Logging: onCreateView hasChosenSchool " + hasChosenSchool);
        Log.d(TAG, "Logging: SchoolNetworkNodeList " + SchoolNetworkNodeList);

        // hasChosenSchool is true here either because a school was passed in outside onboarding or
        // because a retained instance already picked one before the view was rebuilt.
        if (hasChosenSchool) {

            // Outside onboarding, one existing network shows a card that forwards to the next
            // step. Several networks show a list where one must be picked.
            if (!isOnboarding) {
                if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {
                    // In single-network mode the checkbox starts invisible and unchecked. It
                    // appears checked when the card is tapped, which also starts the delayed
                    // forward in singleItemClicked.
                    if (SchoolNetworkNodeList.size() == 1) {
                        hasMultiSchools = false;
                        hiTextVw.setText(R.string.where_class_taught);
                        mChosenClassLay.setVisibility(View.VISIBLE);
                        checkBox = (CheckBox) fragView.findViewById(R.id.item_checkbox);
                        checkBox.setVisibility(View.INVISIBLE);
                        checkBox.setChecked(false);

                        // isBlockingClick drops repeat taps until the delayed callback in
                        // singleItemClicked clears it.
                        mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isBlockingClick) {
                                    isBlockingClick = true;

                                    checkBox.setVisibility(View.VISIBLE);
                                    checkBox.setChecked(true);

                                    singleItemClicked();
                                }
                            }
                        });

                        // Tapping the checkbox itself toggles it natively, so this handler only
                        // makes it visible and starts the same forward as the card.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isBlockingClick) {
                                    isBlockingClick = true;

                                    checkBox.setVisibility(View.VISIBLE);

                                    singleItemClicked();
                                }
                            }
                        });

                        if (!StringUtils.isNullOrEmpty(schoolName)) {
                            classNameTextVw.setText(schoolName);
                        }

                        if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                            schoolInfoTextVw.setText(schoolInfo);
                        }

                        mSchoolsRecyclerView.setVisibility(View.GONE);
                        mSkipBtn.setVisibility(View.GONE);
                        mNextBtnFooter.setVisibility(View.VISIBLE);
                        mGetLocationBtnLay.setVisibility(View.GONE);
                    }
                    else {
                        // Several networks: the multi-school adapter lists them and the user picks
                        // the one the class belongs to.
                        hasMultiSchools = true;

                        hiTextVw.setText(R.string.where_class_taught);

                        // Appends one -1 flag per network so each row has a slot that
                        // onMultiItemClickListener can set to 1.
                        for (int i = 0; i < SchoolNetworkNodeList.size(); i++) {
                            chosenSchoolList.add(-1);
                        }

                        schoolAdapterMulti = new OnboardMultiSchoolsRecycAdapter(getActivity(), SchoolNetworkNodeList, chosenSchoolList);
                        schoolAdapterMulti.setOnItemClickListener(onMultiItemClickListener);
                        mSchoolsRecyclerView.setAdapter(schoolAdapterMulti);
                        mSchoolsRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    hasMultiSchools = false;
                }
            } else {
                // During onboarding an already chosen school is shown as a card, and tapping
                // either the card or its checkbox removes it and resets the selection.
                mChosenClassLay.setVisibility(View.VISIBLE);

                mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeSingleItemReset();
                    }
                });

                final CheckBox checkbox = (CheckBox) fragView.findViewById(R.id.item_checkbox);
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeSingleItemReset();
                    }
                });

                if (!StringUtils.isNullOrEmpty(schoolName)) {
                    classNameTextVw.setText(schoolName);
                }

                if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                    schoolInfoTextVw.setText(schoolInfo);
                }

                mSchoolsRecyclerView.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);
                mNextBtnFooter.setVisibility(View.VISIBLE);
                mGetLocationBtnLay.setVisibility(View.GONE);
            }
        }
        else {
            // Without a chosen school there is nothing to confirm, so Next stays hidden until a
            // pick succeeds.
            mNextBtnFooter.setVisibility(View.GONE);
        }

        // A passed-in school can always be confirmed unless the multi-school list is showing,
        // where a row must be picked first.
        if (postOnbrdNetworkNode != null && !hasMultiSchools) {
            mNextBtnFooter.setVisibility(View.VISIBLE);
        }

        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view gets two stages: a 300 ms animation from alpha 0 to 0 that acts as a delay,
        // then, from its end listener, a 500 ms fade from 0 to 1. Adding the listener just after
        // start still works, because the animation cannot end before this main-thread method
        // returns.
        anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 0);
        anim1.setDuration(300);
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 1);
                anim1.setDuration(500);
                anim1.start();
            }
        });

        anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 0);
        anim2.setDuration(300);
        anim2.start();
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 1);
                anim2.setDuration(500);
                anim2.start();
            }
        });

        // Same two-stage fade for the school icon, with the listener added before start.
        anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 0);
        anim3.setDuration(300);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 1);
                anim3.setDuration(500);
                anim3.start();
            }
        });
        anim3.start();
    }

    /**
     * Request code 200 matches the coarse-location request made in onStart. An empty result array,
     * as after a cancelled request, is treated as a denial and leads to locationNotFound.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissions granted, continue
                mGetLocationBtnLay.setVisibility(View.GONE);
                locationAccepted = true;
                loadSchools();
            } else {
                locationNotFound();
            }
        }
    }

    /**
     * Picks the best provider with default criteria; the true argument limits the choice to
     * enabled providers, so the result may be null. The provider is stored even when a school is
     * already chosen, so a later reset can reuse it.
     */
    private void loadSchools() {
        Criteria criteria = new Criteria();
        bestLocation = mLocationManager.getBestProvider(criteria, true);

        // Only look up nearby schools while none is chosen yet
        if (!hasChosenSchool && !hasMultiSchools) {
            loadLocalSchools();
        }
    }

    /**
     * Uses index 0, so it must only run when SchoolNetworkNodeList holds exactly the single school
     * shown on the card. The host call waits 300 ms, letting the checkbox show as checked before
     * the next screen.
     */
    private void singleItemClicked() {
        hasChosenSchool = true;
        Utils.hideSoftKeyboard(getActivity());

        typeEnum = SchoolNetworkNodeList.get(0).getNetworkSubType();
        mNetworkId = SchoolNetworkNodeList.get(0).getKey().getId();
        schoolName = SchoolNetworkNodeList.get(0).getName();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Go to next page which is class
                mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
                isBlockingClick = false;
            }
        }, 300);
    }

    /**
     * During onboarding the chosen school is first deleted on the server and the host is told.
     * Then the local selection is cleared and, when permission was granted, the nearby list is
     * reloaded with fresh default flags.
     */
    private void removeSingleItemReset() {
        if (isOnboarding && mNetworkId > -1) {
            deleteFromExistingNetwork(mNetworkId);
            mCallbacks.updateSchoolForBackNav();
        }

        // Clearing the id here also covers the non-onboarding case, where no delete call runs.
        mNetworkId = -1;

        mChosenClassLay.setVisibility(View.GONE);

        // A fresh list with addChosensDefaults set lets the next nearby response rebuild one flag
        // per row.
        chosenSchoolList = new ArrayList<>();
        addChosensDefaults = true;
        hasChosenSchool = false;

        if (locationAccepted) {
            loadLocalSchools();
        }
    }

    /**
     * Prefers the last known fix from the stored best provider. With no provider it falls back to
     * any location kept from an earlier call. If neither yields a location, the location-not-found
     * UI is shown.
     */
    private void loadLocalSchools() {
        if (bestLocation != null) {
            mLocation = mLocationManager.getLastKnownLocation(bestLocation);
            if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else {
                if (mLocation != null) {
                    hasLocationService = true;
                    onLocationFound(mLocation);
                } else {
                    locationNotFound();
                }
            }
        } else {
            if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else {
                locationNotFound();
            }
        }
    }

    /**
     * Builds the settings intent for this package's details page so the user can grant location
     * access there. Both buttons cancel the dialog.
     */
    private void settingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setTitle(getString(R.string.perms_location_check));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.error_perms_location_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(i);
                        dialog.cancel();
                    }
                })

                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Before Android M there is no runtime prompt, so the positive button opens the system
     * location source settings.
     */
    private void settingsDialogPreM() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.setTitle(getString(R.string.perms_location_check));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.error_perms_location_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                })

                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Written by the global layout listener in onCreateView and read by the list's scroll
     * listener.
     */
    private boolean mKeyboardOpened;

    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        showSkipBtnOnKeyboardClose();
    }

    /**
     * Shows the skip button 200 ms after the keyboard closes. isRunnableSet prevents several
     * pending posts when the back key and scrolling both fire. Outside onboarding it does nothing.
     */
    public void showSkipBtnOnKeyboardClose() {
        if (isOnboarding && !isRunnableSet) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                public void run() {
                    mSkipBtn.setVisibility(View.VISIBLE);
                    isRunnableSet = false;
                }
            };
            isRunnableSet = true;
            handler.postDelayed(runnable, 200);
        }
    }

    /**
     * Hides the keyboard through whichever view has focus. With no focused view there is no window
     * token to use, so nothing is done.
     */
    private void closeKeyboard() {
        // this will give us the view which is currently focus in this layout
        View view = getActivity().getCurrentFocus();

        // if nothing is currently focus then this will protect the App from crash
        if (view != null) {
            // now assign the system service to InputMethodManager
            InputMethodManager manager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The location manager is fetched and the permission requested on every start. Each request
     * ends in onRequestPermissionsResult with code 200, which then loads nearby schools.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "Logging: onStart userType " + userType);

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        String perms = Manifest.permission.ACCESS_COARSE_LOCATION;

        requestPermissions(new String[]{perms}, 200);
    }

    /**
     * Reads the user type from preferences when arguments did not provide one, and reopens the tap
     * guard.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userType == null) {
            userType = PreferenceUtils.getUserType();
        }

        isBlockingClick = false;

        // On the first resume the text is cleared before the watcher is attached, so clearing it
        // does not run onTextChanged. The watcher is removed before it is added again, so it is
        // never registered twice.
        editTxtSearch.setText("");
        // On later resumes the watcher from the previous resume is still attached when the text is
        // cleared, so the empty-text branch of onTextChanged runs and restores the chosen-school
        // layout.
        editTxtSearch.removeTextChangedListener(this);
        editTxtSearch.addTextChangedListener(this);

        // Intercom in-app messages are hidden while this screen is shown.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    /**
     * Dropping the activity reference here keeps late callbacks from reaching a detached host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Onboarding analytics are posted only during onboarding, using the stored token.
     */
    private void postOnboardingEvent(OnboardingEvent onboardingEvent) {
        if (isOnboarding) {
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), onboardingEvent);
        }
    }

    /**
     * Page size for the text search. Every request asks for the first 50 matches (offset 0).
     */
    private static final int NUM_RESULTS_TO_GET = 50;

    /**
     * Each change to the main search field lands here. Non-empty text hides Next outside
     * onboarding, and a search only starts at three characters: "ab" sends nothing, "abc" sends a
     * request. Clearing the field rebuilds the chosen-school layout the same way onCreateView
     * does.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!StringUtils.isNullOrEmpty(s)) {

            if (!isOnboarding) {
                mNextBtnFooter.setVisibility(View.INVISIBLE);
            }

            // The query is recorded in mQueryStr before the request, so the response handler can
            // tell whether it is still the newest text.
            if (s.length() > 2) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_QUERY, s.toString());

                mQueryStr = s.toString();
                Log.d(TAG, "Logging: mQueryStr " + mQueryStr);

                if (mGetLocationBtnLay.getVisibility() == View.VISIBLE) {
                    mGetLocationBtnLay.setVisibility(View.GONE);
                }

                loadV2SearchNetworksRx(s.toString());
            }
        } else {
            // Empty text with a chosen school brings back the card or the multi-school list that
            // the search results had replaced.
            if (hasChosenSchool) {
                if (!isOnboarding) {
                    if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {
                        if (SchoolNetworkNodeList.size() == 1) {
                            hasMultiSchools = false;
                            hiTextVw.setText(R.string.where_class_taught);
                            mChosenClassLay.setVisibility(View.VISIBLE);

                            if (!StringUtils.isNullOrEmpty(schoolName)) {
                                classNameTextVw.setText(schoolName);
                            }

                            if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                                schoolInfoTextVw.setText(schoolInfo);
                            }

                            mSchoolsRecyclerView.setVisibility(View.GONE);
                            mSkipBtn.setVisibility(View.GONE);
                            mNextBtnFooter.setVisibility(View.VISIBLE);
                            mGetLocationBtnLay.setVisibility(View.GONE);
                        } else {
                            hasMultiSchools = true;

                            hiTextVw.setText(R.string.where_class_taught);

                            for (int i = 0; i < SchoolNetworkNodeList.size(); i++) {
                                chosenSchoolList.add(-1);
                            }

                            schoolAdapterMulti = new OnboardMultiSchoolsRecycAdapter(getActivity(), SchoolNetworkNodeList, chosenSchoolList);
                            schoolAdapterMulti.setOnItemClickListener(onMultiItemClickListener);
                            mSchoolsRecyclerView.setAdapter(schoolAdapterMulti);
                            mSchoolsRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        hasMultiSchools = false;
                    }
                } else {
                    // During onboarding the card click listener is installed again, so tapping the
                    // card removes the chosen school.
                    mChosenClassLay.setVisibility(View.VISIBLE);

                    mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeSingleItemReset();
                        }
                    });

                    if (!StringUtils.isNullOrEmpty(schoolName)) {
                        classNameTextVw.setText(schoolName);
                    }

                    if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                        schoolInfoTextVw.setText(schoolInfo);
                    }

                    mSchoolsRecyclerView.setVisibility(View.GONE);
                    mSkipBtn.setVisibility(View.GONE);
                    mNextBtnFooter.setVisibility(View.VISIBLE);
                    mGetLocationBtnLay.setVisibility(View.GONE);
                }
            } else {
                // With nothing chosen, clearing the search hides Next again.
                mNextBtnFooter.setVisibility(View.GONE);
            }

            // A passed-in school keeps Next available after clearing, unless the multi-school list
            // is showing.
            if (postOnbrdNetworkNode != null && !hasMultiSchools) {
                mNextBtnFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void afterTextChanged(Editable s) {
    }

    /**
     * Watches the new-school name field in the search footer. A non-empty name, together with a
     * state or country already picked, turns the footer Next button to the active color and
     * enables it.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // An empty name only switches the background to the faded color.
            if (charSequence.length() == 0) {
                mNextBtn.setBackgroundResource(R.color.bluelight_alpha);
            } else {
                // mNextBtn is assigned when the footer is expanded, so the null check covers edits
                // that arrive before that.
                if (mNextBtn != null && (countryAbbrev != null || stateAbbrev != null)) {
                    mNextBtn.setBackgroundResource(R.color.bluelight);
                    mNextBtn.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void clearLocation() {
        countryAbbrev = null;
        stateAbbrev = null;
    }

    /**
     * Shows the four SchoolType labels. The tapped index sets the sub-type and whether a state or
     * a country must be chosen, and always clears the earlier state pick. For example, index 1
     * gives HIGH_SCHOOL with country "US" and asks for a state, while index 3 gives HIGH_SCHOOL
     * with both abbreviations null and asks for a country.
     */
    private void setupSchoolTypeDialog(final int position) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.select_school_type));

        String[] schoolTypes = schoolTypeArray.toArray(new String[schoolTypeArray.size()]);

        builder.setItems(schoolTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // US College from SchoolType
                        if (states != null) {
                            footerStringParamList.set(3, getString(R.string.select_state_only));
                            mIsState = true;
                            typeEnum = NetworkSubTypeEnum.UNIVERSITY;
                            stateAbbrev = null;
                            countryAbbrev = "US";
                        }
                        break;
                    case 1: // US High School
                        if (states != null) {
                            footerStringParamList.set(3, getString(R.string.select_state_only));
                            mIsState = true;
                            typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                            stateAbbrev = null;
                            countryAbbrev = "US";
                        }
                        break;
                    case 2: // International College
                        if (countryNames != null) {
                            footerStringParamList.set(3, getString(R.string.select_country_only));
                            mIsState = false;
                            typeEnum = NetworkSubTypeEnum.UNIVERSITY;
                            stateAbbrev = null;
                            countryAbbrev = null;
                        }

                        break;
                    case 3: // International High School
                        if (countryNames != null) {
                            footerStringParamList.set(3, getString(R.string.select_country_only));
                            typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                            mIsState = false;
                            stateAbbrev = null;
                            countryAbbrev = null;
                        }
                        break;
                }

                // Whatever was tapped, its label goes into footer slot 2 and the footer row at
                // position is redrawn to show the new type and location prompt.
                footerStringParamList.set(2, schoolTypeArray.get(which).toString());
                schoolAdapterV2.notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists state names for US types or country names for international types. A tap stores the
     * matching abbreviation, writes the name into footer slot 3, redraws the footer row at
     * footerListPos and enables Next if a school name is already typed.
     */
    private void setupSchoolLocDialog(final int footerListPos) {
        Log.d(TAG, "Logging: setupSchoolLocDialogsetupSchoolLocDialog");

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        View title = inflater.inflate(R.layout.dialog_school_search_list_title, null);
        TextView titleTextVw = (TextView) title.findViewById(R.id.select_name);
        titleTextVw.setText(getResources().getString(R.string.select_school_loc));
        builder.setCustomTitle(title);

        String[] locations = null;

        // The list chosen here must match the mIsState branch in the click handler, because the
        // tapped index reads states or countries by the same position.
        if (mIsState) {
            locations = stateNames.toArray(new String[stateNames.size()]);
        } else {
            locations = countryNames.toArray(new String[countryNames.size()]);
        }

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before its list exists so the item click handler can dismiss it.
        // The list view is attached afterwards with setView.
        final android.support.v7.app.AlertDialog dialog = builder.create();

        LayoutInflater w = inflater;
        View schoolLocView = w.inflate(R.layout.dialog_onboard_listitem, null);
        ListView schoolLocListView = (ListView) schoolLocView.findViewById(R.id.instrctListView);

        String[] finalLocations = locations;

        ArrayAdapter<String> locationvwAdapter = null;

        // Onboarding uses its own row layout; elsewhere the platform's simple list item is used.
        locationvwAdapter =
                isOnboarding ? new ArrayAdapter<>(getActivity(), R.layout.listview_item_simple_black, finalLocations) :
                        new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, finalLocations);

        schoolLocListView.setAdapter(locationvwAdapter);

        schoolLocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // US states always pair with country "US". A country choice clears any earlier
                // state.
                if (mIsState) {
                    state = states.get(i);
                    footerStringParamList.set(3, stateNames.get(i).toString());
                    stateAbbrev = state.getStateKey().getAbbrev();
                    countryAbbrev = "US";
                } else {
                    country = countries.get(i);
                    footerStringParamList.set(3, countryNames.get(i).toString());
                    countryAbbrev = country.getCountryKey().getAbbrev();
                    stateAbbrev = null;
                }

                schoolAdapterV2.notifyItemChanged(footerListPos);

                // Next is enabled only when the school name field exists and holds text, so
                // picking a location before typing a name leaves it unchanged.
                if (mNextBtn != null && schoolNmEditText != null && !StringUtils.isNullOrEmpty(schoolNmEditText.getText().toString())) {
                    mNextBtn.setBackgroundResource(R.color.bluelight);
                    mNextBtn.setEnabled(true);
                }

                dialog.dismiss();
            }
        });

        dialog.setView(schoolLocView);
        dialog.show();
    }

    /**
     * Reads the last known fix from the given provider and forwards it to the nearby lookup,
     * falling back to the location-not-found UI when there is none. The lint suppression covers
     * the permission check that getLastKnownLocation otherwise asks for.
     */
    @SuppressWarnings({"MissingPermission"})
    private void noSchoolHaveLocationShowList(String provider) {

        mLocation = mLocationManager.getLastKnownLocation(provider);
        if (mLocation != null) {
            // Call method that locates & reorders the item list according to
            // the users location - latitude then longitude
            hasLocationService = true;

            onLocationFound(mLocation);
        } else {
            if (mLocation != null) {
                hasLocationService = true;

                onLocationFound(mLocation);
            } else {
                // location not found
                locationNotFound();
            }
        }
    }

    /**
     * Narrows latitude and longitude to float for the request. A null location sends 0, 0.
     */
    private void onLocationFound(Location location) {

        float saveLat = 0, saveLng = 0;

        if (location != null) {

            double lat = location.getLatitude();
            double lng = location.getLongitude();

            saveLat = (float) lat;
            saveLng = (float) lng;
        }

        loadNetworksByLatLongRx(saveLat, saveLng);
    }

    /**
     * During onboarding the location button reappears and the list is hidden with an error toast.
     * In every mode the search field is focused with the cursor at the end, the skip button hidden
     * and the keyboard requested, so the user can search by name instead.
     */
    private void locationNotFound() {
        hasLocationService = false;

        if (isOnboarding) {
            // Show location not found instruction.
            mGetLocationBtnLay.setVisibility(View.VISIBLE);
            mSchoolsRecyclerView.setVisibility(View.GONE);

            Toast.makeText(getActivity(), R.string.signin_location_error, Toast.LENGTH_LONG).show();
        }

        editTxtSearch.setSelection(editTxtSearch.getText().length());

        editTxtSearch.requestFocus();
        mSkipBtn.setVisibility(View.GONE);

        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editTxtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The request runs on the I/O scheduler and results are delivered on the main thread, so the
     * handlers can touch views directly. onNext returns early once the fragment is detached.
     */
    private void loadNetworksByLatLongRx(float lat, float lng) {
        ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializerInt())
                .getNetworksByLatLongRx(lat, lng)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<NetworkDistanceDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadNetworksByLatLongRx retrofitError " + e);
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<NetworkDistanceDisplay> networkDistanceDisplayList) {

                        if (!isAdded()) {
                            return;
                        }

                        if (networkDistanceDisplayList != null) {
                            if (networkDistanceDisplayList.size() > 0) {

                                // A non-empty answer replaces the list and adapter. When
                                // addChosensDefaults is set, one flag is appended per result: with
                                // mNetworkId 42 and result ids 7, 42, 9, the appended flags are
                                // -1, 1, -1, so the passed-in school shows as checked.
                                networkDistDispList = new ArrayList<>();
                                for (NetworkDistanceDisplay network : networkDistanceDisplayList) {
                                    networkDistDispList.add(network);

                                    if (addChosensDefaults) {
                                        if (mNetworkId > 0 && mNetworkId == network.getEntityKey().getId()) {
                                            chosenSchoolList.add(1);
                                        } else {
                                            chosenSchoolList.add(-1);
                                        }
                                    }
                                }

                                // The adapter shares networkDistDispList and chosenSchoolList with
                                // the click listener, which indexes both by row position.
                                schoolAdapter = new OnboardSchoolsRecycAdapter(getActivity(), networkDistDispList, chosenSchoolList);
                                schoolAdapter.setOnItemClickListener(onItemClickListener);
                                mSchoolsRecyclerView.setAdapter(schoolAdapter);
                                mSchoolsRecyclerView.setVisibility(View.VISIBLE);
                            }
                            else {
                                // An empty list gets its own message, while a null list is treated
                                // as a server error.
                                Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "no getNetworksByLatLongRx from V2 call");
                        }
                    }
                });
    }

    /**
     * Sends the text with limit 50 and offset 0. Each keystroke past two characters sends its own
     * request, so several may be in flight at once.
     */
    private void loadV2SearchNetworksRx(final String searchText) {
        Map<String, Object> v2schoolSearchRequest = new HashMap<>();
        v2schoolSearchRequest.put("text", searchText);
        v2schoolSearchRequest.put("limit", NUM_RESULTS_TO_GET);
        v2schoolSearchRequest.put("offset", 0);

        ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializerInt())
                .networkSearchQuery(v2schoolSearchRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<NetworkDisplay>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                    }

                    @Override
                    public void onNext(ArrayList<NetworkDisplay> networkDisplayList) {

                        // Responses that arrive after the fragment is detached are ignored before
                        // any view is touched.
                        if (!isAdded()) {
                            return;
                        }

                        // Only the response for the latest query is shown.
                        if (!searchText.equals(mQueryStr)) {
                            return;
                        }

                        // Stale responses are dropped by the query check above: after typing "abc"
                        // then "abcd", a late "abc" reply no longer matches mQueryStr. Results are
                        // also skipped once the field is back under three characters.
                        if (networkDisplayList != null) {
                            // Only show results while the query is still long enough
                            if (editTxtSearch.getText() != null
                                    && editTxtSearch.getText().length() > 2) {
                                if (networkDisplayList.size() >= 0) {
                                    // The raw results are kept and wrapped as NetworkNode in the
                                    // same order, so a row position indexes searchedSchoolNodes
                                    // directly.
                                    networkDisplaySearchList = networkDisplayList;

                                    searchedSchoolNodes = new ArrayList<>();
                                    for (NetworkDisplay network : networkDisplaySearchList) {
                                        searchedSchoolNodes.add(new NetworkNode(network));
                                    }

                                    // Each result set rebuilds the footer from scratch, so an
                                    // expanded new-school form collapses and its labels return to
                                    // their defaults.
                                    View schoolFooterView = inflater.inflate(R.layout.recyc_item_school_add_new, null);

                                    // Footer defaults: the search text as the name, the add label,
                                    // the first school type and a state prompt.
                                    footerStringParamList.set(0, editTxtSearch.getText().toString());
                                    footerStringParamList.set(1, getString(R.string.add_school));

                                    // Load the School Type list item
                                    footerStringParamList.set(2, schoolTypeArray.get(0));
                                    footerStringParamList.set(3, getString(R.string.select_state_only));
                                    footerStringParamList.set(4, "false");

                                    schoolAdapterV2 = new OnboardSchoolsSearchRecycAdapter(getActivity(), searchedSchoolNodes, footerStringParamList);
                                    String text = "";
                                    if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 0) {
                                        text = editTxtSearch.getText().toString();
                                    }
                                    // The footer is added after the rows, so its position equals
                                    // the number of results.
                                    schoolAdapterV2.addFooter(schoolFooterView, text);
                                    schoolAdapterV2.setOnItemClickListener(onSearchedListItemClickListener);
                                    mSchoolsRecyclerView.setAdapter(schoolAdapterV2);
                                    mSchoolsRecyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stores the id and asks the server to enrol the user in that existing network. The outcome
     * arrives in networkAddCallbackListener, which forwards to the host on success.
     */
    private void postUserToExistingNetworkRx(int networkId) {
        mNetworkId = networkId;

        Utils.hideSoftKeyboard(getActivity());

        // A negative id means no school, so no request is made.
        if (networkId > -1) {
            ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer())
                    .networkEnrollInExisting(networkId, networkAddCallbackListener);
        }
    }

    /**
     * mNetworkId is cleared before the request, so the local selection is already empty while the
     * delete is in flight. The outcome arrives in networkDelCallbackListener.
     */
    private void deleteFromExistingNetwork(int networkId) {

        Log.d(TAG, "Logging: deleteFromExistingNetwork networkId " + networkId);

        Utils.hideSoftKeyboard(getActivity());

        if (networkId > -1) {
            mNetworkId = -1;
            ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer())
                    .deleteFromExisting(networkId, networkDelCallbackListener);
        }

    }

    /**
     * Only HTTP 200 counts as a successful enrolment, and any other status shows the add-school
     * error. On success it posts ADD_SCHOOL, sends notification tags outside onboarding, marks a
     * school as chosen and forwards the id to the host.
     */
    private Callback networkAddCallbackListener = new Callback() {
        @Override
        public void success(Object object, Response response) {

            final int successCode = 200;

            if (response.getStatus() == successCode) {

                if (!isAdded()) {
                    return;
                }

                postOnboardingEvent(OnboardingEvent.ADD_SCHOOL);

                if (!isOnboarding) {
                    mCallbacks.updateSchoolForBackNav();
                    Map params = new LinkedHashMap<>();
                    params.put("has_schools", "1");

                    // Tags mark that the user has schools and which school id was added, and name
                    // the school by position. With two existing networks the name goes under
                    // "school_name_3"; with none it goes under "school_name_1".
                    params.put("school_" + mNetworkId, "1");
                    if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {
                        OneSignal.sendTag("school_name_" + (SchoolNetworkNodeList.size()+1), schoolName);
                    }
                    else {
                        OneSignal.sendTag("school_name_1", schoolName);
                    }

                    OneSignal.sendTags(Utils.getOneSignalJson(params));
                }

                hasChosenSchool = true;

                mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {

            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);

            if (!isAdded()) {
                return;
            }

            Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * On HTTP 200 after a removal, skip is offered again and Next hidden. When the refreshed
     * network list is empty, the "has_schools" tag is reset to "0". A detached fragment skips all
     * UI work.
     */
    private Callback networkDelCallbackListener = new Callback() {
        @Override
        public void success(Object object, Response response) {

            final int successCode = 200;

            if (response.getStatus() == successCode) {

                if (!isAdded()) {
                    return;
                }

                mSkipBtn.setVisibility(View.VISIBLE);
                mNextBtnFooter.setVisibility(View.GONE);

                List<NetworkNode> userNetworks = UserUtils.getUserNetworks();

                if (userNetworks != null && userNetworks.size() == 0) {
                    OneSignal.sendTag("has_schools", "0");
                }
                Toast.makeText(getActivity(), getString(R.string.school_removed), Toast.LENGTH_LONG).show();
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_remove_school), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {

            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);

            if (!isAdded()) {
                return;
            }

            Toast.makeText(getActivity(), getString(R.string.error_remove_school), Toast.LENGTH_LONG).show();
        }
    };

    private void postNewNetworkRx(String networkName, String networkType, String networkSubType, String stateAbbrev, String countryAbbrev) {

        // The country map is placed both at the top level and inside the state as countryKey. A
        // null abbreviation is sent as a null value: international schools carry no state
        // abbreviation.
        Map<String, Object> country = new HashMap<>();
        country.put("abbrev", countryAbbrev);

        Map<String, Object> state = new HashMap<>();
        state.put("abbrev", stateAbbrev);
        state.put("countryKey", country);

        // Parameters
        Map<String, Object> newSchoolRequest = new HashMap<>();

        // Type and sub-type are sent as enum names. The reply goes to
        // networkAddNewCallbackListener.
        newSchoolRequest.put("country", country);
        newSchoolRequest.put("state", state);
        newSchoolRequest.put("name", networkName);
        newSchoolRequest.put("networkType", networkType);
        newSchoolRequest.put("networkSubType", networkSubType);

        Utils.hideSoftKeyboard(getActivity());

        ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer())
                .networkAddNew(newSchoolRequest, networkAddNewCallbackListener);
    }

    /**
     * HTTP 202 means the new-school request was accepted. It then posts SUBMIT_SCHOOL_REQUEST,
     * marks a school as chosen and forwards id -1, since the school has no id yet. HTTP 200 means
     * the school already exists and only shows a message; any other status or a failure shows the
     * add error.
     */
    private Callback networkAddNewCallbackListener = new Callback() {
        @Override
        public void success(Object object, Response response) {

            final int successCode = 200;
            final int successCode2 = 202;

            if (response.getStatus() == successCode2) {

                if (!isAdded()) {
                    return;
                }

                postOnboardingEvent(OnboardingEvent.SUBMIT_SCHOOL_REQUEST);

                if (!isOnboarding) {
                    Toast.makeText(getActivity(), getString(R.string.school_added), Toast.LENGTH_LONG).show();
                    mSchoolsRecyclerView.setVisibility(View.GONE);
                }

                hasChosenSchool = true;

                if (!isOnboarding) {
                    mCallbacks.updateSchoolForBackNav();
                }

                // Id -1 tells the host that a new-school request was made instead of an existing
                // school being picked.
                mCallbacks.onSchoolSelected(-1, userType, typeEnum, chosenSchoolList);
            } else if (response.getStatus() == successCode) {

                if (!isAdded()) {
                    return;
                }

                Toast.makeText(getActivity(), getString(R.string.school_already_exists), Toast.LENGTH_LONG).show();
            } else if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);

            if (!isAdded()) {
                return;
            }

            Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onSchoolSelected(int networkId, UserTypeEnum usertype, NetworkSubTypeEnum typeEnum, ArrayList<Integer> schoolsChosenList);

        /**
         * Called after a successful enrolment or new-school request outside onboarding, and when
         * onboarding removes the chosen school.
         */
        void updateSchoolForBackNav();
    }

    /**
     * Click handler for the nearby list. Checking a row enrols that school only while none is
     * chosen, which keeps the selection to one row. Unchecking clears every flag, redraws the row
     * and deletes the enrolment on the server.
     */
    OnboardSchoolsRecycAdapter.OnItemClickListener onItemClickListener = new OnboardSchoolsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {

            CheckBox schoolCheckbox = (CheckBox) view.findViewById(R.id.item_checkbox);
            TextView schoolInfoTextVw = (TextView) view.findViewById(R.id.placeName2);
            if (schoolCheckbox.isChecked()) {
                Log.d(TAG, "Logging: OnboardSchoolsRecycAdapter isChecked " + pos);
                schoolCheckbox.setChecked(false);
                schoolInfo = "";
                hasChosenSchool = false;

                // The flags are cleared only when pos lies inside the list; otherwise they are
                // left as they are.
                if (chosenSchoolList != null && pos < chosenSchoolList.size()) {
                    for (int i = 0; i < chosenSchoolList.size(); i++) {
                        chosenSchoolList.set(i, -1);
                    }
                }

                schoolAdapter.notifyItemChanged(pos);
                deleteFromExistingNetwork(networkDistDispList.get(pos).getNetworkKey().getId());
            } else {
                // With a school already chosen, tapping another unchecked row does nothing until
                // the first one is unchecked.
                if (!hasChosenSchool) {
                    schoolCheckbox.setChecked(true);
                    hasChosenSchool = true;

                    if (schoolInfoTextVw != null) {
                        schoolInfo = schoolInfoTextVw.getText().toString();
                    } else {
                        schoolInfo = "";
                    }

                    if (chosenSchoolList != null && pos < chosenSchoolList.size()) {
                        chosenSchoolList.set(pos, 1);
                    }

                    Utils.hideSoftKeyboard(getActivity());

                    // The picked row's type, id and name are stored before the enrol call, so the
                    // success handler forwards them to the host.
                    typeEnum = networkDistDispList.get(pos).getSubType();
                    mNetworkId = networkDistDispList.get(pos).getNetworkKey().getId();
                    schoolName = networkDistDispList.get(pos).getName();
                    postUserToExistingNetworkRx(mNetworkId);
                }
            }
        }
    };

    /**
     * Click handler for search results. The footer row toggles the new-school form; any other row
     * checks and enrols that school, while unchecking a row only clears its checkbox.
     */
    OnboardSchoolsSearchRecycAdapter.OnItemClickListener onSearchedListItemClickListener = new OnboardSchoolsSearchRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {

            // Footer and result rows are told apart by the adapter's view type, not by position.
            int searchV2AdapterViewType = schoolAdapterV2.getItemViewType(pos);

            // 222 is the footer ("add school") view type
            if (searchV2AdapterViewType == OnboardSchoolsSearchRecycAdapter.TYPE_FOOTER) {
                footerExpandedLay = (LinearLayout) view.findViewById(R.id.expanded_lay);
                schoolNmEditText = (EditText) view.findViewById(R.id.school_name);

                // Removing the watcher before adding it keeps one registration even when the
                // footer is expanded many times.
                schoolNmEditText.removeTextChangedListener(mTextWatcher);
                schoolNmEditText.addTextChangedListener(mTextWatcher);

                schoolNmText = (TextView) view.findViewById(R.id.school_name_tv);
                mNextBtn = (Button) view.findViewById(R.id.next_btn);

                if (footerExpandedLay != null) {
                    // Expanding swaps the static name label for an editable field, seeds slot 0
                    // with the field's current text and turns the toggle label into cancel.
                    if (footerExpandedLay.getVisibility() == View.GONE) {
                        footerExpandedLay.setVisibility(View.VISIBLE);

                        // Changed the string to"Cancel"
                        footerStringParamList.set(1, getString(R.string.cancel));

                        schoolNmText.setVisibility(View.GONE);
                        schoolNmEditText.setVisibility(View.VISIBLE);

                        footerStringParamList.set(0, schoolNmEditText.getText().toString());

                        if (editTxtSearch.getText() != null) {
                            String text = editTxtSearch.getText().toString();
                            if (text != null) {
                                // The check is case-insensitive, so typing "Central HIGH" also
                                // selects US High School with country "US" and asks for a state.
                                if (text.toLowerCase().contains("high")) {
                                    // Assume High School is selected path
                                    footerStringParamList.set(2, schoolTypeArray.get(1).toString());
                                    mIsState = true;
                                    typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                                    stateAbbrev = null;
                                    countryAbbrev = "US";
                                }
                            }
                        }

                        // Scrolls one row past the footer so the expanded form is brought into
                        // view.
                        mSchoolsRecyclerView.smoothScrollToPosition(pos + 1);

                        postOnboardingEvent(OnboardingEvent.SCHOOL_NOT_FOUND);
                    } else {
                        // Changed the string back to "Add school"
                        footerStringParamList.set(1, getString(R.string.add_school));

                        schoolNmText.setVisibility(View.VISIBLE);
                        schoolNmEditText.setVisibility(View.GONE);
                        footerExpandedLay.setVisibility(View.GONE);
                    }

                    // The footer row is redrawn from footerStringParamList, and the keyboard is
                    // hidden after either toggle.
                    schoolAdapterV2.notifyItemChanged(pos);
                    Utils.hideSoftKeyboard(getActivity());
                }
            }
            else {
                // Result rows index searchedSchoolNodes by the same position.
                CheckBox schoolCheckbox = (CheckBox) view.findViewById(R.id.item_checkbox);
                schoolInfoTextVw = (TextView) view.findViewById(R.id.placeName2);
                // Unchecking here touches only the checkbox. hasChosenSchool and mNetworkId keep
                // their earlier values.
                if (schoolCheckbox.isChecked()) {
                    schoolCheckbox.setChecked(false);
                }
                else {
                    schoolCheckbox.setChecked(true);
                    hasChosenSchool = true;

                    if (schoolInfoTextVw != null) {
                        schoolInfo = schoolInfoTextVw.getText().toString();
                    } else {
                        schoolInfo = "";
                    }

                    Utils.hideSoftKeyboard(getActivity());

                    // Type, id and name of the tapped result are stored before enrolling, so the
                    // add callback forwards them.
                    typeEnum = searchedSchoolNodes.get(pos).getNetworkSubType();
                    mNetworkId = searchedSchoolNodes.get(pos).getKey().getId();
                    schoolName = searchedSchoolNodes.get(pos).getName();
                    postUserToExistingNetworkRx(mNetworkId);
                }
            }
        }

        @Override
        public void onNewSchoolNextBtn(View view, LinearLayout footerExpandedLay, int pos, CharSequence text, CharSequence count) {
            Utils.hideSoftKeyboard(getActivity());

            // A new school needs a name and at least a state or a country
            if (text != null && !StringUtils.isNullOrEmpty(text.toString())) {
                schoolName = text.toString();

                if (countryAbbrev != null || stateAbbrev != null) {
                    postNewNetworkRx(schoolName, NetworkTypeEnum.SCHOOL.name(),
                            typeEnum.name(), stateAbbrev, countryAbbrev);
                }
                else {
                    Toast.makeText(getActivity(), R.string.error_add_your_school, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.type_schools_name, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNewSchoolTypeTxtVw(TextView view, LinearLayout footerExpandedLay, int pos) {
            setupSchoolTypeDialog(pos);
        }

        @Override
        public void onNewSchoolLocTxtVw(TextView view, LinearLayout footerExpandedLay, int pos) {
            setupSchoolLocDialog(pos);
        }
    };

    /**
     * Click handler for the multi-school list. The first tap marks its flag as 1, stores that
     * network's type, id and name, and calls the host 300 ms later. alreadyChosen drops further
     * taps until the delayed call runs.
     */
    OnboardMultiSchoolsRecycAdapter.OnItemClickListener onMultiItemClickListener = new OnboardMultiSchoolsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int pos) {

            if (!alreadyChosen) {
                alreadyChosen = true;

                CheckBox schoolCheckbox = (CheckBox) view.findViewById(R.id.item_checkbox);
                TextView schoolInfoTextVw = (TextView) view.findViewById(R.id.placeName2);
                schoolCheckbox.setChecked(true);
                hasChosenSchool = true;

                if (schoolInfoTextVw != null) {
                    schoolInfo = schoolInfoTextVw.getText().toString();
                } else {
                    schoolInfo = "";
                }

                // The flag is set only when pos lies inside chosenSchoolList.
                if (chosenSchoolList != null && pos < chosenSchoolList.size()) {
                    chosenSchoolList.set(pos, 1);
                }

                Utils.hideSoftKeyboard(getActivity());

                typeEnum = SchoolNetworkNodeList.get(pos).getNetworkSubType();
                mNetworkId = SchoolNetworkNodeList.get(pos).getKey().getId();
                schoolName = SchoolNetworkNodeList.get(pos).getName();

                // The guard is cleared just before the host is called, so this list accepts taps
                // again if the user comes back to it.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Go to next page which is class
                        alreadyChosen = false;
                        mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
                    }
                }, 300);
            }
        }
    };
}
