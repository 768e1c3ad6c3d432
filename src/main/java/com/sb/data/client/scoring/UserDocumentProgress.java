/*
 * Holds one user's overall progress on one document: card total, a float progress value, session
 * count, time studied, the list of session results and the last update time. It implements
 * UserProgress so document and folder progress can be read through one type, and adds a reset date
 * whose presence alone decides isResetScore. Values are only stored and returned; nothing here
 * computes progress from the session list.
 */
package com.sb.data.client.scoring;

import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;

import java.util.Date;
import java.util.List;

public class UserDocumentProgress extends SbMongoDBObject implements UserProgress {

	private static final long serialVersionUID = 1L;

	private UserKey user;
	private DocumentKey doc;
	private int totalCards;
	private float progress;
	private int totalSessions;
	private int timeStudied;
	private List<UserSessionResults> sessionResults;
	private Date lastUpdate;
	private Date resetScoreDate = null;
	
	
	
	
	/**
	 * Time studied and progress start at zero, and totalCards and totalSessions take Java's int
	 * default of zero as well.
	 */
	public UserDocumentProgress() {
		super();
		timeStudied = 0;
		progress = 0;
	}
	
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}
	
	
	public DocumentKey getDoc() {
		return doc;
	}


	public void setDoc(DocumentKey doc) {
		this.doc = doc;
	}

	@Override
	public int getTotalCards() {
		return totalCards;
	}


	public void setTotalCards(int totalCards) {
		this.totalCards = totalCards;
	}


	@Override
	public float getProgress() {
		return progress;
	}
	
	
	@Override
	public void setProgress(float progress) {
		this.progress = progress;
	}
	
	@Override
	public int getTimeStudied() {
		return timeStudied;
	}

	@Override
	public void setTimeStudied(int timeStudied) {
		this.timeStudied = timeStudied;
	}

	@Override
	public List<UserSessionResults> getSessionResults() {
		return sessionResults;
	}
	
	
	@Override
	public void setTotalSessions(int totalSessions) {
		this.totalSessions = totalSessions;
	}


	@Override
	public int getTotalSessions() {
		
		
		return totalSessions;
	}


	public void setSessionResults(List<UserSessionResults> sessionResults) {
		this.sessionResults = sessionResults;
	}
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public Date getLastUpdate() {
		return lastUpdate;
	}
	
	/**
	 * Any non-null date counts as a reset; setResetScoreDate(null) turns it off again.
	 */
	public boolean isResetScore() {
		return (resetScoreDate!=null);
	}
	
	public void setResetScoreDate(Date resetScoreDate) {
		this.resetScoreDate = resetScoreDate;
	}
	
	
	public Date getResetScoreDate() {
		return resetScoreDate;
	}
	
	
}
