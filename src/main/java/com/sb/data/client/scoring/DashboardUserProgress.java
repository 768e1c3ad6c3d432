/*
 * Holds one student's dashboard row for a document: id, name, thumbnail, invitation status,
 * average progress, total sessions, recent scores and per-card DashboardUserCardProgress entries.
 * The status and sortString fields are the two keys DashboardDocumentProgress.getStudents sorts
 * by, status first.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.InvitationStatus;

import java.util.List;

@LegacyType("com.sb.data.client.scoring.DashboardUserProgress")
public class DashboardUserProgress {
	@JsonProperty
	private int id;
	@JsonProperty
	private String name;
	@JsonProperty
	private String thumbnail;
	@JsonProperty
	private InvitationStatus.Status status;
	
	@JsonProperty
	private int averageProgress;
	@JsonProperty
	private int totalSessions;
	@JsonProperty
	private List<int[]> recentScores;
	@JsonProperty
	private List<DashboardUserCardProgress> cards;
	
	/**
	 * Null until setSortString is called and never null after that; it orders students who share
	 * the same status.
	 */
	private String sortString;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public InvitationStatus.Status getStatus() {
		return status;
	}
	
	public void setStatus(InvitationStatus.Status status) {
		this.status = status;
	}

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

	public List<int[]> getRecentScores() {
		return recentScores;
	}
	
	public void setRecentScores(List<int[]> recentScores) {
		this.recentScores = recentScores;
	}

	public List<DashboardUserCardProgress> getCards() {
		return cards;
	}
	
	public void setCards(List<DashboardUserCardProgress> cards) {
		this.cards = cards;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getSortString() {
		return sortString;
	}
	
	public void setSortString(String sortString) {
		// A null input becomes the empty string, and toLowerCase uses the default locale, so
		// "Smith, Ann" is stored as "smith, ann" and comparisons on it ignore case.
		if (sortString == null) {
			sortString = "";
		}
		this.sortString = sortString.toLowerCase();
	}
}
