/*
 * Background loader that builds the card list for a study session. Offline, it converts the stored
 * CardDisplay records for the id into CardUserDisplay objects. Online, it asks Scoring.tempSession
 * for the cards that match the filter and bucket, and falls back to a cached result on
 * SbHttpUsingCacheException. The returned list is never null, though it may be empty.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Flashcards;
import com.calnorel.openapi.Scoring;
import com.calnorel.util.DataObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CardUserDisplayLoader extends SbAsyncTaskLoader<List<CardUserDisplay>>  {

    private static final int NUM_PREVIEW_CARDS = 5;
    private static final int DECK_BACK = 1;

    private final String token;
    private final SessionFilter sessionFilter;
    private final SessionBucket sessionBucket;
    private final int id;
    //if true, run offline, using old flashcards data
    private final boolean offline;
    private final Random mRand = new Random();

    public CardUserDisplayLoader(Context context, String token, SessionFilter sessionFilter, SessionBucket sessionBucket,
            int id, boolean offline) {
        super(context);
        this.token = token;
        this.sessionFilter = sessionFilter;
        this.sessionBucket = sessionBucket;
        this.id = id;
        this.offline = offline;
    }

    @Override
    public List<CardUserDisplay> load() throws SbException {
        final List<CardUserDisplay> cards = new ArrayList<CardUserDisplay>();

        if(offline) {
            // Offline mode ignores sessionFilter and sessionBucket and passes the id as a document
            // id string, so 42 becomes "42".
            List<CardDisplay> cardDisplays = Flashcards.findCardsSilently(token, Integer.toString(id));
            if (cardDisplays != null) {
                for (CardDisplay cardDisplay : cardDisplays) {
                    cards.add(DataObjectUtils.asCardUserDisplay(cardDisplay));
                }
            }

        } else {
            try {
                // The filter and bucket are sent by their enum names.
                final List<CardUserDisplay> previewCards = Scoring.tempSession(token, sessionFilter.name(), sessionBucket.name(), id, 4000);
                if (previewCards != null) {
                    // For the WRONGS filter, an empty answer is turned into
                    // NoWrongsAvailableException, which separates "no missed cards" from an
                    // ordinary empty deck; for any other filter, an empty answer just yields an
                    // empty list.
                    if (previewCards.isEmpty() && sessionFilter == SessionFilter.WRONGS) {
                        throw new NoWrongsAvailableException();
                    }
                    cards.addAll(previewCards);
                }
            } catch (SbHttpUsingCacheException cacheException){
                // setException is called only when the cache actually held cards; with a null
                // cached result the exception is dropped and an empty list is returned.
                if (cacheException.getResult() != null){
                    cards.addAll((List<CardUserDisplay>) cacheException.getResult());
                    setException(cacheException);
                }
            }
        }
        return cards;
    }
}
