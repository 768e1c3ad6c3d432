/*
 * Holds one student's progress on one card: average progress, total sessions, the card id
 * (serialized under the name card) and a list of boolean recent scores that is serialized as 0/1
 * integers.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;

import java.util.ArrayList;
import java.util.List;

@LegacyType("com.sb.data.client.scoring.DashboardUserCardProgress")
public class DashboardUserCardProgress {
	@JsonProperty
	private int averageProgress;
	@JsonProperty("card")
	private int cardID;
	private List<Boolean> recentScores;
	@JsonProperty
	private int totalSessions;
	
	public int getAverageProgress() {
		return averageProgress;
	}
	
	public void setAverageProgress(int averageProgress) {
		this.averageProgress = averageProgress;
	}
	
	public int getTotalSessions() {
		return totalSessions;
	}
	
	public void setTotalSessions(int totalSessions) {
		this.totalSessions = totalSessions;
	}
	
	public int getCardID() {
		return cardID;
	}

	public void setCardID(int cardId) {
		this.cardID = cardId;
	}
	
	/**
	 * Builds a new list on each call: true becomes 1, false and null become 0, so [true, false,
	 * null] gives [1, 0, 0]; an unset list gives an empty list, not null.
	 */
	@JsonProperty
	public List<Integer> getRecentScores() {
		List<Integer> list = new ArrayList<Integer>();
		if (recentScores != null) {
			for (Boolean b : recentScores) {
				list.add(b != null && b ? 1 : 0);
			}
		}
		return list;
	}
	
	public void setRecentScores(List<Boolean> scores) {
		recentScores = scores;
	}
}
