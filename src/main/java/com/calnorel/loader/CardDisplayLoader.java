/*
 * Background loader that returns the cards of one document, identified by its string id, through
 * Flashcards.findCardsSilently.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.card.CardDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Flashcards;

import java.util.List;

public class CardDisplayLoader extends SbAsyncTaskLoader<List<CardDisplay>> {
    private final String token;
    private final String documentId;

    public CardDisplayLoader(Context context, final String token, final String documentId) {
        super(context);
        this.token = token;
        this.documentId = documentId;
    }

    @Override
    public List<CardDisplay> load() throws SbException {
        // The list is returned as is, so a null result reaches the caller unchanged.
        return Flashcards.findCardsSilently(token, documentId);
    }
}
