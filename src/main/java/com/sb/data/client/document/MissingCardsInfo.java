package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * Implements both Java Serializable and GWT IsSerializable, so the same object can travel through
 * Java serialization and GWT RPC.
 */
@LegacyType("com.sb.data.client.document.MissingCardsInfo")
@WebServiceValue("missingCardsInfo")
public class MissingCardsInfo implements WebServiceObject, Serializable, IsSerializable{
	
	private static final long serialVersionUID = 1L;

	private boolean canCreateMMD = false;
	
	

	// identifies if we can add these cards to an existing deck. 
	private boolean canAppendToExistingMMD = false;

	/**
	 * availableCards and groupHas are long and read 0 until set.
	 */
	private long availableCards = 0;

	/**
	 * Starts as null, not as an empty list, and the getter returns whatever list was last set.
	 */
	private List<CardDisplay> cardsForDeck  = null;
	
	private long groupHas = 0;

	/**
	 * @return the canCreateDeck
	 */
	@JsonProperty("canCreateDeck")
	@WebServiceValue("canCreateDeck")
	public boolean canCreateMMD() {
		return canCreateMMD;
	}

	/**
	 * @param canCreateMMD the canCreateMMD to set
	 */
	public void setCanCreateMMD(boolean canCreateMMD) {
		this.canCreateMMD = canCreateMMD;
	}

	/**
	 * @return the canAppendToExistingMMD
	 */
	@JsonProperty("canAppendToExistingMMD")
	@WebServiceValue("canAppendToExistingMMD")
	public boolean canAppendToExistingMMD() {
		return canAppendToExistingMMD;
	}

	/**
	 * @param canAppendToExistingMMD the canAppendToExistingMMD to set
	 */
	public void setCanAppendToExistingMMD(boolean canAppendToExistingMMD) {
		this.canAppendToExistingMMD = canAppendToExistingMMD;
	}
	
	/**
	 * @return the availableCards
	 */
	@JsonProperty("availableCards")
	@WebServiceValue("availableCards")
	public long getAvailableCards() {
		return availableCards;
	}

	/**
	 * @param availableCards the availableCards to set
	 */
	public void setAvailableCards(long availableCards) {
		this.availableCards = availableCards;
	}
	/**
	 * @return the groupHas
	 */
	@JsonProperty("groupHas")
	@WebServiceValue("groupHas")
	public long getGroupHas() {
		return groupHas;
	}

	/**
	 * @param groupHas the groupHas to set
	 */
	public void setGroupHas(long groupHas) {
		this.groupHas = groupHas;
	}

	/**
	 * @return the cardsForDeck
	 */
	@JsonProperty("cardsForDeck")
	@WebServiceValue("cardsForDeck")
	public List<CardDisplay> getCardsForDeck() {
		return cardsForDeck;
	}

	/**
	 * @param cardsForDeck the cardsForDeck to set
	 */
	public void setCardsForDeck(List<CardDisplay> cardsForDeck) {
		this.cardsForDeck = cardsForDeck;
	}
	
	/**
     * Activities reported to the Missing Materials callers.
     */
    public static enum MISSING_MATERIALS_ACTIVITIES{
        
        CREATE_ROW,
        CREATE_SIDEBAR,
        CREATE_MAIN,
        CREATE_PREVIEW,
        PREVIEW_SIDE,
        PREVIEW_MAIN,
        PREVIEW_POP_CLOSE,
        CAN_CREATE_MMD,
        CREATE_AFTER_UPGRADE
    }
}
