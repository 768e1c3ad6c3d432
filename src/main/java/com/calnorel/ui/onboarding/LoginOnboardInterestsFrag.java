/*
 * Android fragment where the user picks interests from a popular list sorted by document count,
 * from a text search, or by naming a new one in a dialog, and each pick is added on the server as
 * a folder under a parent key. Picks from the lists are appended to selectedInterests, which works
 * as a queue sent one add request at a time; each result drops the head and sends the next.
 * Successful adds are recorded in regdFolderDisplays and regdInterestsMap, which the two removal
 * paths use to find the id to delete. The host activity must implement Callbacks and is told when
 * onboarding can move on, or, outside onboarding, which folder was added before the fragment pops
 * itself.
 */
package com.calnorel.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * Implements TextWatcher itself so changes to the search field switch between the popular list and
 * the search results; the watcher is attached in onResume.
 */
public class LoginOnboardInterestsFrag extends AbstractSbFragment implements TextWatcher {

    private Button mNextBtn;
    private EditText editTxtSearch;
    private RecyclerView mRecyclerList, mRecycSearchList;
    /**
     * Card showing the single interest chosen from search or created in the dialog; tapping it
     * unchecks and hides it, and setupSingleItemNewInterest replaces its click listener.
     */
    private CardView singleChosenSearchItem;
    private RelativeLayout mStepper_bar;
    private OnboardInterestsRecycAdapter onboardRecycAdapter;
    private OnboardInterestsRecycAdapter2 searchRecycAdapter;
    /**
     * Each list runs parallel by position to popularInterests or searchInterests: an entry holds
     * the folder name of a checked row or an empty string, and is handed to the adapter together
     * with the result list.
     */
    private List<String> chosenClassIdList, searchChosenClassIdList;
    private CheckBox singleItemCheckbox;
    /**
     * Index of the last tapped popular row; set on each tap and used as the index into
     * popularInterests within that tap's handler.
     */
    private int classListItemPosition;

    /**
     * Starts as a no-op and is set back to it on detach, so network results that arrive while no
     * activity is attached do not reach a stale host.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void selectedInterestsRegistered(FolderDisplay classInterest, boolean isFromAddBtn) {
        }
    };
    private AlertDialog mAlertDialog;
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private boolean mIsOnboarding;
    private static final String TAG = LoginOnboardInterestsFrag.class.getSimpleName();
    /**
     * selectedInterests is a queue of picks waiting to be added on the server: index 0 is the one
     * whose request is in flight, and the head is removed only when its request succeeds or fails.
     * popularInterests and searchInterests are replaced by each load.
     */
    private List<InterestSearchResult> searchInterests, popularInterests, selectedInterests;
    private TextView searchItemStudntCnt, hiTextVw;
    private static final String KEY_QUERY = "KEY_QUERY";
    private TextView searchItemTitle;
    /**
     * Folders the server returned for successful adds, in order of success; the Done path outside
     * onboarding reports the last one.
     */
    private List<FolderDisplay> regdFolderDisplays;
    /**
     * Sent as the parent folder key of every add request.
     */
    private int parentId;
    /**
     * The search result currently shown in the single chosen card, or null once that card has been
     * dismissed.
     */
    private InterestSearchResult mSearchInterestSearchResult;
    private LayoutInflater inflater;
    /**
     * Set when Next is pressed during onboarding while adds are still queued; the add results
     * check it to call the host once the queue is empty.
     */
    private boolean hasNextBtnPressed;
	/**
	 * Set after the first successful add and never cleared here, so Next can finish onboarding
	 * even when the queue is empty.
	 */
	private boolean isClassInterestAdded;
    /**
     * Server id of the interest added through the dialog; set to -1 after that folder is deleted,
     * which lets the name-based removal path hide Next once nothing else is registered.
     */
    private int newInterestFldrId;
    private String newInterestName = "";
    /**
     * Maps a folder name to the id the server returned for it, so a row can be deleted by its
     * name; a second add with the same name overwrites the earlier id.
     */
    private Map<String, Integer> regdInterestsMap;
    private FolderDisplay newInterestFldrDsply;
    private TextView mPopularTv;
    private ImageView iconSchool;
    /**
     * Each animator field is reassigned in its own end listener to the fade-in that follows the
     * delay.
     */
    private ObjectAnimator anim1, anim2, anim3, anim4;
    /**
     * A queue head the user unchecked while its add request was in flight; that request's result
     * deletes it on success or only clears this marker on failure. It is compared by reference
     * against list items.
     */
    private InterestSearchResult mUncheckedInFlight;

