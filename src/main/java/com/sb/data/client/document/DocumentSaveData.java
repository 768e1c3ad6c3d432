package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardKey;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Sent both through GWT RPC and Java serialisation, so every field type must stay serialisable for
 * both.
 */
public class DocumentSaveData implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	private DocumentKey savedDocument;
	/**
	 * Null until setNewCards is called. Being a map, each temporary id maps to at most one
	 * CardKey.
	 */
	private Map<Integer, CardKey> newCards;
	private Date timeInitiated;
	/**
	 * Boxed, so null means no frequency was set.
	 */
	private Integer saveFrequency;
	
	public DocumentKey getSavedDocument() {
		return savedDocument;
	}
	public void setSavedDocument(DocumentKey savedDocument_) {
		this.savedDocument = savedDocument_;
	}
	
	/**
	 * Return a map from the temporary id to the permanent id of each of the cards that
	 * were created during the save process
	 */
	public Map<Integer, CardKey> getNewCards() {
		return newCards;
	}
	public void setNewCards(Map<Integer, CardKey> newCards) {
		this.newCards = newCards;
	}

	public void setTimeInitiated(Date timeInitiated) {
		this.timeInitiated = timeInitiated;
	}
	public Date getTimeInitiated() {
		return timeInitiated;
	}
	public Integer getSaveFrequency() {
		return saveFrequency;
	}
	public void setSaveFrequency(Integer saveFrequency) {
		this.saveFrequency = saveFrequency;
	}
}
