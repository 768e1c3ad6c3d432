/*
 * Binds homework-help search results into list rows and wires each row's save button either to
 * remove the card from a deck or to open a screen for saving it. setSearchResultView receives a
 * result object, its holder and its position, fills the row only for HomeworkHelpResult and
 * returns false for any other object. The result's checked flag picks the save-button branch. A
 * checked card is removed through the v2 REST client off the main thread, and on success the
 * fragment, if still alive, gets undoDelete with the card's data. An unchecked card starts
 * SaveCardToDeckActivity for a result through the fragment, which is held only through a
 * WeakReference so the adapter does not keep it reachable.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.card.DeleteCard;
import com.sb.data.client.document.card.DeleteCardWrapper;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AnswersSearchResultRecycAdapter extends SearchResultBaseAdapter  {
    /**
     * Tag used by Log.e when removing a card fails.
     */
    private static final String TAG = AnswersSearchResultRecycAdapter.class.getSimpleName();

    /**
     * Read with get() both at bind time, for Glide and activity starts, and later inside the
     * network callback, where it is null-checked because the fragment may have been cleared by
     * then.
     */
    private WeakReference<Fragment> fragment;
    /**
     * Used to reach SbApplication for analytics events and to build the Intent and the Toast.
     */
    private Context context;

    AnswersSearchResultRecycAdapter(Context context, Fragment fragment, List<Object> searchResults){
        super(context, searchResults);
        this.context = context;
        this.fragment = new WeakReference<>(fragment);
    }
    /*
        Here we specify how the data from our objects are used to
        populate the view. We check for values and mask as needed.
     */
    @Override
    protected boolean setSearchResultView(Object object, ViewHolder holder, int position) {
        // Only HomeworkHelpResult is bound here; any other object falls through to return false.
        if(object instanceof HomeworkHelpResult){
            final HomeworkHelpResult document = (HomeworkHelpResult) object;
            // Term and definition may carry HTML markup, which Html.fromHtml renders; a null value
            // sets empty text so a reused holder does not keep text from an earlier item.
            if(document.getTerm() != null){
                holder.titleText.setText(Html.fromHtml(document.getTerm()));
            }else{
                holder.titleText.setText("");
            }
            if(document.getDefinition() != null){
                holder.descriptionText1.setText(Html.fromHtml(document.getDefinition()));
            }else{
                holder.descriptionText1.setText("");
            }
            // With an author present, null name parts become "" so the strings built below never
            // contain "null".
            if(document.getAuthor() != null){
                String firstName = document.getAuthor().getFirstName();
                String lastName = document.getAuthor().getLastName();
                if(firstName == null){
                    firstName = "";
                }
                if(lastName == null){
                    lastName = "";
                }
                if(!StringUtils.isNullOrEmpty(document.getAuthor().getFolderName())){
                    holder.secondItemText1.setVisibility(View.VISIBLE);
                    holder.secondItemText1.setText(document.getAuthor().getDocumentName());
                }else{
                    holder.secondItemText1.setVisibility(View.GONE);
                }
                // With first name "Ann", last name "Lee" and a count of 3 this gives "By Ann Lee •
                // Used 3 times"; without a count it gives only "By Ann Lee".
                if(document.getNumAuthors() != null){
                    holder.secondItemText2.setText("By " + firstName + " " + lastName + " \u2022 Used " + Long.toString(document.getNumAuthors()) + " times");
                }else{
                    holder.secondItemText2.setText("By " + firstName + " " + lastName);
                }
                // A picture link hides the initials and loads the image circle-cropped, with Glide
                // tied to the fragment's lifecycle.
                if(!StringUtils.isNullOrEmpty(document.getAuthor().getPicLink())){
                    String picLink = document.getAuthor().getPicLink();
                    holder.initialsText.setVisibility(View.INVISIBLE);
                    Glide.with(fragment.get())
                            .load(picLink)
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.image);

                }else{
                    // Clearing any pending Glide load on this ImageView first keeps a late load
                    // for an earlier item from overwriting the grey circle set next.
                    holder.initialsText.setVisibility(View.VISIBLE);
                    Glide.with(holder.image).clear(holder.image);
                    holder.image.setImageResource(R.drawable.circle_grey);
                    // Initials are the uppercased first character of each non-empty name part:
                    // "ann" and "lee" give "AL", "ann" and "" give "A".
                    String firstInitial = (!StringUtils.isNullOrEmpty(firstName) && firstName.length() > 0) ? firstName.substring(0,1) : firstName;
                    String lastInitial = (!StringUtils.isNullOrEmpty(lastName) && lastName.length() > 0 ) ? lastName.substring(0,1) : lastName;
                    String initials = firstInitial.toUpperCase() + lastInitial.toUpperCase();
                    holder.initialsText.setText(initials);
                }
            }else{
                // Without an author the row gets blank texts, empty initials and the grey circle,
                // and any earlier image load is cleared.
                holder.secondItemText1.setText("");
                holder.secondItemText2.setText("");
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText("");
                Glide.with(holder.image).clear(holder.image);
                holder.image.setImageResource(R.drawable.circle_grey);
            }
            // The checked flag sets both the icon and the click action; the listener is replaced
            // on every bind, so it captures this document and position.
            if(document.isChecked()){
                holder.saveToDeckButtonImage.setImageResource(R.drawable.ic_save_to_deck_blue);
                holder.saveToDeckButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SbApplication)context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS,
                                EventAction.clicked_card_result, "remove card",0L);
                        ((SbApplication)context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS,
                                EventAction.removed_card,String.valueOf(position), 0L);
                        // The removal request wraps a single DeleteCard built from the id the card
                        // received when it was added to the deck.
                        List<DeleteCardWrapper> wrappers = new ArrayList<>();
                        wrappers.add(new DeleteCardWrapper(new DeleteCard(Integer.valueOf(document.getIdAfterAddedToDeck()))));
                        // The request runs on the io scheduler and its result is delivered on the
                        // main thread, where the fragment and the Toast can be touched.
                        ApiV2RestClient.getApiV2Client()
                                .removeCardsFromDeck(document.getDeckId(), wrappers)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Object>() {
                                    @Override
                                    public void call(Object o) {
                                        // Only a fragment that is still present is cast to
                                        // SearchFragment and given the position, deck and card
                                        // fields; the author's card id is passed as a string, or
                                        // null when there is no author.
                                        Fragment f = fragment.get();
                                        if(f != null){
                                            ((SearchFragment) f).undoDelete(position, document.getDeckName(), document.getDeckId(),
                                                    document.getAuthor() != null ? String.valueOf(document.getAuthor().getCardId()) : null,
                                                    document.getTerm(), document.getDefinition());
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A failure is logged and shown as a short toast; the row
                                        // itself is left as it is.
                                        Log.e(TAG, "Failed to delete card from deck", throwable);
                                        Toast.makeText(context, "Failed to delete card from deck", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            }else{
                holder.saveToDeckButtonImage.setImageResource(R.drawable.ic_save_to_deck_white);
                holder.saveToDeckButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SbApplication)context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS,
                                EventAction.clicked_card_result, "add card",0L);
                        ((SbApplication)context.getApplicationContext()).sendGoogleAnalyticsEvent(EventCategory.SEARCH_RESULTS,
                                EventAction.added_card,String.valueOf(position), 0L);
                        // The activity receives the author's card id (null without an author), the
                        // term, the definition and the row position, and it is started through the
                        // fragment so the result is returned to that fragment.
                        Intent intent = new Intent(context, SaveCardToDeckActivity.class);
                        intent.putExtra("EXTRA_ORIGINAL_ID", document.getAuthor() != null ? String.valueOf(document.getAuthor().getCardId()) : null);
                        intent.putExtra("EXTRA_DOCUMENT_TERM", document.getTerm());
                        intent.putExtra("EXTRA_DOCUMENT_DEFINITION", document.getDefinition());
                        intent.putExtra("EXTRA_POSITION",position);
                        fragment.get().startActivityForResult(intent, SaveCardToDeckActivity.REQUEST_SAVE_CARD_TO_DECK);
                    }
                });
            }
            // Returning true marks the item as handled by this adapter.
            return true;
        }
        return false;
    }

    @Override
    protected int getSearchResultLayout() {
        // Layout inflated for each answer row.
        return R.layout.recyc_item_searchresult_answers;
    }

}
