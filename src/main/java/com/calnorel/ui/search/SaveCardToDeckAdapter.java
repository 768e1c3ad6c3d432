/*
 * Lists the user's decks, showing each title and formatted creation date, and saves the card to
 * whichever deck is tapped. A tap builds one card from the term and definition after adjusting
 * their paragraph tags, then posts it to the deck on an I/O thread while a modal progress dialog
 * is shown. On the main thread, a success reads the new card id from the response and finishes the
 * hosting activity with a result intent holding the deck, card and term details. A failure
 * dismisses the dialog and shows a toast.
 */
package com.calnorel.ui.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The list is held by reference, so changes the fragment makes to it show up after a notify call.
 */
class SaveCardToDeckAdapter extends RecyclerView.Adapter<SaveCardToDeckAdapter.ViewHolder> {

    private static final String TAG = SaveCardToDeckAdapter.class.getSimpleName();

    private Context context;
    private List<SaveCardToDeckFragment.DeckItem> resultList;
    private String originalId;
    private String term;
    private String definition;
    /**
     * Not sent to the server; only echoed back in the result intent under EXTRA_POSITION.
     */
    private int homeworkHelpPosition;

    public SaveCardToDeckAdapter(Context context, List<SaveCardToDeckFragment.DeckItem> resultList, String originalId, String term, String definition, int position) {
        this.context = context;
        this.resultList = resultList;
        this.originalId = originalId;
        this.term = term;
        this.definition = definition;
        this.homeworkHelpPosition = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_save_card_to_deck, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SaveCardToDeckFragment.DeckItem item = resultList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate and not cancelable, so the user cannot tap another deck until the
                // request ends.
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Saving answer to deck", true, false);
                List<AddCardWrapper> addCardWrapperList = new ArrayList<>();
                AddCardFront front = new AddCardFront("TEXT", cleanUpHtml(term), 1);
                AddCardBack back = new AddCardBack("TEXT", cleanUpHtml(definition), 2);
                // This fixed value is sent as the position of every card, independent of
                // homeworkHelpPosition.
                int position = 1515151515;
                // Front and back are typed "TEXT" with sides 1 and 2, and originalId links the
                // card to its source document.
                AddCard card = new AddCard(front, back, "0", originalId, position);
                AddCardWrapper addCardWrapper = new AddCardWrapper(card);
                addCardWrapperList.add(addCardWrapper);

                ApiV2RestClient.getApiV2Client().addCardsToDeck(String.valueOf(item.getId()), addCardWrapperList)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object cardResponse) {
                                progressDialog.dismiss();
                                // Only the hosting activity can receive the result, so with any
                                // other context the dialog closes and nothing else happens.
                                if (context instanceof SaveCardToDeckActivity) {
                                    Gson gson = new Gson();
                                    // The response arrives untyped, so it is written back to JSON
                                    // to read nested fields. For example, {"newCards":{"0":123}}
                                    // gives a card id of 123.
                                    String json = gson.toJson(cardResponse);
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        int newCardId = object.getJSONObject("newCards").getInt("0");

                                        Intent intent = new Intent();
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DECK_ID, String.valueOf(item.getId()));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DECK_NAME, item.getTitle());
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_ORIGINAL_ID, String.valueOf(originalId));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_NEW_ID, String.valueOf(newCardId));
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DOCUMENT_TERM, term);
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_DOCUMENT_DEFINITION, definition);
                                        intent.putExtra(SaveCardToDeckActivity.EXTRA_POSITION, homeworkHelpPosition);

                                        ((SaveCardToDeckActivity) context).setResult(Activity.RESULT_OK, intent);
                                        ((SaveCardToDeckActivity) context).finish();
                                    } catch (JSONException e) {
                                        // A response without that field leaves the activity open
                                        // with the dialog already closed and no toast shown.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                progressDialog.dismiss();
                                // The message may be null, so it is turned into a string before
                                // logging.
                                if (throwable != null) {
                                    Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
                                }
                                Toast.makeText(context, "Failed to add answer to deck", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        holder.deckTitle.setText(item.getTitle());
        // The creation date is shown through the shared date formatter.
        holder.deckCreationDate.setText(DateUtils.formatSimpleDate(item.getCreatedDate()));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView deckTitle;
        private TextView deckCreationDate;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            deckTitle = (TextView) itemView.findViewById(R.id.deck_name);
            deckCreationDate = (TextView) itemView.findViewById(R.id.deck_created_date);
        }
    }

    /**
     * Input must be non-null. Opening p tags are removed, and each closing tag becomes two line
     * breaks, so "<p>a</p><p>b</p>" becomes "a<br /><br />b<br /><br />". The spacing in a font
     * color attribute is also tightened.
     */
    private String cleanUpHtml(String input) {
        return input.replaceAll("<[pP]>", "")
                .replaceAll("</[pP]>", "<br /><br />")
                .replace("<font color =", "<font color=");
    }
}
