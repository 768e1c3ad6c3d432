/*
 * Models one study session and the state a client keeps while running it. Annotated getters name
 * the serialized fields: session type, user, correct and incorrect card keys, card order, session
 * time, start and finish dates, filter, bucket kind with its key, and the unstudied count. The
 * quiz pool, starting index and first visible position carry no serialization annotations. A
 * static field holds one active session for the Android client. Equality and hashing use only
 * sessionID and user.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.scoring.ScoringSession")
@WebServiceValue("scoringSession")
public class ScoringSession extends SbMongoDBObject implements WebServiceObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so there is one slot for the whole process; getActiveSession returns the last
	 * session passed to setActiveSession, or null before the first call.
	 */
	@Android
	private static ScoringSession sActiveSession;
	
	//----------------------------------------------------------------------------------------------
	// Persisted client data
	//----------------------------------------------------------------------------------------------
	
	private SessionBucket bucket; 
	/**
	 * Key of the folder or document that bucket names; the two are set independently, so callers
	 * must keep them matching.
	 */
	private EntityKey bucketKey; 
	private SessionType type;
	private UserKey user;
	/**
	 * Correct and incorrect results are kept as separate lists of card keys, and cardOrder holds
	 * CardUserDisplay entries.
	 */
	private List<CardKey> correctCards;
	private List<CardKey> incorrectCards;
	private List<CardUserDisplay> cardOrder;
	private String sessionID;
	
	/**
	 * Deprecated but still serialized as sessionTime; sessionStart and sessionFinish hold the
	 * timing as dates.
	 */
	private int sessionTime;
	
	private Date sessionStart;
	private Date sessionFinish;
	
	private int bucketSize;
	private SessionFilter filter;

	/**
	 * Stays -1 until setStartingIndex is called, so -1 marks an index that has not been set.
	 */
	private int startingIndex = -1;
	
	/**
	 * Like startingIndex and firstVisiblePos, this field has no serialization annotations;
	 * firstVisiblePos starts at 0.
	 */
	private List<CardUserDisplay> quizPool; 
	private int firstVisiblePos = 0;
	
	@Android
	public static ScoringSession getActiveSession() {
		return sActiveSession;
	}
	@Android
	public static void setActiveSession(ScoringSession activeSession) {
		sActiveSession = activeSession;
	}
	
	
//----------------------------------------------------------------------------------------------
// WebService Interface
//----------------------------------------------------------------------------------------------
	
	@JsonProperty("sessionType")
	@WebServiceValue("sessionType")
	public SessionType getType() {return type;}
	public void setType(SessionType type) {this.type = type;}
	
	@JsonProperty("user")
	@WebServiceValue("user")
	public UserKey getUser() {return user;}	
	public void setUser(UserKey user) {this.user = user;}

	
	@JsonProperty("correctCards")
	@WebServiceValue("correctCards")
	public List<CardKey> getCorrectCards() {return correctCards;}
	public void setCorrectCards(List<CardKey> cardKeys) {correctCards = cardKeys;}

	
	@JsonProperty("incorrectCards")
	@WebServiceValue("incorrectCards")
	public List<CardKey> getIncorrectCards() {return incorrectCards;}
	public void setIncorrectCards(List<CardKey> cardKeys) {incorrectCards = cardKeys;}

	@JsonProperty("cardOrder")
	@WebServiceValue("cardOrder")
	public List<CardUserDisplay> getCardOrder() {return cardOrder;}
	public void setCardOrder(List<CardUserDisplay> cardOrder) {this.cardOrder = cardOrder;}

	@JsonProperty("sessionTime")
	@WebServiceValue("sessionTime")
	@Deprecated
	public int getSessionTime() {return sessionTime;}
	@Deprecated
	public void setSessionTime(int sessionTime) {this.sessionTime = sessionTime;}
	
	@JsonProperty("sessionID")
	@WebServiceValue("sessionID")
	public String getSessionID() {return sessionID;}
	public void setSessionID(String sessionID) {this.sessionID = sessionID;}
	
	/**
	 * The date getters return the stored Date objects themselves, so changing a returned date
	 * changes this session.
	 */
	public void setSessionStart(Date sessionStart) {this.sessionStart = sessionStart;}
	@JsonProperty("sessionStart")
	@WebServiceValue("sessionStart")
	public Date getSessionStart() {return sessionStart;}
	
	public void setSessionFinish(Date sessionFinish) {this.sessionFinish = sessionFinish;}
	@JsonProperty("sessionFinish")
	@WebServiceValue("sessionFinish")
	public Date getSessionFinish() {return sessionFinish;}
	
	/**
	 * The annotations sit on the setter, so the incoming numUnstudied value is written into
	 * bucketSize.
	 */
	@JsonProperty("numUnstudied")
	@WebServiceValue("numUnstudied")
	public void setBucketSize(int bucketSize) {this.bucketSize = bucketSize;}
	public int getBucketSize() {return bucketSize;}
	
	@JsonProperty("filter")
	@WebServiceValue("filter")
	public SessionFilter getFilter() {return filter;}
	public void setFilter(SessionFilter filter) {this.filter = filter;}
	
	@JsonProperty("bucket")
	@WebServiceValue("bucket")
	public SessionBucket getBucket() {return bucket;}
	public void setBucket(SessionBucket bucket) {this.bucket = bucket;}
	
	@JsonProperty("bucketKey")
	@WebServiceValue("bucketKey")
	public EntityKey getBucketKey() {return bucketKey;}
	public void setBucketKey(EntityKey bucketKey) {this.bucketKey = bucketKey;}
	
	public void setQuizPool(List<CardUserDisplay> quizPool){
		this.quizPool = quizPool;
	}
	
	public List<CardUserDisplay> getQuizPool(){
		return quizPool;
	}

	public int getStartingIndex() {
		return startingIndex;
	}
	public void setStartingIndex(int startingIndex) {
		this.startingIndex = startingIndex;
	}
	
//----------------------------------------------------------------------------------------------
// Utility
//----------------------------------------------------------------------------------------------

	public int getFirstVisiblePos() {
		return firstVisiblePos;
	}
	public void setFirstVisiblePos(int firstVisiblePos) {
		this.firstVisiblePos = firstVisiblePos;
	}
	
//----------------------------------------------------------------------------------------------
//Standard Object
//----------------------------------------------------------------------------------------------
	@Override
	public int hashCode() {
		// Built from the same two fields that equals compares, so equal sessions always share a
		// hash; a null field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sessionID == null) ? 0 : sessionID.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never equals a plain
		// ScoringSession even when id and user match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScoringSession other = (ScoringSession) obj;
		// Two null sessionIDs match, so two sessions with equal users and no IDs are equal
		// whatever their cards.
		if (sessionID == null) {
			if (other.sessionID != null) {
				return false;
			}
		} else {
			if (!sessionID.equals(other.sessionID)) {
				return false;
			}
		}
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		} else {
			if (!user.equals(other.user)) {
				return false;
			}
		}
		return true;
	}
	
}
