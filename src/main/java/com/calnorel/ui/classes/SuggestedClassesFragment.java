/*
 * Fetches up to ten suggested classes from the v2 API and lets the user choose one before moving
 * on. onCreateView builds the list, heading, close and continue controls. onActivityCreated starts
 * the request, which runs on an io thread and delivers on the main thread. A non-empty result
 * becomes a new SuggestedClassesAdapter in CLASS mode. Continue reads that adapter's selection and
 * passes the id and name to SuggestedClassesActivity.showInstructorList.
 */
package com.calnorel.ui.classes;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestedClassesFragment extends AbstractSbFragment {

    private static final String TAG = "SuggestedClassesFragment";

    private static final int NUM_RESULTS_TO_GET = 10;

    private SuggestedClassesAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Holds the emoji-processed suffix; it stays empty when EmojiCompat has not finished loading.
     */
    private CharSequence processedChSeq = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, but the view callbacks still run
        // again for each new view, so the request in onActivityCreated starts again too.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_suggested_class, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) v.findViewById(R.id.suggested_class_recyc_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Divider draws the light grey drawable under each visible row.
        recyclerView.addItemDecoration(new SuggestedClassesAdapter.Divider(getResources().getDrawable(R.drawable.divider_light_grey)));


        EmojiAppCompatTextView goodNews = (EmojiAppCompatTextView) v.findViewById(R.id.good_news);
        // Without a fully loaded EmojiCompat, only the plain string is shown. Once it has loaded,
        // process prepares the character from Character.toChars for the emoji text view, and it is
        // appended to the string.
        if (EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) {
            goodNews.setText(getString(R.string.good_news));
        } else {
            processedChSeq = EmojiCompat.get().process(new String(Character.toChars(0x1F919)));
            goodNews.setText(getString(R.string.good_news) + processedChSeq);
        }

        LinearLayout closeLayout = (LinearLayout) v.findViewById(com.calnorel.edu.R.id.close_button);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent(EventCategory.JOIN_CLASS,
                        EventAction.clicked_prompt_close,
                        "classes_found");
                // getActivity can be null if the fragment has already been detached when the click
                // arrives.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        RelativeLayout continueButton = (RelativeLayout) v.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter stays null until a non-empty result arrives, so Continue does nothing
                // before then.
                if (adapter != null) {
                    // A negative id means no row has been tapped, since the adapter starts its
                    // selection at -1.
                    if (adapter.getSelectedItemId() < 0) {
                        // Show toast
                        Toast.makeText(getActivity(), "Please select a class to continue",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Continue
                        if (getActivity() != null
                                && getActivity() instanceof SuggestedClassesActivity) {
                            trackEvent(EventCategory.JOIN_CLASS,
                                    EventAction.clicked_prompt_action,
                                    "classes_found");
                            ((SuggestedClassesActivity) getActivity())
                                    .showInstructorList(adapter.getSelectedItemId(),
                                            adapter.getSelectedItemName());
                        }
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has created the views, because the observer uses
        // progressBar and recyclerView.
        loadV2SuggestedClassesNoFamilyRx();
    }

    /**
     * Load suggested classes without a family.
     */
    private void loadV2SuggestedClassesNoFamilyRx() {
        // The spinner is hidden again in onCompleted or onError, whichever ends the stream.
        progressBar.setVisibility(View.VISIBLE);
        ApiV2RestClient.getApiV2Client(FamilyDisplay.class,
                        new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
                    @Override
                    public void onCompleted() {
                        // isAdded keeps the code from touching views after the fragment has left
                        // its activity while the request ran.
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e(TAG, "Logging: loadV2SuggestedClassesNoFamilyRx retrofitError " + error);
                        if (isAdded()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // An error only logs and shows a toast; the list keeps whatever adapter it
                        // had, if any.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> userFamilies) {
                        if (!isAdded()) {
                            return;
                        }
                        if (userFamilies != null) {
                            if (userFamilies.size() > 0) {
                                trackEvent(EventCategory.JOIN_CLASS,
                                        EventAction.viewed_prompt,
                                        "classes_found");
                                List<SuggestedClassesAdapter.SuggestedItem> suggestedList
                                        = new ArrayList<>();
                                // Each FamilyDisplay becomes an item with its full name and its
                                // family key id cut down to int by intValue. A fresh adapter then
                                // replaces any earlier one, so any earlier selection is dropped.
                                for (FamilyDisplay fd : userFamilies) {
                                    suggestedList.add(new SuggestedClassesAdapter.SuggestedItem(
                                            fd.getFullName(), fd.getFamilyKey().getId().intValue()));
                                }
                                adapter = new SuggestedClassesAdapter(getActivity(),
                                        suggestedList,
                                        SuggestedClassesAdapter.AdapterType.CLASS);
                                recyclerView.setAdapter(adapter);
                            } else {
                                // No suggested classes
                                trackEvent(EventCategory.JOIN_CLASS,
                                        EventAction.viewed_prompt,
                                        "classes_found_no_results");
                                // An empty list logs its own viewed label and shows a toast. No
                                // adapter is set, so Continue stays inactive.
                                Toast.makeText(getActivity(),
                                        R.string.error_no_sugg_classes_found,
                                        Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // A null list is treated like a server failure and gets the same retry
                            // message as onError.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again,
                                        Toast.LENGTH_LONG).show();
                            }
                            Log.d(TAG, "no user billing options from V2 call");
                        }
                    }
                });
    }
}
