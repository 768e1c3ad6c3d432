/*
 * Copies the six display fields of a CardDisplay onto a fresh CardUserDisplay, so a card from the
 * data service can be used where the user-display type is expected.
 */
package com.calnorel.util;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;

/**
 * This class provides utility methods for data objects sent by the dataservice
 * service interface (com.sb.data.client.*)
 * 
 */
public class DataObjectUtils {
	
	/**
	 * A null cardDisplay throws NullPointerException at the first getter; no other field is set on
	 * the result.
	 */
	public static CardUserDisplay asCardUserDisplay (CardDisplay cardDisplay) {
		CardUserDisplay cardUserDisplay = new CardUserDisplay();
		cardUserDisplay.setCardKey(cardDisplay.getCardKey());
		cardUserDisplay.setCardOrderNumber(cardDisplay.getCardOrderNumber());
		cardUserDisplay.setChunks(cardDisplay.getChunks());
		cardUserDisplay.setCreator(cardDisplay.getCreator());
		cardUserDisplay.setIdeaSignature(cardDisplay.getIdeaSignature());
		cardUserDisplay.setOriginalCard(cardDisplay.getOriginalCard());
		return cardUserDisplay;
	}
}
