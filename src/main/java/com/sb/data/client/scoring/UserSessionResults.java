/*
 * Stores the outcome of one study session: counts of cards at five score levels, correct and
 * incorrect counts with their card keys, the session time, id and date. getProgress turns the five
 * level counts into a weighted average, between 0 and 1 when the counts are non-negative. The
 * correct and incorrect counts and card lists play no part in that result.
 */
package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardKey;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class UserSessionResults implements Serializable,IsSerializable {
	private static final long serialVersionUID = 1L;
	
	
	
	
	/**
	 * These five counters feed getProgress with weights 0, 0.33, 0.50, 0.66 and 1, in the order
	 * they are declared.
	 */
	private int num0Percent;
	private int num33Percent;
	private int num50Percent;
	private int num66Percent;
	private int num100Percent;
	private int numCorrect;
	private int numIncorrect;
	private int sessionTime;
	private String sessionID;
	private List<CardKey> incorrectCards;
	private List<CardKey> correctCards;
	private Date sessionDate=null;
	
	
	
	
	
	public UserSessionResults() {
		super();
		
	}
	
	
	public int getNum100Percent() {
		return num100Percent;
	}
	public void setNum100Percent(int num100Percent) {
		this.num100Percent = num100Percent;
	}
	public int getNum66Percent() {
		return num66Percent;
	}
	public void setNum66Percent(int num66Percent) {
		this.num66Percent = num66Percent;
	}
	public int getNum50Percent() {
		return num50Percent;
	}
	public void setNum50Percent(int num50Percent) {
		this.num50Percent = num50Percent;
	}
	public int getNum33Percent() {
		return num33Percent;
	}
	public void setNum33Percent(int num33Percent) {
		this.num33Percent = num33Percent;
	}
	public int getNum0Percent() {
		return num0Percent;
	}
	public void setNum0Percent(int num0Percent) {
		this.num0Percent = num0Percent;
	}
	public int getNumCorrect() {
		return numCorrect;
	}
	public void setNumCorrect(int numCorrect) {
		this.numCorrect = numCorrect;
	}
	public int getNumIncorrect() {
		return numIncorrect;
	}
	public void setNumIncorrect(int numIncorrect) {
		this.numIncorrect = numIncorrect;
	}
	public int getSessionTime() {
		return sessionTime;
	}
	public void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public List<CardKey> getCorrectCards() {
		return correctCards;
	}
	public void setCorrectCards(List<CardKey> correctCards) {
		this.correctCards = correctCards;
	}
	public List<CardKey> getIncorrectCards() {
		return incorrectCards;
	}
	public void setIncorrectCards(List<CardKey> incorrectCards) {
		this.incorrectCards = incorrectCards;
	}
	
	public float getProgress(){
		float progress=0;
		// sum is a float, so the division below is done in floating point; when all five counts
		// are zero it is 0 divided by 0 and the result is NaN.
		float  sum = num0Percent+num100Percent+num33Percent+num50Percent+num66Percent;
		
		// Each count is weighted and the total divided by the number of counted cards; for example
		// num33Percent 3 and num100Percent 1 give (0.99 + 1) / 4 = 0.4975.
		progress = (float)((0.33*num33Percent + 0.50*num50Percent + 0.66*num66Percent + 1* num100Percent )/sum);
		return progress;
	}
	
	public Date getSessionDate() {
		return sessionDate;
	}
	public void setSessionDate(Date sessionDate) {
		this.sessionDate = sessionDate;
	}
	

}
