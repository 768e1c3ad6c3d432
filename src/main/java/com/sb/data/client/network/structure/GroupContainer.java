/*
 * Gathers what is shown for one group: the user's group profile, the group's members, the family's
 * members, its textbooks and two lists of invitation statuses. Equality and hashing depend only on
 * the group profile, so two containers with equal profiles are equal whatever their member or book
 * lists hold. It implements the Java and GWT RPC serialization markers.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.user.InvitationStatus;
import com.sb.data.client.user.UserDisplay;

import java.io.Serializable;
import java.util.List;

public class GroupContainer implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	GroupUserProfile group;
	List<UserDisplay> groupMembers;
	List<UserDisplay> familyMembers;
	List<TextBook> groupBooks;
	List<InvitationStatus> myStatsInvite;
	List<InvitationStatus> statsInvites;

	public GroupUserProfile getGroup() {
		return group;
	}
	
	public GroupKey getGroupKey() {
		// Requires both group and the group inside it to be non-null; otherwise it throws
		// NullPointerException.
		return group.getGroup().getGroupKey();
	}

	public void setGroup(GroupUserProfile group) {
		this.group = group;
	}

	public List<UserDisplay> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<UserDisplay> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public List<UserDisplay> getFamilyMembers() {
		return familyMembers;
	}

	public void setFamilyMembers(List<UserDisplay> familyMembers) {
		this.familyMembers = familyMembers;
	}

	public List<TextBook> getGroupBooks() {
		return groupBooks;
	}

	public void setGroupBooks(List<TextBook> groupBooks) {
		this.groupBooks = groupBooks;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((group == null) ? 0 : group.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares a GroupKey by calling that key's equals on group.group; this check runs before
		// the class check, and it throws NullPointerException if group is null.
		if (obj instanceof GroupKey)
			return obj.equals(group.group);
		// Requires the exact same class, so a subclass instance is never equal to a
		// GroupContainer.
		if (getClass() != obj.getClass())
			return false;
		GroupContainer other = (GroupContainer) obj;
		if (group == null) {
			if (other.group != null)
				return false;
		} else if (!group.equals(other.group))
			return false;
		return true;
	}

	public List<InvitationStatus> getStatsInvites() {
		return statsInvites;
	}

	public void setStatsInvites(List<InvitationStatus> statsInvites) {
		this.statsInvites = statsInvites;
	}

	public List<InvitationStatus> getMyStatsInvite() {
		return myStatsInvite;
	}

	public void setMyStatsInvite(List<InvitationStatus> myStatsInvite) {
		this.myStatsInvite = myStatsInvite;
	}
}
