/*
 * Lets the user pick one interest and turns that pick into a new folder on the server. While the
 * search field is empty, a popular list is fetched and sorted by document count. Text longer than
 * two characters fetches search results instead, and a typed name can be entered on a separate
 * add-new layout. onTextChanged picks which load runs, and each load refills the one shared
 * adapter with a header row first, then makes the rows fly in through animListIn. A row click or
 * an added name sets mInterestsChoiceName, then animateToFinish and animateToFinish2 reveal the
 * finish button, whose AddFolderTask sends that name and reports the outcome to the host activity
 * through Callbacks. Every animation has one branch for API 11 and above (getY/setY) and one for
 * older versions (getTop and nineoldandroids animators).
 */
package com.calnorel.ui.onboarding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.exception.SbException;
import com.calnorel.models.InterestSearchResultV2;
import com.calnorel.openapi.AddFolder;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.ArrayAdapter;
import android.view.LayoutInflater;
import android.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.LinearLayout;
import android.widget.ListView;
import org.holoeverywhere.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements TextWatcher itself so that edits in the search field reach onTextChanged; the watcher
 * is attached in onResume, once the views it touches exist.
 */
public class OnboardInterestsFragment extends AbstractSbListFragment implements TextWatcher {

    /**
     * Bundle key for the onboarding flag; onCreate reads it with a default of false, so a fragment
     * built without newInstance behaves as not onboarding.
     */
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";

    private static final String TAG = OnboardInterestsFragment.class.getSimpleName();

    private ListView                mInterestsListView;
    private InterestsPopularAdapter mInterestsPopularAdapter;
    private ImageButton             mCancelInterestChoiceBtn;
    private Typeface                mThinItalic;
    private Typeface                mTypeFaceDefault;
    /**
     * Gates postOnboardingEvent and switches the all-set heading to the onboarding text in
     * onViewCreated.
     */
    private boolean mIsOnboarding;
    /**
     * Parent folder id, wrapped in a FolderKey when AddFolderTask creates the chosen interest's
     * folder.
     */
    private int parentId;

    // VIEWS
    private View                 view;
    private EditText            mInterestEdTxt, editTextView;
    private TextView            mInterestChoiceTv, mAddNewInterestTitleTv, all_set_text2;
    private RelativeLayout      mInterestChoiceLay, mProgressLay, mListLay, mAllSetLay, mAllAddNewInterestLay, mButtonFinishLay;
    private LinearLayout        mEnterInterestLay, mWhatInterestsLay;
    private Button              mCancelAddClassbtn, mSkipAddClassbtn, mAddNewInterestBtn;
    private ViewFlipper         searchFlipper;
    private View                mQaSeparator;

    // ANIMATION
    private View        listitemview, itemView;
    /**
     * Animators shared across methods: each method overwrites whichever of these it uses, so a
     * field holds only the last animator put in it, and cancelChoicesReset cancels exactly those.
     */
    private ObjectAnimator anim, anim1, anim2, anim3, anim4, anim5, anim6;
    private int           itemPosition;

    // SCREEN PARAMS
    private float mScreenHeight, mTitleTvHeight, listheight, itemH;

    // DATA
    private String mInterestsChoiceName = "", mQueryStr = "", mAddPlusQueryStr = "";
    /**
     * Read once per instance; mIsNonGingerbrd splits every animation path at API 11, where View
     * gained getY, setY and setAlpha.
     */
    private final int currentapiVersion = Build.VERSION.SDK_INT;
    private final boolean mIsNonGingerbrd = currentapiVersion >= 11;

    // ANIMATION
    private float multH = 200;
    private List<InterestSearchResultV2> noRepos = new ArrayList<InterestSearchResultV2>();
    /**
     * Resting y of each visible row below the header, recorded by animListIn; entry i-1 belongs to
     * list child i.
     */
    private ArrayList<Float> animListTargetYs = new ArrayList<Float>();

