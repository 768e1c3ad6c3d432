/*
 * Pairs one group display with its user count for a search result; the count is a primitive int,
 * so an unset value reads as 0.
 */
package com.sb.data.client.network.structure;

public class GroupSearchContent {

	private GroupDisplay groupDisplay;
	private int userCount;

	public GroupDisplay getGroupDisplay() {
		return groupDisplay;
	}

	public void setGroupDisplay(GroupDisplay groupDisplay) {
		this.groupDisplay = groupDisplay;
	}

	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}