    /**
     * Stores the mode in the arguments so it survives recreation; onCreate reads it back,
     * defaulting to false when absent.
     */
    public static LoginOnboardInterestsFrag newInstance(boolean isOnboarding) {
        LoginOnboardInterestsFrag fragment = new LoginOnboardInterestsFrag();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor the framework needs to recreate the fragment; newInstance
     * supplies the arguments.
     */
    public LoginOnboardInterestsFrag() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host cannot receive results; without this check every result would
        // go to the no-op callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so these collections are created
        // only when they do not exist yet and keep their contents otherwise.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            mIsOnboarding = args.getBoolean(ARG_IS_ONBOARDING, false);
        }
        // The three collections are created only together here, so checking one is enough to tell
        // a fresh instance from a retained one.
        if (selectedInterests == null) {
            selectedInterests = new ArrayList<>();
            regdFolderDisplays = new ArrayList<>();
            regdInterestsMap = new HashMap<>();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Logging: onCreateView");
        this.inflater = inflater;
        // Inflated without a parent container; the fragment manager attaches the returned view
        // itself.
        View result = inflater.inflate(R.layout.frag_onboard_interests, null);

        editTxtSearch = (EditText) result.findViewById(R.id.hint_edittextvw3);
        // These four views start fully transparent and are faded in by the animators in
        // onViewCreated.
        editTxtSearch.setAlpha(0f);
        mStepper_bar = (RelativeLayout) result.findViewById(R.id.stepper_bar);
        mStepper_bar.setAlpha(0f);
        iconSchool = (ImageView) result.findViewById(R.id.icon_school);
        iconSchool.setAlpha(0f);
        mPopularTv = (TextView) result.findViewById(R.id.popular_on_sb);
        mPopularTv.setAlpha(0f);
        singleChosenSearchItem = (CardView) result.findViewById(R.id.recyc_item_onboard);
        searchItemTitle = (TextView) singleChosenSearchItem.findViewById(R.id.placeName);
        searchItemStudntCnt = (TextView) singleChosenSearchItem.findViewById(R.id.placeName2);
        // This listener handles a pick made in the search list; setupSingleItemNewInterest later
        // replaces it with one that also deletes the dialog-added folder.
        singleChosenSearchItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks and hides the card first, then undoes the pick either in the queue or
                // on the server.
                singleItemCheckbox.setChecked(false);
                Log.d(TAG, "Logging: mSearchInterestSearchResult " + mSearchInterestSearchResult);
                singleChosenSearchItem.setVisibility(View.GONE);
                if (selectedInterests.indexOf(mSearchInterestSearchResult) == 0){
                    // Its registration is being sent; it is deleted once that succeeds
                    mUncheckedInFlight = mSearchInterestSearchResult;
                } else if (mSearchInterestSearchResult != null){

                    // A pick still waiting behind the head is dropped before it is ever sent;
                    // removeSingleInterest then deletes it only if its name already has an id in
                    // regdInterestsMap, otherwise it only logs.
                    selectedInterests.remove(mSearchInterestSearchResult);
                    removeSingleInterest(mSearchInterestSearchResult);
                }
                mSearchInterestSearchResult = null;
                mRecyclerList.scrollToPosition(0);
            }
        });
        singleItemCheckbox = (CheckBox) singleChosenSearchItem.findViewById(R.id.item_checkbox);
        singleChosenSearchItem.setVisibility(View.GONE);

        mRecyclerList = (RecyclerView) result.findViewById(R.id.recyclelist);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLinearLayoutManager.scrollToPosition(0);
        mRecyclerList.setLayoutManager(mLinearLayoutManager);

        mRecycSearchList = (RecyclerView) result.findViewById(R.id.recyc_search_list);
        LinearLayoutManager srchLinearLayoutManager = new LinearLayoutManager(getActivity());
        srchLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycSearchList.setLayoutManager(srchLinearLayoutManager);
        // No item animator for the search list, whose adapter is replaced on every answered query.
        mRecycSearchList.setItemAnimator(null);
        mRecycSearchList.setVisibility(View.GONE);

        hiTextVw = (TextView) result.findViewById(R.id.title_textvw);
        hiTextVw.setText(R.string.what_interested_learning);
        editTxtSearch.setHint(R.string.homebrewing);

        mNextBtn = (Button) result.findViewById(R.id.next_to_classes);
        mNextBtn = (Button) result.findViewById(R.id.next_to_classes);

        // Outside onboarding the stepper is hidden and the button reads Done instead of moving to
        // the next step.
        if (!mIsOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mNextBtn.setText(getString(R.string.done));
        }
        FontUtils.setTypeface(mNextBtn, R.string.font_light);
        mNextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // During onboarding, with adds still queued only the flag is set and the add
                // results call the host when the queue empties; with nothing queued the host is
                // called at once if any add already succeeded, otherwise a toast asks for an
                // interest.
                if (mIsOnboarding) {
                    if (selectedInterests != null && selectedInterests.size() > 0) {
                        hasNextBtnPressed = true;
                    } else if (!isClassInterestAdded && selectedInterests != null && selectedInterests.size() == 0) {
                        Toast.makeText(getActivity(), R.string.error_add_interest_text, Toast.LENGTH_LONG).show();
                    } else if (isClassInterestAdded && selectedInterests != null && selectedInterests.size() == 0) {
                        mCallbacks.selectedInterestsRegistered(null, false);
                    }
                } else {
                    // Outside onboarding the host gets the last folder added: one folder is
                    // reported with false, several with the last one and true, none with null and
                    // true. After adding A then B it receives B and true. The fragment then pops
                    // itself off the back stack.
                    if (regdFolderDisplays != null) {
                        if (regdFolderDisplays.size() == 1) {
                            mCallbacks.selectedInterestsRegistered(regdFolderDisplays.get(0), false);
                        } else if (regdFolderDisplays.size() > 1) {
                            mCallbacks.selectedInterestsRegistered(regdFolderDisplays.get(regdFolderDisplays.size() - 1), true);
                        } else {
                            mCallbacks.selectedInterestsRegistered(null, true);
                        }
                    }
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Search and Done actions only hide the keyboard, because searching already happens as the
        // user types; returning false for other actions leaves them to the default handling.
        editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d(TAG, "Logging: EditorInfo " + actionId);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        //Animate
        anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha",  0f, 0f);
        // Each view first runs a 300 ms animation that holds alpha at 0, which acts as a delay;
        // its end listener then fades the view from 0 to 1 over 500 ms, so every view is fully
        // visible about 800 ms after the view is created.
        anim1.setDuration(300);
        // The listener is added after start, which still works because the end callback only
        // arrives once the 300 ms run has finished.
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha",  0f, 1f);
                anim1.setDuration(500);
                anim1.start();
            }
        });

        anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0f, 0f);
        anim2.setDuration(300);
        anim2.start();
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha",  0f, 1f);
                anim2.setDuration(500);
                anim2.start();
            }
        });

        anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0f, 0f);
        anim3.setDuration(300);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha",  0f, 1f);
                anim3.setDuration(500);
                anim3.start();
            }
        });

        anim3.start();
        anim4 = ObjectAnimator.ofFloat(mPopularTv, "alpha", 0f, 0f);
        anim4.setDuration(300);
        anim4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim4 = ObjectAnimator.ofFloat(mPopularTv, "alpha",  0f, 1f);
                anim4.setDuration(500);
                anim4.start();
            }
        });

        anim4.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Popular interests load once the activity exists, because the response handler reads
        // resources and fills the recycler view.
        loadV2PopularListRx();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the text is cleared before this fragment is added as a watcher, so
        // the reset itself does not go through onTextChanged. The watcher is removed before it is
        // added again, so it is never registered twice.
        editTxtSearch.setText(""); // Reset the query so the popular list is shown again
        editTxtSearch.removeTextChangedListener(this);
        editTxtSearch.addTextChangedListener(this);
        // Hide Intercom in-app messages
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    private void closeKeyboard(){
        // Uses the window of whichever view has focus; when no view has focus the keyboard is left
        // as it is.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void postOnboardingEvent(OnboardingEvent onboardingEvent){
        // Posts with the stored user token; outside onboarding no event is sent at all.
        if (!mIsOnboarding) {
            return;
        }
        UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), onboardingEvent);
    }


    /* TextWatcher methods */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A query runs only from three characters on: typing "ho" sends nothing, "hom" sends a
        // search for "hom", and each further character sends another. One or two characters leave
        // the current list as it is; an emptied field shows the popular list again and hides the
        // search results.
        if (!StringUtils.isNullOrEmpty(s)) {
            if (s.length() > 2) {
                Bundle args = new Bundle();
                String query = s.toString();
                args.putString(KEY_QUERY, query);
                loadV2SearchInterestsList(s.toString());
            }
        } else {
            mRecyclerList.setVisibility(View.VISIBLE);
            mRecyclerList.scrollToPosition(0);
            closeKeyboard();
            mRecycSearchList.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    /* TextWatcher methods completed*/

    private void setupSingleItemNewInterest(String newInterestName){
        // Shows the card for an interest created in the dialog: checked, titled with the typed
        // name, with the member count hidden but still taking its space.
        editTxtSearch.clearFocus();
        singleItemCheckbox.setChecked(true);
        searchItemTitle.setText(newInterestName);
        searchItemStudntCnt.setVisibility(View.INVISIBLE);
        singleChosenSearchItem.setVisibility(View.VISIBLE);
        // Replaces the search-pick listener: tapping the card now deletes the dialog-added folder
        // if its add has returned, then treats any search pick still held in
        // mSearchInterestSearchResult as the original listener does.
        singleChosenSearchItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                singleItemCheckbox.setChecked(false);
                singleChosenSearchItem.setVisibility(View.GONE);
                if (newInterestFldrDsply != null){

                    removeSingleInterest(newInterestFldrDsply);
                }
                if (selectedInterests.indexOf(mSearchInterestSearchResult) == 0){
                    // Its registration is being sent; it is deleted once that succeeds
                    mUncheckedInFlight = mSearchInterestSearchResult;
                } else if (mSearchInterestSearchResult != null){

                    selectedInterests.remove(mSearchInterestSearchResult);
                    removeSingleInterest(mSearchInterestSearchResult);
                }
                mSearchInterestSearchResult = null;
                mRecyclerList.scrollToPosition(0);
            }
        });

        mRecyclerList.setVisibility(View.VISIBLE);
        mRecyclerList.scrollToPosition(0);
        mNextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sends only the head, by its folder name and as a queued add rather than a dialog add; the
     * add result sends the next entry. An empty queue sends nothing.
     */
    private void registerTheSelectedInterests(List<InterestSearchResult> interestSearchResults){
        if (interestSearchResults.size() > 0){
            registerSingleInterest(interestSearchResults.get(0).getFolderName(), false);
        }
    }

    private void setupNewInterestDialog(int position) {

        // Builds the dialog in which the user names a new interest, using the inflater kept from
        // onCreateView.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        View dialoglayout = inflater.inflate(R.layout.dialog_onboard_add_interest, null);

        final Button mJoinClassBtn = (Button) dialoglayout.findViewById(R.id.next_btn);

        final EditText newInterestEdTv = (EditText) dialoglayout.findViewById(R.id.interest_name);
        // The watcher only changes the button: empty text gives the faded color, any text the
        // normal color and enables it. The click handler checks the text again, so an empty name
        // only shows a toast.
        newInterestEdTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                } else {
                    mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                    mJoinClassBtn.setEnabled(true);
                }
            }
        });
        //Transfer last typed string in Add
        newInterestEdTv.setText(editTxtSearch.getText().toString());
        // Because the watcher is added before the prefilled text is set, it colors the button for
        // that name; the cursor is then placed at the end of it.
        newInterestEdTv.setSelection(newInterestEdTv.getText().length());
        newInterestEdTv.requestFocus();

        mJoinClassBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (newInterestEdTv.getText() != null && newInterestEdTv.getText().length() > 0) {
                    newInterestEdTv.clearFocus();
                    // A dialog add is not put in the queue, so it can run alongside a queued add;
                    // the card is shown at once, before the server answers.
                    registerSingleInterest(newInterestEdTv.getText().toString(), true);
                    setupSingleItemNewInterest(newInterestEdTv.getText().toString());
                    mAlertDialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
                }
            }
        });

        //=========Build Add Dialog ====================

        alertDialogBuilder.setView(dialoglayout);
        //  Setup Listeners
        alertDialogBuilder
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG,"Logging: dialog_onboard_add_class setOnDismissListener " +dialog);
                    }
                });
        // Kept in a field so the Add button's handler can dismiss it.
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    public void loadV2PopularListRx() {
        // The request runs on an IO thread and its result is delivered on the main thread, where
        // the views are touched. A failure is only logged, leaving the list empty.
        ApiV2RestClient.getApiV2Client().getInterestsPopularRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<InterestSearchResult>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getInterestsPopularRx " + e);
                    }
                    @Override
                    public void onNext(ArrayList<InterestSearchResult> interestSearchResults) {
                        // Results arriving after the fragment left its activity are dropped,
                        // because getResources and the views need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        if (interestSearchResults != null && interestSearchResults.size() > 0) {
                            popularInterests = interestSearchResults;
                            // One empty string per row, built before sorting; since every entry is
                            // empty, the sort leaves it matching the rows.
                            chosenClassIdList = new ArrayList();
                            for (int i = 0; i < popularInterests.size(); i++) {
                                chosenClassIdList.add("");
                            }
                            // Sort popularInterests by number of documents
                            Collections.sort(popularInterests, new Comparator<InterestSearchResult>() {
                                // Subtracting in reverse gives descending order: rows with 10 and
                                // 3 documents give 3 - 10 = -7, so the row with 10 comes first.
                                @Override
                                public int compare(InterestSearchResult result1, InterestSearchResult result2) {
                                    return result2.getNumDocuments() - result1.getNumDocuments(); // Descending sort order
                                }
                            });

                            // The adapter receives the singular and plural suffixes for member
                            // counts; the click listener is set on it right after it is attached.
                            onboardRecycAdapter = new OnboardInterestsRecycAdapter(popularInterests,
                                    chosenClassIdList,
                                    getResources().getString(R.string.space_person),
                                    getResources().getString(R.string.space_people));
                            mRecyclerList.setAdapter(onboardRecycAdapter);

                            onboardRecycAdapter.setOnItemClickListener(onItemClickListener);
                            mPopularTv.setVisibility(View.VISIBLE);
                        } else {
                            // A null or empty result only shows a toast and keeps whatever adapter
                            // was set before.
                            Toast.makeText(getActivity(), R.string.error_suggested_interests, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Handles taps on popular rows; the checkbox state decides whether the tap unchecks or checks,
     * and the handler keeps chosenClassIdList, the queue and the server in step with it.
     */
    private OnboardInterestsRecycAdapter.OnItemClickListener onItemClickListener = new OnboardInterestsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            classListItemPosition = position;
            final CheckBox itemChkbx = (CheckBox) itemView.findViewById(R.id.item_checkbox);
            // Unchecking a row that is still waiting in the queue only drops it from the queue; the
            // queue head is already being sent and is deleted once it succeeds. A row that was
            // already registered is deleted on the server by its name.
            if (itemChkbx.isChecked()) {
                itemChkbx.setChecked(false);
                chosenClassIdList.set(position, "");
                // Drop it from the pending selection, otherwise unregister it
                if (selectedInterests.indexOf(popularInterests.get(classListItemPosition)) == 0){
                    mUncheckedInFlight = popularInterests.get(classListItemPosition);
                } else if (selectedInterests.contains(popularInterests.get(classListItemPosition))){
                    selectedInterests.remove(popularInterests.get(classListItemPosition));
                } else {

                    removeSingleInterest(popularInterests.get(classListItemPosition));
                }
            } else {
                itemChkbx.setChecked(true);
                if (popularInterests.get(position) != null) {
                    chosenClassIdList.set(position, popularInterests.get(position).getFolderName());
                    // Only a checked row is refreshed through the adapter; an uncheck changes the
                    // checkbox view directly.
                    onboardRecycAdapter.notifyItemChanged(position);
                    if (popularInterests.get(classListItemPosition) == mUncheckedInFlight) {
                        // Checked again while its registration is still being sent, so it is kept
                        mUncheckedInFlight = null;
                    } else {
                        selectedInterests.add(popularInterests.get(classListItemPosition));
                        // Only an entry that becomes the head is sent here; the chain sends the rest
                        if (selectedInterests.size() == 1) {
                            registerTheSelectedInterests(selectedInterests);
                        }
                    }
                }
            }
            // Next is shown after any tap; the removal paths hide it again when no registered
            // interest is left.
            mNextBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles taps on search results, including the footer row that opens the new-interest dialog.
     */
    OnboardInterestsRecycAdapter2.OnItemClickListener onSearchListItemClickListener = new OnboardInterestsRecycAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(final View itemView, int itemPos) {
            int itemViewType = searchRecycAdapter.getItemViewType(itemPos);
            switch (itemViewType) {
                case OnboardInterestsRecycAdapter2.TYPE_FOOTER:
                    // Do below code for FOOTER View
                    setupNewInterestDialog(itemPos);
                    break;
                default:
                    // Do below code for NORMAL Item View
                    mSearchInterestSearchResult = searchInterests.get(itemPos);
                    if (searchInterests.get(itemPos) != null){
                        selectedInterests.add(searchInterests.get(itemPos));
                        // Only an entry that becomes the head is sent here; the chain sends the rest
                        if (selectedInterests.size() == 1) {
                            registerTheSelectedInterests(selectedInterests);
                        }
                    }
                    singleItemCheckbox.setChecked(true);
                    searchItemTitle.setText(searchInterests.get(itemPos).getFolderName());
                    // Exactly one user gets the singular suffix; 0 or 5 users get the plural, e.g.
                    // 5 followed by the people suffix.
                    if (searchInterests.get(itemPos).getNumUsers() == 1) {
                        searchItemStudntCnt.setText(Integer.toString(searchInterests.get(itemPos).getNumUsers()) + getResources().getString(R.string.space_person));
                    } else {
                        searchItemStudntCnt.setText(Integer.toString(searchInterests.get(itemPos).getNumUsers()) + getResources().getString(R.string.space_people));
                    }
                    // The search list is hidden and the popular list shown beneath the card, with
                    // the keyboard closed.
                    singleChosenSearchItem.setVisibility(View.VISIBLE);
                    mRecyclerList.setVisibility(View.VISIBLE);
                    mRecyclerList.scrollToPosition(0);
                    closeKeyboard();
                    mRecycSearchList.setVisibility(View.GONE);
                    mNextBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Sends the text with a limit of 200 from offset 0, so only the first page of matches is
     * requested. Each answered call replaces the search adapter.
     */
    private void loadV2SearchInterestsList(final String query) {
        Log.d(TAG,"Logging:query " +query);
        Map<String, Object> searchParams = new HashMap<>();
        searchParams.put("text", query);
        searchParams.put("limit", 200);
        searchParams.put("offset", 0);

        ApiV2RestClient.getApiV2Client().getInterestsSearch(searchParams,
                new Callback<ArrayList<InterestSearchResult>>() {
                    @Override
                    public void success(ArrayList<InterestSearchResult> interestSearchResults, Response response) {
                        if (!isAdded()){
                            return;
                        }
                        // Any non-null list, an empty one included, builds a new adapter, so a
                        // query with no match still shows the footer for adding it.
                        if (interestSearchResults != null && interestSearchResults.size() >= 0) {
                            searchInterests = interestSearchResults;
                            searchChosenClassIdList = new ArrayList();
                            for (int i = 0; i < searchInterests.size(); i++) {
                                searchChosenClassIdList.add("");
                            }
                            searchRecycAdapter = new OnboardInterestsRecycAdapter2(searchInterests,
                                    searchChosenClassIdList,
                                    getResources().getString(R.string.space_person),
                                    getResources().getString(R.string.space_people));

                            // The footer is labelled with the field's text at the time of the
                            // response, which can be newer than the query this response answers.
                            View footerView = inflater.inflate(R.layout.recyc_footer_item_add, null);
                            String queryString = "";
                            if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 0) {
                                queryString = editTxtSearch.getText().toString();
                            }
                            searchRecycAdapter.addFooter(footerView, queryString);
                            // Swaps the visible list: results shown, the popular list and its
                            // heading hidden.
                            mRecycSearchList.setAdapter(searchRecycAdapter);

                            mRecycSearchList.setVisibility(View.VISIBLE);
                            mRecyclerList.setVisibility(View.GONE);
                            searchRecycAdapter.setOnItemClickListener(onSearchListItemClickListener);
                            mPopularTv.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed search keeps the lists as they were and shows a toast only
                        // while an activity is attached.
                        Log.e(TAG, "Logging: loadV2SearchInterestsList " + error);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Adds one interest by name under parentId. isNewInterest is true for a dialog add, which
     * stays out of the queue, and false for the queue head, whose result advances the queue.
     */
    private void registerSingleInterest(final String newInterestName, final boolean isNewInterest) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", newInterestName);
        params.put("parent", new FolderKey(parentId));
        // The client is built with the three key deserializers so the returned FolderDisplay
        // carries decoded keys.
        ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(), GroupKey.class, new GroupKeyDeserializer(),
                UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FolderDisplay>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failure logs and, while attached, shows a toast. A queued entry that failed
                    // is dropped from the head of selectedInterests and the next one is registered.
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: registerSingleInterest " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                        }
                        // A failed head that was unchecked meanwhile has nothing to delete, so
                        // only the marker is cleared.
                        if (!isNewInterest && mUncheckedInFlight != null && mUncheckedInFlight.getFolderName().equals(newInterestName)) {
                            mUncheckedInFlight = null;
                        }
                        // Dropping the failed head keeps the queue moving, since nothing else
                        // sends the next entry. If that empties the queue after Next and an
                        // earlier add succeeded, onboarding still finishes.
                        if (!isNewInterest && selectedInterests.size() > 0) {
                            selectedInterests.remove(0);
                            registerTheSelectedInterests(selectedInterests);
                            if (selectedInterests.size() == 0 && hasNextBtnPressed && isClassInterestAdded) {
                                mCallbacks.selectedInterestsRegistered(null, false);
                            }
                        }
                    }

                    @Override
                    public void onNext(FolderDisplay resultFolder) {
                        // When the fragment has left its activity the result is ignored: nothing
                        // is recorded and the queue is not advanced.
                        if (!isAdded()){
                            return;
                        }
                        Log.d(TAG,"Logging: result " +resultFolder);
                        if (resultFolder != null) {
                            // Marks that at least one add succeeded, which lets Next finish
                            // onboarding with an empty queue.
                            isClassInterestAdded = true;
                            if (mIsOnboarding) {
                                postOnboardingEvent(OnboardingEvent.ADD_INTEREST);
                            }
                            // Tracks the join with the interest name and whether it happened
                            // during onboarding.
                            Map<String, Object> eventMap = new LinkedHashMap<>();
                            eventMap.put(AmplitudeProp.interest.name(), newInterestName);
                            eventMap.put(AmplitudeProp.onboarding.name(), mIsOnboarding);
                            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Interest, eventMap);

                            // Only a dialog add is remembered as the new-interest folder, so the
                            // card's listener can delete it later.
                            if (isNewInterest){
                                newInterestFldrDsply = resultFolder;
                                newInterestFldrId = resultFolder.getFolderKey().getId();
                                LoginOnboardInterestsFrag.this.newInterestName = newInterestName;
                            }
                            // Push tags are set only for a positive id; an id of 42 sets
                            // has_interests to 1 and interest_42 to 1, and a later removal sets
                            // interest_42 to 0.
                            if (resultFolder.getFolderKey().getId() != null && resultFolder.getFolderKey().getId() > 0) {
                                // Set TAG
                                OneSignal.sendTag("has_interests", "1");
                                OneSignal.sendTag("interest_" + resultFolder.getFolderKey().getId(), "1");
                            }

                            regdFolderDisplays.add(resultFolder);
                            Log.d(TAG,"Logging: registerSingleInterest regdFolderDisplays a " +regdFolderDisplays);
                            // The name must be mapped before the check below, because
                            // removeSingleInterest finds the id to delete through this map.
                            regdInterestsMap.put(newInterestName, resultFolder.getFolderKey().getId());
                            // A head unchecked while in flight is deleted now that it has an id,
                            // and the marker is cleared.
                            if (!isNewInterest && mUncheckedInFlight != null && mUncheckedInFlight.getFolderName().equals(newInterestName)) {
                                removeSingleInterest(mUncheckedInFlight);
                                mUncheckedInFlight = null;
                            }
                            Log.d(TAG,"Logging: registerSingleInterest regdInterestsMap a " +regdInterestsMap);
                            //Close keyboard
                            closeKeyboard();
                            // selectedInterests works as a queue that is registered one entry at a
                            // time. Each success of a queued entry drops the head and registers the
                            // next one, so only one add request is in flight; an interest added in
                            // the dialog is not in the queue. When the queue empties after Next
                            // was pressed, this is where onboarding moves on.
                            if (!isNewInterest && selectedInterests.size() > 0){
                                selectedInterests.remove(0);
                                if (selectedInterests.size() > 0){
                                    registerTheSelectedInterests(selectedInterests);
                                } else {
                                    // Handles the Next button Press => selectedInterests remaining at 0
                                    if (hasNextBtnPressed) {
                                        mCallbacks.selectedInterestsRegistered(null, false);
                                    }
                                }
                            }
                            else if (selectedInterests.size() == 0) {
                                // Handles the Next button Press => selectedInterests remaining at 0
                                if (hasNextBtnPressed) {
                                    mCallbacks.selectedInterestsRegistered(null, false);
                                }
                            }
                        } else {
                            Log.e(TAG, "Logging: registerSingleInterest fail");
                            Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Deletes a registered interest found by its folder name. A name with no id in
     * regdInterestsMap, such as one whose add has not returned, sends no request and only logs.
     */
    private void removeSingleInterest(InterestSearchResult interestSearchResult) {
        final String regdInterestName = interestSearchResult.getFolderName();
        final Integer interestId = regdInterestsMap.get(regdInterestName);
        Log.d(TAG,"Logging: removeSingleInterest  interestId " + interestId);
        if (interestId != null){
            ApiV2RestClient.getApiV2Client(true).deleteClassInterestV2Rx(interestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: removeSingleInterest " + e);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(Object result) {
                            if (!isAdded()){
                                return;
                            }
                            if (interestId != null && interestId > 0){
                                // Clears the push tag for this interest, e.g. interest_42 is set
                                // to 0.
                                OneSignal.sendTag("interest_" + String.valueOf(interestId), "0");
                            }
                            if (regdFolderDisplays != null && regdFolderDisplays.size() > 0){
                                FolderDisplay tmpFldrDsply = null;
                                Log.d(TAG,"Logging: regdFolderDisplays.size() " +regdFolderDisplays.size());
                                // Finds the recorded folder by entity key id using equals, so
                                // boxed ids compare by value; if several match, the last one is
                                // removed.
                                for (FolderDisplay folDsply : regdFolderDisplays) {
                                    if (folDsply.getEntityKey().getId().equals(interestId)) {
                                        tmpFldrDsply = folDsply;
                                    }
                                }
                                if (tmpFldrDsply != null){

                                    regdFolderDisplays.remove(tmpFldrDsply);
                                }
                            }
                            // When the map empties, Next is hidden only if newInterestFldrId is
                            // -1, which the folder-based removal sets after deleting a
                            // dialog-added folder; otherwise Next stays visible.
                            if (regdInterestsMap.size() > 0){
                                if (regdInterestsMap.containsKey(regdInterestName)){
                                    regdInterestsMap.remove(regdInterestName);
                                    if (regdInterestsMap.size() == 0){
                                        if (newInterestFldrId == -1){
                                            mNextBtn.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            Log.e(TAG,"Logging: removeSingleInterest interestId null");
        }
    }

    /**
     * Deletes a folder by its own entity key id rather than by a name lookup; in this class it is
     * called only with the folder added through the dialog.
     */
    private void removeSingleInterest(final FolderDisplay folderDisplay) {
        final String regdInterestName = folderDisplay.getName();
        final Integer interestId = folderDisplay.getEntityKey().getId();
        // Ids of 0 and above are sent for deletion; a negative id only logs.
        if (interestId > -1){
            ApiV2RestClient.getApiV2Client(true).deleteClassInterestV2Rx(interestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: removeSingleInterest " + e);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onNext(Object result) {
                            if (!isAdded()){
                                return;
                            }
                            if (interestId != null && interestId > 0){
                                OneSignal.sendTag("interest_" + String.valueOf(interestId), "0");
                            }
                            // Removes this exact folder object from the record of adds.
                            if (regdFolderDisplays != null && regdFolderDisplays.contains(folderDisplay)){

                                regdFolderDisplays.remove(folderDisplay);
                            }
                            // Clears the new-interest state, so a later tap on the card does not
                            // try to delete it again and the name-based removal can hide Next.
                            newInterestFldrDsply = null;
                            newInterestFldrId = -1;
                            newInterestName = "";
                            if (regdInterestsMap.size() > 0){
                                if (regdInterestsMap.containsKey(regdInterestName)){
                                    regdInterestsMap.remove(regdInterestName);
                                    Log.d(TAG,"Logging: removeSingleInterest regdInterestsMap b " +regdInterestsMap);
                                    // Next is hidden once no registered name is left.
                                    if (regdInterestsMap.size() == 0){
                                        mNextBtn.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        } else {
            Log.e(TAG,"Logging: removeSingleInterest interestId null");
        }
    }

    /**
     * Implemented by the host activity. classInterest is the folder to report or null;
     * isFromAddBtn is true when several folders or none were added outside onboarding, and false
     * when onboarding finishes or exactly one folder was added.
     */
    public interface Callbacks {
        void selectedInterestsRegistered(FolderDisplay classInterest, boolean isFromAddBtn);
    }
}
