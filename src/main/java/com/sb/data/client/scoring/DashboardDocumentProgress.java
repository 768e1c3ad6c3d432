/*
 * Gathers a document's dashboard view: id, name, card and student averages, class name, folder id,
 * other decks and the current user, plus per-card and per-student progress. The card and student
 * collections are stored unsorted and serialized only through their getters. Those getters copy
 * the collection into a new list and sort it on every call: cards by order number, students by
 * invitation status and then by their lowercased sort string. Both getters return null rather than
 * an empty list when nothing was set.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DeckInfo;
import com.sb.data.client.user.InvitationStatus;
import com.sb.data.client.user.UserProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@LegacyType("com.sb.data.client.scoring.DashboardDocumentProgress")
public class DashboardDocumentProgress {
	@JsonProperty
	private int id;
	@JsonProperty
	private String name;

	@JsonProperty
	private int cardAverage;
	@JsonProperty
	private int studentAverage;
	/**
	 * Kept in whatever order the caller supplied; setCards and setStudents keep the caller's
	 * collection object itself.
	 */
	private Collection<DashboardCardProgress> cards;
	private Collection<DashboardUserProgress> students;
	
	@JsonProperty
	private String className;
	@JsonProperty
	private int folderID;
	@JsonProperty
	private List<DeckInfo> otherDecks;
	
	@JsonProperty
	private UserProfile currentUser;
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCardAverage() {
		return cardAverage;
	}
	
	public void setCardAverage(int cardAverage) {
		this.cardAverage = cardAverage;
	}
	
	public int getStudentAverage() {
		return studentAverage;
	}
	
	public void setStudentAverage(int studentAverage) {
		this.studentAverage = studentAverage;
	}

	@JsonProperty
	public List<DashboardCardProgress> getCards() {
		if (cards == null) { return null; }
		
		// Copying leaves the stored collection in its original order; every card must have
		// non-null data, or the comparator fails.
		ArrayList<DashboardCardProgress> list = new ArrayList<DashboardCardProgress>(cards);
		Collections.sort(list, new Comparator<DashboardCardProgress>() {
			@Override
			public int compare(DashboardCardProgress a, DashboardCardProgress b) {
				int orderA = a.getData().getCardOrderNumber();
				int orderB = b.getData().getCardOrderNumber();
				// Ascending, so order numbers 3, 1, 2 come out as 1, 2, 3; Collections.sort is
				// stable, so cards with equal numbers keep their iteration order.
				return Integer.valueOf(orderA).compareTo(orderB);
			}
		});
		return list;
	}
	
	public void setCards(Collection<DashboardCardProgress> cards) {
		this.cards = cards;
	}

	@JsonProperty
	public List<DashboardUserProgress> getStudents() {
		if (students == null) { return null; }
		
		ArrayList<DashboardUserProgress> list = new ArrayList<DashboardUserProgress>(students);
		Collections.sort(list, new Comparator<DashboardUserProgress>() {
			@Override
			public int compare(DashboardUserProgress a, DashboardUserProgress b) {
				InvitationStatus.Status statusA = a.getStatus();
				InvitationStatus.Status statusB = b.getStatus();
				// Ordinals follow the status enum's declaration order; two null statuses count as
				// equal and fall through to the name key, while a single null fails.
				if (statusA != statusB) {
					return Integer.valueOf(statusA.ordinal()).compareTo(statusB.ordinal());
				}
				// DashboardUserProgress.setSortString lowercases these strings, so this tie-break
				// ignores case; a student whose sort string was never set makes it fail.
				return a.getSortString().compareTo(b.getSortString());
			}
		});
		return list;
	}
	
	public void setStudents(Collection<DashboardUserProgress> students) {
		this.students = students;
	}

	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	public int getFolderID() {
		return folderID;
	}
	
	public void setFolderID(int folderId) {
		this.folderID = folderId;
	}
	
	public List<DeckInfo> getOtherDecks() {
		return otherDecks;
	}

	public void setOtherDecks(List<DeckInfo> otherDecks) {
		this.otherDecks = otherDecks;
	}

	public UserProfile getCurrentUser() {
		return currentUser;
	}
	
	public void setCurrentUser(UserProfile currentUser) {
		this.currentUser = currentUser;
	}
}
