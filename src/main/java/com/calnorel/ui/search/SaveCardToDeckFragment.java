/*
 * Lists the current user's decks so a card (term, definition and original id) can be saved into
 * one, or lets the user make a new deck for it. onViewCreated reads the card fields from the
 * arguments and starts getDocumentsV2, which fetches all documents, keeps DECK entries created by
 * the stored user id, sorts them newest first and passes them with the card fields to
 * SaveCardToDeckAdapter. The create button opens AnswersDeckCreateDialogFragment with the same
 * card fields. finishCreatingDeck updates a deck's settings and hands the deck and card details
 * back to the hosting activity as its result before finishing it. The progress bar is shown while
 * a request runs and hidden when it ends, if the fragment is still added.
 */
package com.calnorel.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SaveCardToDeckFragment extends AbstractSbFragment {

    /**
     * Used both as the log tag and as the fragment tag when the create-deck dialog is shown.
     */
    private static final String TAG = SaveCardToDeckFragment.class.getSimpleName();

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Filled only from the arguments bundle, so they stay null when no arguments were given.
     */
    private String term, definition, originalId;
    /**
     * Passed through unchanged to the adapter and to the result intent; Bundle.getInt gives 0 when
     * the key is missing.
     */
    private int homeworkHelpPosition;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_save_card_to_deck, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        LinearLayout createDeckButton = (LinearLayout) view.findViewById(R.id.create_deck_button);
        createDeckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeckCreateDialog();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.choose_deck_recycler_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments nothing is fetched, so the list stays empty and the progress bar is
        // never shown.
        Bundle data = getArguments();
        if(data != null) {
            originalId = data.getString("EXTRA_ORIGINAL_ID");
            term = data.getString("EXTRA_DOCUMENT_TERM");
            definition = data.getString("EXTRA_DOCUMENT_DEFINITION");
            homeworkHelpPosition = data.getInt("EXTRA_POSITION");

            // Called after the card fields are set, because the adapter built on success copies
            // them in.
            getDocumentsV2();
        }
    }

    /**
     * The dialog is created in every case but shown only while the fragment is attached, through
     * the activity's support fragment manager.
     */
    public void showDeckCreateDialog () {
        AnswersDeckCreateDialogFragment deckCreateDialogFragment = AnswersDeckCreateDialogFragment.getInstance(term, definition, originalId);

        if (isAdded() && getActivity() != null) {
            deckCreateDialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Sends the deck settings for deckId to the server, then on success returns RESULT_OK with the
     * deck id and title, the card ids, the term, the definition and the position, and closes the
     * activity.
     */
    public void finishCreatingDeck(boolean isPublic, final String newCardId, int folderId, final String deckId, final String deckTitle) {
        progressBar.setVisibility(View.VISIBLE);

        // isPublic picks the "public" or "private" privacy value, while anonymous and isDraft are
        // always sent as false, so the deck is saved as a named, non-draft deck in folderId.
        Map<String, Object> deckData = new HashMap<>();
        deckData.put("name", deckTitle);
        deckData.put("folder", folderId);
        deckData.put("anonymous", false);
        deckData.put("privacy", isPublic ? "public" : "private");
        deckData.put("isDraft", false);

        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(deckId, deckData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object response) {
                        // String.valueOf turns a null id into the text "null" rather than leaving
                        // the extra null.
                        final Intent data = new Intent();
                        data.putExtra("EXTRA_DECK_ID", String.valueOf(deckId));
                        data.putExtra("EXTRA_DECK_NAME", deckTitle);
                        data.putExtra("EXTRA_ORIGINAL_ID", String.valueOf(originalId));
                        data.putExtra("EXTRA_NEW_ID", String.valueOf(newCardId));
                        data.putExtra("EXTRA_DOCUMENT_TERM", term);
                        data.putExtra("EXTRA_DOCUMENT_DEFINITION", definition);
                        data.putExtra("EXTRA_POSITION", homeworkHelpPosition);

                        // Skips the result when the fragment has been detached, so a late response
                        // cannot touch a missing activity.
                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);

                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the activity stays open and only a short toast is shown, so
                        // the user can try again.
                        Log.e(TAG, String.valueOf(throwable.getMessage()));

                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "Failed to update new deck", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Loads every document from the server, turns the user's decks into DeckItem rows and binds
     * them to the recycler view, or shows an error toast on failure.
     */
    private void getDocumentsV2() {
        progressBar.setVisibility(View.VISIBLE);

        ApiV2RestClient.getApiV2Client().getDocuments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<Object>>() {
                    @Override
                    public void call(ArrayList<Object> decks) {
                        // Returns before any view or resource is touched if the fragment was
                        // detached while the request ran.
                        if (!isAdded()) {
                            return;
                        }

                        progressBar.setVisibility(View.GONE);

                        List<DeckItem> deckItems = new LinkedList<>();

                        Gson gson = new Gson();
                        for (int i = 0; i < decks.size(); i++) {
                            // Each raw element is turned back into JSON with Gson and parsed as a
                            // JSONObject, so its fields can be read by name whatever its runtime
                            // type.
                            String deck = gson.toJson(decks.get(i));

                            try {
                                JSONObject jsonDeck = new JSONObject(deck);
                                // A missing field makes the JSONObject getters throw
                                // JSONException, which skips only that entry and keeps the loop
                                // going; type matching ignores case, so "deck" also passes.
                                if(jsonDeck.getString("type").equalsIgnoreCase("DECK")) {
                                    JSONObject creator = jsonDeck.getJSONObject("creator");

                                    // Only decks whose creator id equals the stored user id are
                                    // offered.
                                    if (creator.getInt("id") == PreferenceUtils.getUserId(getContext())) {
                                        String name = jsonDeck.getString("name");
                                        // createdOn is read as a double and cast to long
                                        // milliseconds for Date, and id is later truncated to int
                                        // in DeckItem, so 1234.0 becomes 1234.
                                        double createdDate = jsonDeck.getDouble("createdOn");
                                        double id = jsonDeck.getDouble("id");

                                        deckItems.add(new DeckItem(name, new Date((long) createdDate), id));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG, e.getMessage());
                            }
                        }

                        // The negated compareTo puts newer dates first: with dates of 10 and 20
                        // ms, compare returns 1 for (10, 20), so the 20 ms deck comes first.
                        Collections.sort(deckItems, new Comparator<DeckItem>() {
                            @Override
                            public int compare(DeckItem o1, DeckItem o2) {
                                return -o1.getCreatedDate().compareTo(o2.getCreatedDate());
                            }
                        });

                        // Layout manager, divider and adapter are set only once data arrives, so
                        // the list is empty until then.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        SaveCardToDeckAdapter adapter = new SaveCardToDeckAdapter(getActivity(), deckItems, originalId, term, definition, homeworkHelpPosition);
                        recyclerView.addItemDecoration(new Divider(getResources().getDrawable(R.drawable.divider_grey)));
                        recyclerView.setAdapter(adapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d(TAG, String.valueOf(throwable.getMessage()));

                        if (isAdded() && getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Error getting decks", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Draws the given drawable as a line under each visible row, across the list's width inside
     * its left and right padding.
     */
    private class Divider extends RecyclerView.ItemDecoration {
        private Drawable divider;

        Divider(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each line starts just below the row's bottom margin and is as tall as the
                // drawable's intrinsic height, so a drawable with no intrinsic height gives a
                // zero-height line.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * One row of the deck list: title, creation date used for sorting, and a numeric id.
     */
    class DeckItem {
        private String title;
        private Date createdDate;
        private int id;

        DeckItem(String title, Date createdDate, double id) {
            this.title = title;
            this.createdDate = createdDate;
            // The cast drops any fraction, and ids beyond the int range do not keep their value.
            this.id = (int) id;
        }

        String getTitle() {
            return title;
        }

        Date getCreatedDate() {
            return createdDate;
        }

        int getId() {
            return id;
        }
    }
}
