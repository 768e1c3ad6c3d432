/*
 * Loads a deck's cards and toggles card mastery. Both card fetches run the decoded list through
 * AudioUtil.fixAudioTypeBasedOnUrlExtension before returning it, so the normal and silent
 * endpoints hand back lists prepared the same way.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.card.CardDisplay;
import com.calnorel.audio.AudioUtil;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Flashcards extends SbAbstractOpenApi {
    
	@SuppressWarnings("unchecked")
	public static List<CardDisplay> findCards(String token, String documentId) throws SbException {
	    List<CardDisplay> results = (List<CardDisplay>) new SbGetRequest().execute(
				"document/{deckId}/cards.{format}?token={token}",
				List.class,
				documentId,
				"json",
				token);
        AudioUtil.fixAudioTypeBasedOnUrlExtension(results);

        return results;
	}
    
    /**
     * Like findCards, but uses the cardsSilently endpoint.
     */
    public static List<CardDisplay> findCardsSilently(String token, String documentId) throws SbException {
        List<CardDisplay> results = (List<CardDisplay>) new SbGetRequest().execute(
                "document/{deckId}/cardsSilently.{format}?token={token}", 
                    List.class, documentId, "json", token);
        AudioUtil.fixAudioTypeBasedOnUrlExtension(results);

        return results;
    }

    /**
     * Marking a card mastered is a GET to the master path whose reply is checked by ok. Unmarking
     * is a DELETE to the same path and returns true whenever that call returns without an
     * exception.
     */
    public static boolean toggleMastery(String token, int cardId, boolean mastery) throws SbException {
        if (mastery) {
            String resp = (String) new SbGetRequest().execute(
                        "card/{cardId}/master.{format}?token={token}", 
                            String.class, cardId, "json", token);
            return ok(resp);
        }
        else {
            new SbDeleteRequest().execute("card/{cardId}/master.{format}?token={token}",
                    cardId, "json", token);
            return true;
        }
    }
}
