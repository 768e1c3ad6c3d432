/*
 * Holds one user's overall progress on one folder, with the same totals, session list and last
 * update time as the document version but no reset date. It implements UserProgress, so callers
 * can read folder and document progress through one type; every method just stores or returns a
 * field.
 */
package com.sb.data.client.scoring;

import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.user.UserKey;

import java.util.Date;
import java.util.List;

public class UserFolderProgress extends SbMongoDBObject implements UserProgress  {
	

	private static final long serialVersionUID = 1L;
	
	
	private UserKey user;
	private FolderKey folder;
	private int totalCards;
	private float progress;
	private int totalSessions;
	private int timeStudied;
	/**
	 * Starts null and keeps whatever list setSessionResults was given, and getSessionResults
	 * returns that same list.
	 */
	private List<UserSessionResults> sessionResults;
	private Date lastUpdate;
	
	
	/**
	 * Zeroes time studied and progress; the other counters take Java's default of zero, and the
	 * list and date stay null.
	 */
	public UserFolderProgress() {
		super();
		timeStudied=0;
		progress=0;
		
	}

	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	public FolderKey getFolder() {
		return folder;
	}

	public void setFolder(FolderKey folder) {
		this.folder = folder;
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

	public void setSessionResults(List<UserSessionResults> sessionResults) {
		this.sessionResults = sessionResults;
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
	
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}
	
	@Override
	public void setTotalSessions(int totalSessions) {
		this.totalSessions= totalSessions;
		
	}
	@Override
	public int getTotalSessions() {
		
		return totalSessions;
	}
	
	
	
	
}