    /**
     * Create new instance with args
     *
     * @param isOnboarding whether the fragment is shown during onboarding
     * @return the new fragment
     */
    public static OnboardInterestsFragment newInstance(boolean isOnboarding) {
        OnboardInterestsFragment frag = new OnboardInterestsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Interface for callbacks that an Activity holding this Fragment must
     * implement.
     */
    public interface Callbacks {
        /**
         * Callback for when an interest has been added
         */
        void addSelectedInterest(FolderContentNode folder);

        /**
         * Called to restart interest selection: from both cancel buttons, and after a skip or a
         * finished add when an action bar is present.
         */
        void startOverInterest();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void addSelectedInterest(FolderContentNode folder) {
        }

        @Override
        public void startOverInterest() {
        }
    };

    /**
     * Starts as the no-op implementation, so callbacks fired before onAttach or after onDetach
     * reach nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails fast on attach, so every later mCallbacks call can rely on the cast made
            // below.
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields, the adapter and the cached row positions across a
        // configuration change, and onCreate is not run again for it.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
        }

        // The adapter constructor calls getActivity(), which is already set in onCreate because
        // onAttach runs first.
        mInterestsPopularAdapter = new InterestsPopularAdapter();
        setListAdapter(mInterestsPopularAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setRetainInstance(true);

        Bundle args = new Bundle();

        // The popular list loads here because it needs mProgressLay, mListLay and the list view,
        // all of which are bound in onCreateView and onViewCreated before this callback.
        loadV2PopularList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept in a field because setUpAddNewInterestLayouts and the adapter look
        // up children from it later.
        view = inflater.inflate(R.layout.fragment_onboard_interests_one, container, false);

        if (activityHelper != null && getActionBar() != null) {
            activityHelper.setActionBarToStandardMode(getActionBar(), R.string.add_interest);
        }

        mAllAddNewInterestLay = (RelativeLayout) view.findViewById(R.id.full_add_interest_lay);
        mEnterInterestLay = (LinearLayout) view.findViewById(R.id.add_interest_lay);
        mWhatInterestsLay = (LinearLayout) view.findViewById(R.id.what_interest_lay);
        mProgressLay = (RelativeLayout) view.findViewById(R.id.progressContainer1);
        mListLay = (RelativeLayout) view.findViewById(R.id.listContainer1);
        mInterestChoiceLay = (RelativeLayout) view.findViewById(R.id.interest_choice_lay);
        mAllSetLay = (RelativeLayout) view.findViewById(R.id.all_set_lay);
        // The all-set, progress, list and choice layouts start hidden; the loads and the finish
        // animations reveal them.
        mAllSetLay.setVisibility(View.INVISIBLE);

        mInterestChoiceTv = (TextView) view.findViewById(R.id.list_choice_text1);
        FontUtils.setTypeface(view, R.id.list_choice_text1, R.string.font_light);

        mAddNewInterestTitleTv = (TextView) view.findViewById(R.id.interest_tv);

        mProgressLay.setVisibility(View.GONE);
        mListLay.setVisibility(View.GONE);
        mInterestChoiceLay.setVisibility(View.GONE);

        FontUtils.setTypeface(view, R.id.what_interest, R.string.font_light);
        FontUtils.setTypeface(view, R.id.sugg_loading_text, R.string.font_thinitalic);

        // Captured after the FontUtils call above, so the "default" face is whatever that call
        // left on the choice text; the adapter uses it for ordinary rows.
        mTypeFaceDefault = mInterestChoiceTv.getTypeface();
        // The thin italic face styles the header row at position 0 of the list.
        mThinItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-ThinItalic.ttf");

        mButtonFinishLay = (RelativeLayout) view.findViewById(R.id.btn_finish_layout);

        Button mFishishBtn = (Button) view.findViewById(R.id.btn_finish);
        mFishishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finish button records the onboarding step, creates the folder in the
                // background, and sets a preference flag.
                postOnboardingEvent(OnboardingEvent.ADD_INTEREST);
                new AddFolderTask().execute();

                // The flag is written only when it is not already true, so repeated finishes
                // commit it once.
                if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("HAS_CLASINTERESTFLDR", false)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.putBoolean("HAS_CLASINTERESTFLDR", true);
                    editor.commit();
                }
            }
        });

        if (activityHelper != null && getActionBar() != null) {
            // With an action bar present the button reads as adding this interest rather than
            // finishing onboarding.
            mFishishBtn.setText(getString(R.string.add_this_interest));
        }

        mCancelInterestChoiceBtn = (ImageButton) view.findViewById(R.id.cancelbtnInterest);
        mCancelInterestChoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the search and animations before the host restarts selection, so no
                // animator keeps moving views of the abandoned choice.
                cancelChoicesReset();
                mCallbacks.startOverInterest();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(
                metrics);
        // Full display height in pixels, used as the distance that pushes rows or the list fully
        // off screen.
        mScreenHeight = metrics.heightPixels;

        editTextView = (EditText) view.findViewById(R.id.interests_search_edttxt);
        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Done only hide the keyboard and consume the action; the requests
                // themselves come from the text watcher as the user types.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    InputMethodManager imm
                            = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        mQaSeparator = view.findViewById(R.id.qa_separator);

        searchFlipper = (ViewFlipper) view.findViewById(R.id.search_flipper);

        if (mIsOnboarding) {
            TextView all_set_text = (TextView) view.findViewById(R.id.all_set_text);
            all_set_text.setText(getString(R.string.signin_school_finish));
        }

        FontUtils.setTypeface(view, R.id.all_set_text, R.string.font_light);

        all_set_text2 = (TextView) view.findViewById(R.id.all_set_text2);
        FontUtils.setTypeface(view, R.id.all_set_text2, R.string.font_light);

        // Available only now, after the view hierarchy exists; the loads and animations use this
        // reference.
        mInterestsListView = getListView();
    }

    /**
     * Clearing the text fires onTextChanged when the watcher is registered, which with empty text
     * reloads the popular list; each animator field is null until its first use, hence the checks.
     */
    private void cancelChoicesReset() {
        editTextView.setText("");
        mQueryStr = "";
        mAddPlusQueryStr = "";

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

        closeKeyboard();
    }

    private void postOnboardingEvent(OnboardingEvent event) {
        if (mIsOnboarding) {
            // Sends the event with the stored token only in onboarding mode; elsewhere adding an
            // interest posts nothing.
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
        }
    }

    private void loadV2PopularList() {
        // Clearing before the request removes stale rows while the spinner shows.
        mInterestsPopularAdapter.clear();

        mProgressLay.setVisibility(View.VISIBLE);

        ApiV2RestClient.getApiV2Client().getInterestsPop(new Callback<ArrayList<InterestSearchResult>>() {
            @Override
            public void success(ArrayList result, Response response) {
                // A reply for a screen left, or one that a search typed since replaces, is dropped.
                if (getActivity() == null || editTextView.length() > 2) {
                    return;
                }
                // An empty or missing result shows a toast and hides the spinner instead of
                // building the list.
                if (result != null && result.size() > 0) {
                    mInterestsPopularAdapter.clear();

                    mProgressLay.setVisibility(View.INVISIBLE);

                    int docCount = 0;
                    int usersCount = 0;
                    // Header row made with zero counts: the adapter styles position 0 in italics,
                    // hides its counts, and onListItemClick ignores it by matching this string.
                    InterestSearchResult headerListItem = new InterestSearchResult(getString(R.string.may_we), docCount, usersCount);
                    mInterestsPopularAdapter.add(headerListItem);

                    List<InterestSearchResult> thesePopInterests = result;
                    Collections.sort(thesePopInterests, new Comparator<InterestSearchResult>() {
                        @Override
                        public int compare(InterestSearchResult p1, InterestSearchResult p2) {
                            // Subtraction gives descending order: p1 with 50 documents and p2 with
                            // 10 gives 10 - 50 = -40, so p1 is placed first.
                            return p2.getNumDocuments() - p1.getNumDocuments(); // Descending
                        }
                    });

                    for (InterestSearchResult group : thesePopInterests) {
                        mInterestsPopularAdapter.add(group);
                    }

                    mInterestsListView.clearAnimation();
                    mInterestsListView.invalidate();
                    // Re-setting the adapter after clearing the animation makes the list rebuild
                    // its children from the refreshed data.
                    mInterestsListView.setAdapter(mInterestsPopularAdapter);
                    mInterestsPopularAdapter.notifyDataSetChanged();

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);

                    mInterestsListView.setDividerHeight(0);
                    mListLay.setVisibility(View.VISIBLE);

                    // The list stays invisible until the posted runnable runs after the next
                    // layout pass, when its children exist and have positions for animListIn to
                    // measure.
                    mInterestsListView.setVisibility(View.INVISIBLE);
                    mInterestsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            closeKeyboard();
                            animListIn();
                        }
                    });

                } else {
                    Toast.makeText(getActivity(), R.string.error_suggested_interests, Toast.LENGTH_SHORT).show();
                    mProgressLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_suggested_interests, Toast.LENGTH_SHORT).show();
                }
                // The spinner is hidden even when the activity has gone, since the view fields are
                // still held.
                mProgressLay.setVisibility(View.GONE);
            }
        });
    }

    private void loadV2SearchInterestsList(String query) {

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("text", query);
        // Asks for the first page of at most 200 matches.
        bodyMap.put("limit", 200);
        bodyMap.put("offset", 0);
        mInterestsPopularAdapter.clear();
        mProgressLay.setVisibility(View.VISIBLE);

        ApiV2RestClient.getApiV2Client().getInterestsSearch(bodyMap, new Callback<ArrayList<InterestSearchResult>>() {
            @Override
            public void success(ArrayList result, Response response) {
                // A reply for a screen left, or for text changed since, is dropped.
                if (getActivity() == null || !query.equals(editTextView.getText().toString())) {
                    return;
                }
                if (result != null && result.size() > 0) {
                    mInterestsPopularAdapter.clear();

                    mProgressLay.setVisibility(View.INVISIBLE);

                    int docCount = 0;
                    int usersCount = 0;
                    InterestSearchResult headerListItem = new InterestSearchResult(getString(R.string.search_results), docCount, usersCount);
                    mInterestsPopularAdapter.add(headerListItem);

                    List<InterestSearchResult> theseInterests = result;
                    for (InterestSearchResult group : theseInterests) {
                        mInterestsPopularAdapter.add(group);
                    }

                    // Trailing add row: it carries the "add" label with the typed text when a
                    // query exists; the -1 user count leaves its learners text blank, and
                    // onListItemClick swaps its label for the raw query.
                    InterestSearchResult item = new InterestSearchResult();
                    if (!StringUtils.isNullOrEmpty(mQueryStr)) {
                        item.setFolderName(mAddPlusQueryStr);
                        item.setNumUsers(-1);
                    } else {
                        item.setFolderName(getString(R.string.add_your_interest_plus));
                        item.setNumUsers(-1);
                    }
                    mInterestsPopularAdapter.add(item);
                    mInterestsPopularAdapter.notifyDataSetChanged();

                    mListLay.setVisibility(View.VISIBLE);
                    mInterestsListView.setVisibility(View.INVISIBLE);
                    mInterestsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            animListIn();
                        }
                    });
                } else {
                    // With no matches the list still gets the header and the add row, so the typed
                    // text can be added as a new interest.
                    mInterestsPopularAdapter.clear();
                    mProgressLay.setVisibility(View.INVISIBLE);
                    int docCount = 0;
                    int usersCount = 0;
                    InterestSearchResult headerListItem = new InterestSearchResult(getString(R.string.search_results), docCount, usersCount);
                    mInterestsPopularAdapter.add(headerListItem);

                    InterestSearchResult item = new InterestSearchResult();
                    if (!StringUtils.isNullOrEmpty(mQueryStr)) {
                        item.setFolderName(mAddPlusQueryStr);
                        item.setNumUsers(-1);
                    } else {
                        item.setFolderName(getString(R.string.add_your_interest_plus));
                        item.setNumUsers(-1);
                    }
                    mInterestsPopularAdapter.add(item);
                    mInterestsPopularAdapter.notifyDataSetChanged();
                    mListLay.setVisibility(View.VISIBLE);
                    mInterestsListView.setVisibility(View.INVISIBLE);

                    mInterestsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            animListIn();
                        }
                    });
                    // Unlike the success branch, which leaves it invisible, the no-result path
                    // removes the spinner from layout entirely.
                    mProgressLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                }
                mProgressLay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the rows slide up from below the screen into their resting places, fades the header
     * in, and blocks taps until the slide ends.
     */
    @SuppressLint("NewApi")
    private void animListIn() {
        // Positions are re-measured only when fewer are cached than there are rows below the
        // header; otherwise the cached ones are reused, so a list with the same or fewer visible
        // rows lands rows at the earlier targets.
        if (animListTargetYs.size() < (mInterestsListView.getChildCount() - 1)) {
            animListTargetYs = new ArrayList<Float>();
            if (mIsNonGingerbrd) {
                // Child index i is the i-th visible row, wherever the list is scrolled.
                for (int i = 1; i <= (mInterestsListView.getChildCount() - 1); i++) {
                    listitemview = mInterestsListView.getChildAt(i);
                    animListTargetYs.add(listitemview.getY());
                }
            } else {
                // Before API 11 there is no getY, so the layout top is recorded instead.
                for (int i = 1; i <= (mInterestsListView.getChildCount() - 1); i++) {
                    listitemview = mInterestsListView.getChildAt(i);
                    animListTargetYs.add(Float.valueOf(listitemview.getTop()));
                }
            }
        }

        // Disabled so a row cannot be tapped mid-flight; the listener added below re-enables it.
        mInterestsListView.setEnabled(false);

        if (mIsNonGingerbrd) {
            for (int i = (mInterestsListView.getChildCount() - 1); i > 0; i--) {
                listitemview = mInterestsListView.getChildAt(i);
                // Worked case on a 1920 px screen: child 3 resting at y 300 starts at 300 + 1920 +
                // 600 = 2820 and ends at 300 after 800 ms.
                anim = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getY() + (mScreenHeight + (multH * i)), (animListTargetYs.get(i - 1)));
                anim.setDuration(800);
                anim.start();
            }
        } else {
            for (int i = (mInterestsListView.getChildCount() - 1); i > 0; i--) {
                listitemview = mInterestsListView.getChildAt(i);

                anim = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getTop() + (mScreenHeight + (multH * i)), (animListTargetYs.get(i - 1)));
                anim.setDuration(800);
                anim.start();
            }
        }

        // The descending loop leaves anim on child 1, the last started; every row runs 800 ms from
        // the same moment, so this end marks the whole slide.
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mInterestsListView.setEnabled(true);
            }
        });

        if (mInterestsListView.getChildCount() > 0) {
            listitemview = mInterestsListView.getChildAt(0);
            // Child 0 is the header row, which fades in over the same 800 ms instead of sliding.
            anim6 = ObjectAnimator.ofFloat(listitemview, "alpha", 0.0f, 1.0f);
            anim6.setDuration(800);

            // Finally starts the animation
            anim6.start();
        }

        // Made visible only after each row's animator has begun from its off-screen start, so the
        // rows appear already below the screen.
        mInterestsListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adjust's session tracking is paired with Adjust.onPause in onPause.
        Adjust.onResume(getActivity());

        if (activityHelper != null && getActionBar() != null) {
        }

        // Clearing runs before the watcher is attached below.
        editTextView.setText("");
        // Avoid registering the watcher again on every resume
        editTextView.removeTextChangedListener(this);
        // Attached here rather than in onViewCreated, so each resume re-binds the watcher after
        // the views exist.
        editTextView.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    @SuppressLint("NewApi")
    public void onListItemClick(final ListView l, final View v, int position, long id) {

        // When the adapter holds rows, the tapped row's label decides the action: header rows do
        // nothing, the generic add row opens the add-new layout, and any other row becomes the
        // choice.
        if (mInterestsPopularAdapter.getGroupCount() > 0) {
            int listitemH = v.getHeight();
            mInterestsChoiceName = mInterestsPopularAdapter.getItem(position).getFolderName();

            String possHeaderStr = mInterestsPopularAdapter.getItem(position).getFolderName();
            // Headers are recognised by text, so a real interest whose name equals either header
            // string would be ignored as well.
            if (possHeaderStr.equals(getString(R.string.may_we)) ||
                    possHeaderStr.equals(getString(R.string.search_results))) {
                //do nothing
                //is header... . or empty search
            } else if (possHeaderStr.equals(getString(R.string.add_your_interest_plus))) {
                setUpAddNewInterestLayouts();
            } else {
                if (mIsNonGingerbrd) {
                    listheight = mListLay.getY(); /* listy offset in parent window */
                    mInterestChoiceLay.setVisibility(View.VISIBLE);
                    // The choice bar is moved onto the tapped row, one third of a row higher: a
                    // row at y 400 and 90 px tall puts it at 400 - 30 = 370.
                    mInterestChoiceLay.setY(v.getY() - (listitemH / 3));
                } else {
                    // Older versions place the bar through a 2 ms animator, at top + (height + 3)
                    // * 3: top 200 and height 90 give 200 + 279 = 479.
                    anim3 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", ((v.getTop()) + (listitemH + 3) * 3));
                    anim3.setDuration(2);
                    anim3.start();
                }

                if (mInterestsPopularAdapter.getItem(position).getFolderName().equals(mAddPlusQueryStr)) {
                    // The trailing add row's label has the "add" prefix, so the choice is replaced
                    // by the raw query that will become the folder name.
                    mInterestsChoiceName = mQueryStr;
                }

                mInterestChoiceTv.setText(mInterestsChoiceName);
                animateToFinish();
            }
        } else if (position < mInterestsPopularAdapter.getGroupCount()) {
            // This branch starts the finish animation and then runs its own choreography on the
            // choice bar.
            animateToFinish();

            itemView = v;
            itemPosition = position;

            TextView textView = (TextView) v.findViewById(R.id.text1);
            mInterestChoiceTv.setText(textView.getText());

            itemH = v.getHeight();

            if (mIsNonGingerbrd) {
                mInterestChoiceLay.setY(v.getY() + listheight);
            } else {
                listheight = mListLay.getTop(); /* listy offset in parent windows */
                anim1 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", mInterestChoiceLay.getTop(), (v.getTop() + listheight) + itemH);
                anim1.setDuration(1);
                anim1.start();
            }

            mInterestChoiceLay.setVisibility(View.VISIBLE);

            // Press effect: scale to 96% over 20 ms, then back to full size over 40 ms.
            ObjectAnimator anim1a = ObjectAnimator.ofFloat(mInterestChoiceLay, "scaleX", 0.96f);
            ObjectAnimator anim1b = ObjectAnimator.ofFloat(mInterestChoiceLay, "scaleY", 0.96f);
            anim1a.setDuration(20);
            anim1b.setDuration(20);

            ObjectAnimator anim2a = ObjectAnimator.ofFloat(mInterestChoiceLay, "scaleX", 1);
            ObjectAnimator anim2b = ObjectAnimator.ofFloat(mInterestChoiceLay, "scaleY", 1);
            anim2a.setDuration(40);
            anim2b.setDuration(40);

            if (mIsNonGingerbrd) {
                listheight = mListLay.getY(); /* listy offset in parent window */
                // Slides the bar from the tapped row's position in the parent (row y plus list
                // offset) up to y 60 over 1100 ms, slowing as it arrives.
                anim3 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", v.getY() + listheight, 60);
            } else {
                listheight = mListLay.getTop(); /* listy offset in parent window */
                anim3 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", (v.getTop() + listheight) + itemH, 60);
            }
            anim3.setDuration(1100);
            anim3.setInterpolator(new DecelerateInterpolator());

            anim4 = ObjectAnimator.ofFloat(mInterestChoiceLay, "alpha", 1.0f, 0.0f);
            anim4.setDuration(200);

            anim2a.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    // The rows start falling away as soon as the press effect ends, at the same
                    // moment the bar begins rising.
                    animListDown(mInterestsListView, itemView, itemPosition);
                }
            });

            anim4.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    Log.w(TAG, "Logging: onAnimationEnd");

                    // After fading out, the bar is recoloured white with light blue text and faded
                    // back in over 200 ms by anim5.
                    mInterestChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                    mInterestChoiceTv.setTextColor(getResources().getColor(R.color.bluelight));

                    anim5 = ObjectAnimator.ofFloat(mInterestChoiceLay, "alpha", 0.0f, 1.0f);
                    anim5.setDuration(200);
                    anim5.start();
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            // Order of play: both shrinks together, then both restores together, then the rise,
            // then the fade-out.
            animatorSet.play(anim1a).with(anim1b).before(anim2a);
            animatorSet.play(anim2a).with(anim2b);
            animatorSet.play(anim3).after(anim2a);
            animatorSet.play(anim4).after(anim3);
            animatorSet.start();
        }
    }

    /**
     * Set up layout for adding a class interest and reveal animation
     */
    private void setUpAddNewInterestLayouts() {
        if (activityHelper != null && getActionBar() != null) {
        }
        // Hides the all-set, choice, finish, search and list views so only the add-new layout
        // shows; the two repeated lines hide views already hidden.
        mAllSetLay.setVisibility(View.INVISIBLE);
        mInterestChoiceLay.setVisibility(View.GONE);
        mButtonFinishLay.setVisibility(View.GONE);

        mInterestChoiceLay.setVisibility(View.GONE);
        mButtonFinishLay.setVisibility(View.GONE);
        editTextView.setVisibility(View.GONE);
        mQaSeparator.setVisibility(View.GONE);
        searchFlipper.setVisibility(View.GONE);

        mInterestsListView.setVisibility(View.GONE);

        if (!mIsNonGingerbrd) {
        }

        mAllAddNewInterestLay.setVisibility(View.VISIBLE);
        // Fades the add-new layout in over 500 ms.
        anim1 = ObjectAnimator.ofFloat(mAllAddNewInterestLay, "alpha", 0.0f, 1.0f);
        anim1.setDuration(500);
        anim1.start();

        // Listeners are bound on each call; setOnClickListener replaces the previous one, so
        // reopening the layout leaves one listener per button.
        mCancelAddClassbtn = (Button) view.findViewById(R.id.cancelAddClassbtn);
        mCancelAddClassbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "Logging:mCancelAddClassbtn mCancelAddClassbtn");
                closeKeyboard();
                mCallbacks.startOverInterest();
            }
        });

        mSkipAddClassbtn = (Button) view.findViewById(R.id.skipbtn);
        mSkipAddClassbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "Logging:mSkipAddClassbtn mSkipAddClassbtn");
                closeKeyboard();

                AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
                String message = getString(R.string.skipdialog2);
                confirmAlert.setMessage(message);

                confirmAlert.setPositiveButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w(TAG, "Logging: setPositiveButton");

                        mInterestsChoiceName = "";
                        // A confirmed skip clears the choice and hands the host null, the same
                        // value it receives when AddFolderTask fails.
                        mCallbacks.addSelectedInterest(null);
                        if (activityHelper != null && getActionBar() != null) {
                            // The restart happens only where an action bar is present, the same
                            // condition used after a finished add.
                            mCallbacks.startOverInterest();
                        }
                        dialog.dismiss();
                    }
                });

                confirmAlert.setCancelable(true);
                confirmAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmAlert.create().show();
            }
        });

        FontUtils.setTypeface(view, R.id.cancelAddClassbtn, R.string.font_light);
        FontUtils.setTypeface(view, R.id.class_header_title_tv, R.string.font_light);
        FontUtils.setTypeface(view, R.id.skipbtn, R.string.font_light);

        mInterestEdTxt = (EditText) view.findViewById(R.id.interest_ed);
        mInterestEdTxt.setText("");
        mAddNewInterestBtn = (Button) view.findViewById(R.id.button_add_interest);
        mAddNewInterestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows an error toast instead of moving on; the keyboard is closed
                // before the animation starts.
                if (!StringUtils.isNullOrEmpty(mInterestEdTxt.getText().toString())) {
                    closeKeyboard();
                    String thistxt3 = mInterestEdTxt.getText().toString();
                    animateAddClassFinish(thistxt3);
                } else {
                    Toast.makeText(getActivity(), R.string.error_add_interest_text, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void closeKeyboard() {
        // Uses the search field's window token, which belongs to the fragment's whole window, so
        // the add-interest field's keyboard is hidden as well.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
    }

    @SuppressLint("NewApi")
    private void animateAddClassFinish(String thisInterest) {
        // The typed name becomes the choice that AddFolderTask sends.
        mInterestsChoiceName = thisInterest;
        mTitleTvHeight = mAddNewInterestTitleTv.getHeight();

        if (mIsNonGingerbrd) {
            // The choice bar is placed over the entry field: layout y 400 plus title height 60
            // plus field y 120 gives y 580.
            mInterestChoiceLay.setY((mEnterInterestLay.getY() + (mTitleTvHeight) + mInterestEdTxt.getY()));
        } else {
            // Older versions have no setY, so a 1 ms animator moves the bar to the same computed
            // spot using layout tops.
            anim = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", mEnterInterestLay.getTop(), ((mEnterInterestLay.getTop() + (mTitleTvHeight) + mInterestEdTxt.getTop())));
            anim.setDuration(1);
            anim.start();
        }

        if (mIsNonGingerbrd) {
            mAllAddNewInterestLay.setVisibility(View.GONE);
        } else {
            anim1 = ObjectAnimator.ofFloat(mInterestsListView, "alpha", 1.0f, 0.0f);
            anim1.setDuration(10);
            anim1.start();
            // Without setVisibility here, older versions hide the list and the add-new layout by
            // fading them out over 10 ms.
            anim3 = ObjectAnimator.ofFloat(mAllAddNewInterestLay, "alpha", 1.0f, 0.0f);
            anim3.setDuration(10);
            anim3.start();
        }
        mInterestChoiceTv.setText(mInterestsChoiceName);
        // Set directly because this path skips the recolouring that a list click gets at the end
        // of its fade-out.
        mInterestChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
        mInterestChoiceTv.setTextColor(getResources().getColor(R.color.bluelight));
        animateToFinish();
    }

    /**
     * Sends the visible rows downwards off screen, each by the screen height plus 200 px times its
     * adapter position.
     */
    @SuppressLint("NewApi")
    private void animListDown(final ListView l, View v, int position) {
        Log.w(TAG, "Logging:animSchoolChoice ");
        int startingRow = l.getFirstVisiblePosition();

        if (mIsNonGingerbrd) {
            // Walks adapter positions from last visible down, keeping those on screen: with first
            // 2 and last 7, position 7 is child 5 and moves down 1920 + 1400 = 3320 px on a 1920
            // px screen.
            for (int i = l.getLastVisiblePosition(); i >= 0; i--) {
                if ((i - l.getFirstVisiblePosition()) >= 0) {
                    listitemview = l.getChildAt(i - l.getFirstVisiblePosition());
                    anim = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getY(), listitemview.getY() + (mScreenHeight + (multH * i)));
                    anim.setDuration(800);
                    anim.start();
                }
            }
        } else {
            for (int i = l.getLastVisiblePosition(); i >= 0; i--) {
                Log.w(TAG, "Logging:position " + i);
                if ((i - l.getFirstVisiblePosition()) >= 0) {
                    listitemview = l.getChildAt(i - l.getFirstVisiblePosition());
                    Log.w(TAG, "Logging:listitemview.getTop() " + listitemview.getTop());
                    Log.w(TAG, "Logging:height + (multH*i) " + (mScreenHeight + (multH * i)));
                    anim = ObjectAnimator.ofFloat(listitemview, "y", listitemview.getTop(), listitemview.getTop() + (mScreenHeight + (multH * i)));
                    anim.setDuration(800);
                    anim.start();
                }
            }
        }
    }

    /**
     * Clears the search screen and sends the list down, then moves the choice bar onto the all-set
     * layout and hands over to animateToFinish2.
     */
    @SuppressLint("NewApi")
    private void animateToFinish() {

        closeKeyboard();

        if (mIsNonGingerbrd) {
            // Above API 11 the prompt is removed from layout; older versions fade it out over 10
            // ms instead.
            mWhatInterestsLay.setVisibility(View.GONE);
        } else {
            Log.w(TAG, "Logging: ginger animateToFinish");
            anim1 = ObjectAnimator.ofFloat(mWhatInterestsLay, "alpha", 1.0f, 0.0f);
            anim1.setDuration(10);
            anim1.start();
        }
        editTextView.setVisibility(View.GONE);
        mQaSeparator.setVisibility(View.GONE);
        searchFlipper.setVisibility(View.GONE);

        anim2 = ObjectAnimator.ofFloat(mInterestsListView, "alpha", 1.0f, 0.0f);
        anim2.setDuration(800);
        anim2.start();

        if (mIsNonGingerbrd) {
            // Drops the list from its current y to the bottom of the screen over 800 ms while
            // anim2 fades it out.
            anim6 = ObjectAnimator.ofFloat(mInterestsListView, "y", mInterestsListView.getY(), mScreenHeight);
            anim6.setDuration(800);
            anim6.start();
        } else {
            anim6 = ObjectAnimator.ofFloat(mInterestsListView, "y", mInterestsListView.getTop(), mScreenHeight);
            anim6.setDuration(800);
            anim6.start();
        }

        // The choice bar fades in over 100 ms, and its colours are set once that fade ends.
        anim5 = ObjectAnimator.ofFloat(mInterestChoiceLay, "alpha", 0.0f, 1.0f);
        anim5.setDuration(100);
        anim5.start();
        anim5.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                mInterestChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                mInterestChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));
            }
        });

        //Bring up finishing page
        if (mIsNonGingerbrd) {
            // The all-set layout is made transparent before it turns visible, so it does not flash
            // in before its fade.
            mAllSetLay.setAlpha(0.0f);
        } else {
            // A zero-to-zero alpha animator is how older versions set alpha 0, lacking setAlpha.
            anim5 = ObjectAnimator.ofFloat(mAllSetLay, "alpha", 0.0f, 0.0f);
            anim5.setDuration(1);
            anim5.start();
        }
        mAllSetLay.setVisibility(View.VISIBLE);

        // Runs once the list drop ends. anim6 is the list drop here because no other assignment to
        // it comes in between.
        anim6.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                float allsetY = getResources().getDimension(R.dimen.onboard_welcome_top);
                // The bar lands at the welcome top plus the all-set height less its bottom
                // padding: top 100, height 600 and padding 150 give y 550.
                float allsetHeight = mAllSetLay.getHeight() - getResources().getDimension(R.dimen.onboard_allset_bot_pad);

                if (mIsNonGingerbrd) {
                    anim4 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", (allsetY + allsetHeight));
                    anim4.setDuration(300);
                    anim4.start();
                } else {
                    mTitleTvHeight = mAddNewInterestTitleTv.getHeight();
                    anim4 = ObjectAnimator.ofFloat(mInterestChoiceLay, "y", (allsetY + allsetHeight));
                    anim4.setDuration(300);
                    anim4.start();
                }
                // The all-set fade starts only after the list has left, so the two screens never
                // overlap.
                animateToFinish2();
            }
        });

        mInterestChoiceLay.setVisibility(View.VISIBLE);
    }

    /**
     * Fades in the all-set layout, then its second line and the finish button, and finally removes
     * the list.
     */
    @SuppressLint("NewApi")
    private void animateToFinish2() {

        if (mIsNonGingerbrd) {
            mAllSetLay.setAlpha(0.0f);
        }
        mAllSetLay.setVisibility(View.VISIBLE);

        anim1 = ObjectAnimator.ofFloat(mAllSetLay, "alpha", 0.0f, 1.0f);
        anim1.setDuration(500);
        anim1.start();
        // The listener is added after start but still gets the end of this 500 ms fade.
        anim1.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                //All Set! Screen
                closeKeyboard();
                mAllSetLay.setBackgroundColor(getResources().getColor(R.color.white));
                all_set_text2.setVisibility(View.VISIBLE);
                anim3 = ObjectAnimator.ofFloat(all_set_text2, "alpha", 0.0f, 1.0f);

                anim3.setDuration(500);
                anim3.start();

                mButtonFinishLay.setVisibility(View.VISIBLE);
                anim6 = ObjectAnimator.ofFloat(mButtonFinishLay, "alpha", 0.0f, 1.0f);
                // The finish button fades in over 2000 ms, well after the 500 ms text fade, so the
                // message is read first.
                anim6.setDuration(2000);
                anim6.start();

                mInterestsListView.setVisibility(View.GONE);
                if (!mIsNonGingerbrd) {
                    // Older versions also detach the adapter and disable the list, so it keeps no
                    // rows and takes no taps once gone.
                    mInterestsListView.setAdapter(null);
                    mInterestsListView.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Null and empty text both count as no query and bring back the popular list.
        boolean validQueryAvailable = false;
        if (!StringUtils.isNullOrEmpty(s)) {
            validQueryAvailable = true;
        }

        // The spinner shows on every edit, including texts of one or two characters, for which no
        // request is sent.
        mProgressLay.setVisibility(View.VISIBLE);
        if (validQueryAvailable) {
            // Only queries of three or more characters are searched; "bi" sends nothing, "bio"
            // does.
            if (s.length() > 2) {
                Bundle queryBundle = new Bundle();
                queryBundle.putString(KEY_QUERY, s.toString());

                mQueryStr = s.toString();
                // The add row's label is the prefix, two spaces and the query, for "bio" the
                // prefix followed by "  bio"; onListItemClick matches against this exact string.
                mAddPlusQueryStr = getString(R.string.add_plus_prefix) + "  " + s.toString();
                loadV2SearchInterestsList(s.toString());
            }
        } else {
            Log.w(TAG, "Logging: search is deleted ");
            loadV2PopularList();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Key of the per-query bundle built in onTextChanged.
     */
    private final static String KEY_QUERY = "KEY_QUERY";

    /**
     * Is the text entered for the class name empty?
     *
     * @return true if there is no search field or its text is empty
     */
    private boolean isClassNameEmpty() {
        // A missing search field counts as empty as well.
        return (editTextView == null || StringUtils.isNullOrEmpty(editTextView.getText()));
    }

    /**
     * Async task for creating a new folder
     */
    private class AddFolderTask extends AsyncTask<Void, Void, FolderContentNode> {

        @Override
        protected FolderContentNode doInBackground(Void... params) {
            FolderContentNode added;

            try {
                added = AddFolder.addFolderForNode(
                        PreferenceUtils.getToken(), mInterestsChoiceName, new FolderKey(parentId));
            } catch (SbException e) {
                Log.e(TAG, "Unable to add folder '" + mInterestsChoiceName + "' to " + parentId);
                // An SbException is logged and turned into a null result, which onPostExecute
                // reports as a failure.
                added = null;
            }

            return added;
        }

        @Override
        protected void onPostExecute(final FolderContentNode result) {
            // A screen left meanwhile has nothing to show the outcome on.
            if (getActivity() == null) {
                return;
            }
            // Display a toast depending on whether or not the add was successful
            if (result != null) {
                // Reports a successful add to Adjust with the event token given here.
                Adjust.trackEvent("ADJUST_EVENT_TOKEN");
                Toast.makeText(getActivity(), R.string.interest_added, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_add_interest, Toast.LENGTH_LONG).show();
            }

            // Call the callback on add
            mCallbacks.addSelectedInterest(result);
            if (activityHelper != null && getActionBar() != null) {
                // Restarting selection only with an action bar present, as after a skip, allows
                // another interest to be added.
                mCallbacks.startOverInterest();
            }
        }
    }

    /**
     * Custom {@link ArrayAdapter} for displaying the list of interests.
     */
    private class InterestsPopularAdapter extends ArrayAdapter<InterestSearchResult> {

        /**
         * Uses the application context, so inflated rows are not tied to the activity instance.
         */
        private LayoutInflater mInflater;
        private static final int VIEW_TYPE_GROUP_ITEM = 0;
        /**
         * Two view types, so the list recycles a row only into a row of the same kind.
         */
        private static final int VIEW_TYPE_ADD_GROUP = 1;

        public InterestsPopularAdapter() {
            // Built with the application context, which outlives the retained fragment's activity.
            super(getActivity().getApplication(), R.layout.listview_item_interests, android.R.id.text1);
            mInflater = (LayoutInflater) getActivity().getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions below the group count get an interest row with counts; any other position
            // gets the add-a-class row.
            return (position < getGroupCount()) ? getGroupItemView(position, convertView, parent) :
                    getAddGroupView();
        }

        @Override
        public int getItemViewType(int position) {
            return (position < getGroupCount()) ? VIEW_TYPE_GROUP_ITEM : VIEW_TYPE_ADD_GROUP;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType can return.
            return 2;
        }

        /**
         * Inflates a row only when no recycled one is given and keeps its children in a ViewHolder
         * tag, so recycled rows skip the lookups.
         */
        protected View getGroupItemView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listview_item_interests_counts, null);

                holder.textView = (TextView) convertView.findViewById(R.id.text1);
                holder.counts_lay = (LinearLayout) convertView.findViewById(R.id.item_counts);
                holder.textView2 = (TextView) convertView.findViewById(R.id.text2);
                FontUtils.setTypeface(view, R.id.text2, R.string.font_light);

                holder.textView3 = (TextView) convertView.findViewById(R.id.text3);
                FontUtils.setTypeface(view, R.id.text3, R.string.font_light);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            InterestSearchResult g = getItem(position);
            holder.textView.setText(g.getFolderName());

            // Position 0 is always the header row in both load paths, so it gets the thin italic
            // face and no counts; resetting both styles here keeps recycled rows from carrying the
            // wrong look.
            if (position == 0) {
                holder.textView.setTypeface(mThinItalic);
                holder.counts_lay.setVisibility(View.GONE);
            } else {
                holder.textView.setTypeface(mTypeFaceDefault);
                holder.textView2.setTypeface(mTypeFaceDefault);
                holder.textView3.setTypeface(mTypeFaceDefault);
                holder.counts_lay.setVisibility(View.VISIBLE);
            }

            // Zero or negative counts, as on the header row and the -1 add row, leave the label
            // empty rather than showing 0.
            if (g.getNumUsers() <= 0) {
                holder.textView2.setText("");
            } else {
                // Groups the count in threes with the default locale's separator, so 1234567
                // becomes "1,234,567" in English.
                holder.textView2.setText(new DecimalFormat("###,###,###").format(g.getNumUsers()) + " " +
                        getString(R.string.learners_suffix));
            }

            if (g.getNumDocuments() <= 0) {
                holder.textView3.setText("");
            } else {
                holder.textView3.setText(new DecimalFormat("###,###,###").format(g.getNumDocuments()) + " " +
                        getString(R.string.documents_suffix));
            }

            return convertView;
        }

        /**
         * Builds a fresh, unrecycled row with a large "not found" label and an add icon to its
         * left.
         */
        protected View getAddGroupView() {
            View view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            FontUtils.setTypeface(view, android.R.id.text1, R.string.font_light);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            text1.setText(R.string.class_not_found);
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add, 0, 0, 0);

            int dp = 5;
            // Converts 5 dp into pixels for the icon padding: at density 2.0 that is 10 px,
            // truncated by the int cast.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    getResources().getDisplayMetrics());
            text1.setCompoundDrawablePadding(px);

            return view;
        }

        @Override
        public int getCount() {
            // Reports the number of stored items as the row count.
            int count = getGroupCount();
            return count;
        }

        public int getGroupCount() {
            // The superclass count is the number of items added to the adapter, header and add row
            // included.
            return super.getCount();
        }

        /**
         * Holds the looked-up child views of one recycled interest row.
         */
        private class ViewHolder {
            public TextView textView;
            public LinearLayout counts_lay;
            public TextView textView2;
            public TextView textView3;
            public int textViewIntId;
        }
    }
}
