/*
 * Holds deck-related figures and a collection of cards, and can be sent by Java serialization or
 * GWT RPC through IsSerializable. Each field has a plain getter and setter, and no logic here
 * links them.
 */
package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.mongo.MongoCard;

import java.io.Serializable;
import java.util.Collection;

public class MissingCardsInfoExtended implements Serializable, IsSerializable{
	
	private static final long serialVersionUID = 1L;

	
	private DocumentKey existingMMD; 
	/**
	 * The int fields read as 0 until their setters are called.
	 */
	private int existingMMDSize;
	private int cardsInGroup;
	private int otherDeckAuthors;
	
	/**
	 * The accessors are named getNewCardsForMMD and setNewCardsForMMD. The setter keeps the
	 * caller's collection reference, so later changes to that collection show here.
	 */
	private Collection<MongoCard> cardsForMMD;

	public DocumentKey getExistingMMD() {
		return existingMMD;
	}

	public void setExistingMMD(DocumentKey existingMMD) {
		this.existingMMD = existingMMD;
	}

	public int getExistingMMDSize() {
		return existingMMDSize;
	}

	public void setExistingMMDSize(int existingMMDSize) {
		this.existingMMDSize = existingMMDSize;
	}

	public int getCardsInGroup() {
		return cardsInGroup;
	}

	public void setCardsInGroup(int cardsInGroup) {
		this.cardsInGroup = cardsInGroup;
	}
	
	public void setNewCardsForMMD(Collection<MongoCard> cardsForMMD) {
		this.cardsForMMD = cardsForMMD;
	}
	
	public Collection<MongoCard> getNewCardsForMMD() {
		return this.cardsForMMD;
	}

	public int getOtherDeckAuthors() {
		return otherDeckAuthors;
	}

	public void setOtherDeckAuthors(int otherDeckAuthors) {
		this.otherDeckAuthors = otherDeckAuthors;
	}

	
	
}
