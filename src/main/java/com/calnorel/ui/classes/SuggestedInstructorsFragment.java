/*
 * Lets the user pick one instructor for a class family and then join that class. Family id and
 * name come from the fragment arguments in onCreate, and onActivityCreated starts a background
 * request for the family's groups, which onNext turns into a selectable list. The join button
 * reads the selected id from the adapter and posts it with the family name. On success the host
 * activity finishes with RESULT_OK and the returned folder; on failure a toast appears and the
 * screen stays open. Both requests are held as subscriptions so onDestroyView can cancel them, and
 * each callback checks isAdded before touching the progress bar or list.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestedInstructorsFragment extends AbstractSbFragment {
    private static final String TAG = SuggestedInstructorsFragment.class.getSimpleName();
    /**
     * Stays -1 when the fragment has no arguments or lacks the key, and loadV2GroupsForFamilyRx
     * sends whatever value is held.
     */
    private int familyId = -1;
    /**
     * Sent as the new folder's name when joining, and stays empty without arguments.
     */
    private String familyName = "";

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Null until the groups load returns a non-empty list, and the join button treats a null
     * adapter as no selection.
     */
    private SuggestedClassesAdapter adapter;
    /**
     * Kept so onDestroyView can cancel the load; addSubscription also blocks a second join while
     * one is in flight.
     */
    private Subscription loadSubscription;
    private Subscription addSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onActivityCreated starts the load, so familyId is
        // already set when the request is built.
        Bundle extras = getArguments();
        if (extras != null) {
            familyId = extras.getInt("FAMILY_ID_EXTRA", -1);
            familyName = extras.getString("FAMILY_NAME_EXTRA", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggested_instructor, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.suggested_instructor_recyc_view);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Draws a light grey divider between rows, using the adapter's own decoration class.
        recyclerView.addItemDecoration(new SuggestedClassesAdapter.Divider(getResources().getDrawable(R.drawable.divider_light_grey)));

        LinearLayout backButton = (LinearLayout) view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_back, "classes_found_instructor");
                // The analytics event is sent first, even if the fragment has already detached;
                // only the navigation needs the activity.
                if (getActivity() == null) {
                    return;
                }

                // Only a SuggestedClassesActivity host can switch back to the classes list, so any
                // other host ignores the tap.
                if (getActivity() instanceof SuggestedClassesActivity) {
                    ((SuggestedClassesActivity) getActivity()).showClassesList();
                }
            }
        });

        LinearLayout closeButton = (LinearLayout) view.findViewById(com.calnorel.edu.R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_close, "classes_found_instructor");

                if (getActivity() == null) {
                    return;
                }

                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                getActivity().finish();
            }
        });

        RelativeLayout addButton = (RelativeLayout) view.findViewById(R.id.join_class_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // the list may not be loaded yet; treat that as no selection
                int instructorId = adapter != null ? adapter.getSelectedItemId() : -1;
                // Any negative id stops here with a prompt, so trackEvent and the request run only
                // for a real selection.
                if (instructorId < 0) {
                    Toast.makeText(getActivity(), "Please select an instructor to continue",  Toast.LENGTH_SHORT).show();
                    return;
                }

                trackEvent(EventCategory.JOIN_CLASS, EventAction.clicked_prompt_action, "classes_found_instructor");
                // The family name becomes the folder name, and the selected row id, which is a
                // group id, is sent as the group.
                addChosenInstructorAndClass(familyName, instructorId);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Cancelling both requests stops their callbacks from reaching views that are about to be
        // released; the isAdded checks cover callbacks already queued.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (addSubscription != null) {
            addSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so progressBar and recyclerView are already bound when the load
        // shows the spinner.
        loadV2GroupsForFamilyRx();
    }

    private void loadV2GroupsForFamilyRx() {
        progressBar.setVisibility(View.VISIBLE);

        // The request runs on the io scheduler and its results arrive on the main thread, because
        // the callbacks update views and show toasts.
        loadSubscription = ApiV2RestClient.getApiV2Client( FamilyDisplay.class, new FamilyDisplayDeserializer(),
                                        GroupKey.class, new GroupKeyDeserializer())
                .getGroupsForFamilyRx(familyId)
                .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ArrayList<GroupDisplay>>() {
                            @Override
                            public void onCompleted() {
                                // The spinner is hidden in the terminal callbacks rather than in
                                // onNext, so it stays visible until the stream ends either way.
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + retrofitError);
                                // After a failure the list stays empty and adapter stays null, so
                                // the join button keeps reporting no selection.
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onNext(ArrayList<GroupDisplay> groupDisplays) {
                                if ( !isAdded() ) {
                                    return;
                                }
                                // Each group becomes one row made of its name and its key id
                                // narrowed to int; for example a group named "Algebra" with id 305
                                // gives the row ("Algebra", 305), whose id the join button later
                                // reads.
                                if (groupDisplays != null && !groupDisplays.isEmpty()) {
                                    // The viewed event is tracked only when at least one
                                    // instructor is listed.
                                    trackEvent(EventCategory.JOIN_CLASS, EventAction.viewed_prompt, "classes_found_instructor");
                                    ArrayList<SuggestedClassesAdapter.SuggestedItem> suggestedItems = new ArrayList<>();
                                    for (GroupDisplay group : groupDisplays) {
                                        suggestedItems.add(new SuggestedClassesAdapter.SuggestedItem(  group.getName(),
                                                                                                                group.getGroupKey().getId().intValue()));
                                    }
                                    // A new adapter is built for each load and replaces any
                                    // earlier one, so the selection starts over.
                                    adapter = new SuggestedClassesAdapter(getActivity(), suggestedItems, SuggestedClassesAdapter.AdapterType.INSTRUCTOR);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    // A null or empty reply gets the same server error toast as a
                                    // failure, and adapter stays unset.
                                    if (isAdded() && getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
    }

    /**
     * Posts the join as a map with keys "name" and "group"; for example familyName "Algebra" and
     * id 305 give {name=Algebra, group=305}.
     */
    private void addChosenInstructorAndClass(String folderName, int chosenGroupId) {
        // for the found instructor, don't have a groupKeyId
        // so instead we pass the groupId from the instructor (which is actually a group)
        if (addSubscription != null && !addSubscription.isUnsubscribed()) {
            // Taps while a join is in flight are ignored; RxJava 1 unsubscribes the subscriber
            // after onCompleted or onError, so a retry is allowed once the previous request ends.
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("name", folderName);
        params.put("group", chosenGroupId);

        // The spinner stays visible until onCompleted or onError hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Same threading as the load: the network call runs on io and the callbacks run on the
        // main thread.
        addSubscription = ApiV2RestClient.getApiV2Client(true,
                                       FolderKey.class,    new FolderKeyDeserializer(),
                                       GroupKey.class,     new GroupKeyDeserializer(),
                                       UserKey.class,      new UserKeyDeserializer())
                .addClassInterestPostV2Rx(params)
                .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FolderDisplay>() {
                            @Override
                            public void onCompleted() {
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                Log.e(TAG, "Logging: postClassRx " + retrofitError);
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                }
                                if (getActivity() != null) {
                                    // Errors show a message about a possible duplicate and leave
                                    // the screen open so the user can pick again.
                                    Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onNext(FolderDisplay folderDisp) {
                                // Both checks are needed because the success path sets the result
                                // on the host activity and finishes it.
                                if (!isAdded() || getActivity() == null) {
                                    return;
                                }
                                if (folderDisp != null) {
                                    // On success a toast names the folder, a join event with no
                                    // properties is sent, and the folder goes back to the caller
                                    // under EXTRA_ADDED_FOLDER_DISPLAY with RESULT_OK.
                                    Toast.makeText(getActivity(), folderDisp.getName() + " has been added", Toast.LENGTH_SHORT).show();
                                    LinkedHashMap<String, Object> eventProperties = new LinkedHashMap<>();
                                    Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Class, eventProperties);
                                    Intent resultData = new Intent();
                                    resultData.putExtra("EXTRA_ADDED_FOLDER_DISPLAY", folderDisp);
                                    getActivity().setResult(Activity.RESULT_OK, resultData);
                                    getActivity().finish();
                                } else {
                                    // A null folder counts as a failure: the activity stays open
                                    // and nothing is returned.
                                    Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
    }
}
