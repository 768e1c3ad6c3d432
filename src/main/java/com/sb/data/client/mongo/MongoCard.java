/*
 * Holds one card as it is stored: its id, author, time stamps, front and back signatures, ordered
 * chunk list and the optional id of the card it was made from. The static converters turn lists of
 * stored cards into keys or display objects, numbering cards from 1 by list position and handing
 * chunk conversion to MongoChunk.convertBase. Equality, hashing and ordering all rest on id alone,
 * so two cards with the same id but different content compare equal. updateFrom copies another
 * card's state into this instance in place.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Unknown JSON properties are ignored on read, and null fields such as originalID or chunks are
 * left out on write.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MongoCard implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both signatures default to 0 and are only joined as "front,back" by convertDisplay, so 12
	 * and 34 give the idea signature "12,34".
	 */
	private long frontSignature;
	private long backSignature;
	private int id;
	private Date timeCreated;
	private Date timeUpdated;
	/**
	 * Never set by either constructor; it changes only through its setter or updateFrom.
	 */
	private Date timeIndexed;
	private boolean ideaGraph;
	private int authorID;
	private List<MongoChunk> chunks;
	/**
	 * Boxed so it can be null for a card not made from another; the converters skip the
	 * original-card link when it is null.
	 */
	private Integer originalID;

	/**
	 * Leaves every field at its default: chunks and originalID null, signatures 0, ideaGraph
	 * false.
	 */
	public MongoCard() {
	}

	/**
	 * timeUpdated starts as the same Date object as timeCreated, and the chunk list is kept by
	 * reference rather than copied; originalID stays null when no original key is given.
	 */
	public MongoCard(int id, Date timeCreated, int authorID,
			List<MongoChunk> mongoChunks, CardKey originalCardKey) {
		this.id = id;
		this.timeCreated = timeCreated;
		this.timeUpdated = timeCreated;
		this.authorID = authorID;
		this.chunks = mongoChunks;
		this.ideaGraph = false;

		if (originalCardKey != null) {
			this.originalID = originalCardKey.getId();
		}
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getFrontSignature() {
		return frontSignature;
	}

	public void setFrontSignature(long frontSignature) {
		this.frontSignature = frontSignature;
	}

	public long getBackSignature() {
		return backSignature;
	}

	public void setBackSignature(long backSignature) {
		this.backSignature = backSignature;
	}

	public Date getTimeCreated() {
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	public Date getTimeUpdated() {
		return timeUpdated;
	}

	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}

	public Date getTimeIndexed() {
		return timeIndexed;
	}

	public void setTimeIndexed(Date timeIndexed) {
		this.timeIndexed = timeIndexed;
	}

	public boolean isIdeaGraph() {
		return this.ideaGraph;
	}

	public void setIdeaGraph(boolean ideaGraph) {
		this.ideaGraph = ideaGraph;
	}

	public int getAuthorID() {
		return authorID;
	}

	public void setAuthorID(int authorID) {
		this.authorID = authorID;
	}

	public List<MongoChunk> getChunks() {
		return chunks;
	}

	public void setChunks(List<MongoChunk> chunks) {
		this.chunks = chunks;
	}

	/**
	 * A null input gives an empty list; otherwise one key per card in iteration order, with
	 * duplicate ids kept.
	 */
	public static Collection<CardKey> convertKey(Collection<MongoCard> mongoCards) {
		Collection<CardKey> cards = new ArrayList<CardKey>();
		if (mongoCards != null) {
			for (MongoCard m : mongoCards) {
				cards.add(new CardKey(m.id));
			}
		}
		return cards;
	}

	/**
	 * Order numbers follow list position from 1, so a three-card list is numbered 1, 2, 3. A null
	 * list gives an empty result, and each element must be non-null.
	 */
	public static List<CardDisplay> convertDisplay(List<MongoCard> mongoCards) {
		List<CardDisplay> cards = new ArrayList<CardDisplay>();
		if (mongoCards != null) {
			for (int i = 0; i < mongoCards.size(); i++) {
				MongoCard mc = mongoCards.get(i);
				CardDisplay card = new CardDisplay(mc.id);
				card.setCardOrderNumber(i + 1);
				card.setCreator(new UserKey(mc.authorID));
				card.setChunks(MongoChunk.convertBase(mc));
				card.setIdeaSignature(mc.getFrontSignature() + ","
						+ mc.getBackSignature());

				if (mc.getOriginalID() != null) {
					CardKey originalKey = new CardKey(mc.originalID);
					card.setOriginalCard(originalKey);
				}

				cards.add(card);
			}
		}

		return cards;
	}

	/**
	 * Same numbering, creator and chunk mapping as convertDisplay, but no idea signature is set
	 * and the key is attached through a setter.
	 */
	public static List<CardUserDisplay> convertUserDisplay(
			List<MongoCard> mongoCards) {
		List<CardUserDisplay> cards = new ArrayList<CardUserDisplay>();
		if (mongoCards != null) {
			for (int i = 0; i < mongoCards.size(); i++) {
				MongoCard mc = mongoCards.get(i);
				CardUserDisplay card = new CardUserDisplay();
				card.setCardKey(new CardKey(mc.id));
				card.setCardOrderNumber(i + 1);
				card.setCreator(new UserKey(mc.authorID));
				card.setChunks(MongoChunk.convertBase(mc));

				if (mc.getOriginalID() != null) {
					CardKey originalKey = new CardKey(mc.originalID);
					card.setOriginalCard(originalKey);
				}

				cards.add(card);
			}
		}

		return cards;
	}

	/**
	 * Depends only on id, matching equals; id 5 hashes to 31 * 1 + 5 = 36.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Exact class match, so an instance of a subclass is never equal to a plain MongoCard.
		if (getClass() != obj.getClass())
			return false;

		MongoCard other = (MongoCard) obj;
		if (id != other.id)
			return false;
		return true;
	}

	/**
	 * Orders by id only, consistent with equals; an argument that is not a MongoCard makes the
	 * cast throw ClassCastException.
	 */
	public int compareTo(Object comparestu) {

		/* For Ascending order */
		return new Integer(id).compareTo(new Integer(
				((MongoCard) comparestu).getId()));

	}

	public Integer getOriginalID() {
		return originalID;
	}

	public void setOriginalID(Integer originalID) {
		this.originalID = originalID;
	}

	/**
	 * The source card must have a non-null chunk list or the loop throws NullPointerException.
	 * With both flags false, this card keeps its own creation and update times.
	 */
	public void updateFrom(MongoCard card, boolean updateCreate, boolean updateModify) {
		// copy every field; creation and update times only when requested
		this.authorID = card.authorID;
		this.backSignature = card.backSignature;
		// A fresh list means later adds or removals on either card's list do not affect the other,
		// though both lists hold the same chunk objects.
		this.chunks = new ArrayList<MongoChunk>();
		for (MongoChunk chunk : card.getChunks()) {
			this.chunks.add(chunk);
		}
		this.frontSignature = card.frontSignature;
		this.id = card.id;
		this.ideaGraph = card.ideaGraph;
		this.originalID = card.originalID;
		this.timeIndexed = card.timeIndexed;
		if (updateCreate) this.timeCreated = card.timeCreated;
		if (updateModify) this.timeUpdated = card.timeUpdated;
	}
}
