/*
 * Holds one user's view of a document by extending DocumentDisplay with the user's key, a premium
 * flag and scoring progress. Each getter marked with JsonProperty and WebServiceValue publishes
 * its field under the same name. None of the setters are annotated, and neither are the user
 * accessors. The progress graph URL is stored as a prefix, and one getter turns it into a sized
 * link by appending the dimensions.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.document.DocumentUserDisplay")
@WebServiceValue("document")
public class DocumentUserDisplay extends DocumentDisplay {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The user accessors carry no JsonProperty or WebServiceValue annotation, unlike the scoring
	 * and premium getters.
	 */
	private UserKey user;
	
	// [{ Scoring
	private boolean premiumUnlocked;
	
	/**
	 * Kept as a prefix. getProgressGraphURL(int, int) appends the size directly, with no
	 * separator.
	 */
	private String progressGraphURL;		
	private int scoringProgress;
	/**
	 * The setter stores the caller's Date reference, so later changes to that Date object show
	 * through the getter.
	 */
	private Date scoringProgressUpdated;
	
	@JsonProperty("scoringProgressUpdated")
	@WebServiceValue("scoringProgressUpdated")
	public Date getScoringProgressUpdated() {
		return scoringProgressUpdated;
	}

	public void setScoringProgressUpdated(Date scoringProgressUpdated) {
		this.scoringProgressUpdated = scoringProgressUpdated;
	}

	@JsonProperty("scoringProgress")
	@WebServiceValue("scoringProgress")
	public int getScoringProgress() {
		return scoringProgress;
	}

	public void setScoringProgress(int scoringProgress) {
		this.scoringProgress = scoringProgress;
	}

	//returns the URL with "<width>x<height>" appended, or null if there is no URL
	public String getProgressGraphURL(int wBytes, int hBytes){
		if(this.progressGraphURL != null){
			// Example: the prefix "graph-" with 200 and 100 gives "graph-200x100".
			return this.progressGraphURL + wBytes + "x" + hBytes;
		}else return this.progressGraphURL;		
	}

	public void setProgressGraphURL(String progressGraphURL) {
		this.progressGraphURL = progressGraphURL;
	}

	/**
	 * Only this no-argument getter is annotated, so the published value is the bare prefix,
	 * without any size suffix.
	 */
	@JsonProperty("progressGraphURL")
	@WebServiceValue("progressGraphURL")
	public String getProgressGraphURL() {
		return progressGraphURL;
	}
	
	// }]

	
	/**
	 * @param user the user to set
	 */
	public void setUser(UserKey user) {
		this.user = user;
	}

	/**
	 * @return the user
	 */
	public UserKey getUser() {
		return user;
	}

	/**
	 * @return the premiumUnlocked
	 */
	@JsonProperty("premiumUnlocked")
	@WebServiceValue("premiumUnlocked")
	public boolean isPremiumUnlocked() {
		return premiumUnlocked;
	}

	/**
	 * @param premiumUnlocked the premiumUnlocked to set
	 */
	public void setPremiumUnlocked(boolean premiumUnlocked) {
		this.premiumUnlocked = premiumUnlocked;
	}
	
	

}
