/*
 * Shared view of document and folder progress covering card total, progress, time studied, session
 * count and session list, with setters only for progress, time studied and session count.
 */
package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public interface UserProgress extends IsSerializable {

	public int getTotalCards() ;
	
	public float getProgress() ;
	
	public void setProgress(float progress) ;

	public void setTimeStudied(int timeStudied);

	public int getTimeStudied();
	
	public List<UserSessionResults> getSessionResults() ;
	
	public void setTotalSessions(int totalSessions) ;
	
	public int getTotalSessions();
	
	
	
	
}
