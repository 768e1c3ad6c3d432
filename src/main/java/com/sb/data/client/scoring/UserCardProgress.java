/*
 * Records one user's history on one card: the user and card keys, a list of Boolean scores, a
 * float score and a mastered flag, each stored and returned as set with no derived logic.
 */
package com.sb.data.client.scoring;

import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.user.UserKey;

import java.util.List;

/**
 * Progress of a given user on a single card
 */
public class UserCardProgress extends SbMongoDBObject{
	
	private static final long serialVersionUID = 1L;
	
	private UserKey user;
	private CardKey card;
	/**
	 * Nothing keeps cardScores and cardScore in step, so setting one leaves the other as it was.
	 */
	private List<Boolean> cardScores;
	private float cardScore;
	/**
	 * Starts false and changes only through setMastered.
	 */
	private boolean mastered=false;
	
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}
	public CardKey getCard() {
		return card;
	}
	public void setCard(CardKey card) {
		this.card = card;
	}
	
	public List<Boolean> getCardScores() {
		return cardScores;
	}
	public void setCardScores(List<Boolean> cardScores) {
		this.cardScores = cardScores;
	}
	
	public float getCardScore() {
		return cardScore;
	}
	
	public void setCardScore(float cardScore) {
		this.cardScore = cardScore;
	}
	
	public boolean isMastered() {
		return mastered;
	}
	public void setMastered(boolean mastered) {
		this.mastered = mastered;
	}
	
}
