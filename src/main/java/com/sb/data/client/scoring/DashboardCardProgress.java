/*
 * Carries one card's dashboard statistics as plain ints: total sessions, average sessions and
 * average progress. The card itself is kept as a CardDisplay, but the annotated getCardData is
 * mapped to the JSON name data and reduces that display to a CardInfo holding only the card id and
 * its extracted HTML text.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.client.utils.CardUtils;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardInfo;

@LegacyType("com.sb.data.client.scoring.DashboardCardProgress")
public class DashboardCardProgress {
	@JsonProperty
	private int totalSessions;
	@JsonProperty
	private int averageSessions;
	@JsonProperty
	private int averageProgress;
	private CardDisplay data;
	
	public int getTotalSessions() {
		return totalSessions;
	}
	
	public void setTotalSessions(int totalSessions) {
		this.totalSessions = totalSessions;
	}
	
	public int getAverageSessions() {
		return averageSessions;
	}
	
	public void setAverageSessions(int averageSessions) {
		this.averageSessions = averageSessions;
	}
	
	public int getAverageProgress() {
		return averageProgress;
	}
	
	public void setAverageProgress(int averageProgress) {
		this.averageProgress = averageProgress;
	}
	
	/**
	 * Returns null when no card is set; otherwise builds a new CardInfo on each call, which needs
	 * data's card key to be non-null.
	 */
	@JsonProperty("data")
	private CardInfo getCardData() {
		if (data == null) {
			return null;
		}
		
		CardInfo info = new CardInfo();
		info.setId(data.getCardKey().getId());
		info.setText(CardUtils.extractHTMLString(data));
		return info;
	}
	
	public CardDisplay getData() {
		return data;
	}
	
	public void setData(CardDisplay data) {
		this.data = data;
	}
}
