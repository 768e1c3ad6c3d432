/*
 * Carries one group's profile together with six counters of documents and members, as a value
 * object that Java serialization, GWT RPC and Jackson can all carry. Each counter is a plain int
 * that is set and read through its own accessor. The group key is not stored here; it is reached
 * through the nested profile. Equality and hashing use only the nested profile, so no counter ever
 * affects identity.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.network.structure.GroupSummary")
@WebServiceValue("groupSummary")
public class GroupSummary implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Sole input to equals and hashCode, and it must be set before getGroupKey is called.
	 */
	GroupUserProfile group;
	int myFamilyDocumentCount;
	int familyDocumentTotal;
	int newFamilyDocumentCount;
	int familyMemberCount;
	int newFamilyMemberCount;
	int groupMemberCount;

	@JsonProperty("groupUserProfile")
	@WebServiceValue("groupUserProfile")
	public GroupUserProfile getGroup() {
		return group;
	}

	/**
	 * Delegates to the nested profile, which in turn asks its GroupDisplay, so a null group throws
	 * NullPointerException here.
	 */
	@WebServiceValue("groupKey")
	public GroupKey getGroupKey() {
		return group.getGroupKey();
	}

	public void setGroup(GroupUserProfile group) {
		this.group = group;
	}

	@JsonProperty("myFamilyDocumentCount")
	@WebServiceValue("myFamilyDocumentCount")
	public int getMyFamilyDocumentCount() {
		return myFamilyDocumentCount;
	}

	public void setMyFamilyDocumentCount(int myFamilyDocumentCount) {
		this.myFamilyDocumentCount = myFamilyDocumentCount;
	}

	@JsonProperty("familyDocumentTotal")
	@WebServiceValue("familyDocumentTotal")
	public int getFamilyDocumentTotal() {
		return familyDocumentTotal;
	}

	public void setFamilyDocumentTotal(int familyDocumentTotal) {
		this.familyDocumentTotal = familyDocumentTotal;
	}

	@JsonProperty("newFamilyMemberCount")
	@WebServiceValue("newFamilyMemberCount")
	public int getNewFamilyMemberCount() {
		return newFamilyMemberCount;
	}

	public void setNewFamilyMemberCount(int newFamilyMemberCount) {
		this.newFamilyMemberCount = newFamilyMemberCount;
	}

	@JsonProperty("newFamilyDocumentCount")
	@WebServiceValue("newFamilyDocumentCount")
	public int getNewFamilyDocumentCount() {
		return newFamilyDocumentCount;
	}

	public void setNewFamilyDocumentCount(int newFamilyDocumentCount) {
		this.newFamilyDocumentCount = newFamilyDocumentCount;
	}

	@JsonProperty("familyMemberCount")
	@WebServiceValue("familyMemberCount")
	public int getFamilyMemberCount() {
		return familyMemberCount;
	}

	public void setFamilyMemberCount(int familyMemberCount) {
		this.familyMemberCount = familyMemberCount;
	}

	@JsonProperty("groupMemberCount")
	@WebServiceValue("groupMemberCount")
	public int getGroupMemberCount() {
		return groupMemberCount;
	}

	public void setGroupMemberCount(int groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}

	/**
	 * Hashes only group: a null group gives 31 * 1 + 0 = 31, and otherwise the result is 31 plus
	 * the profile's hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int ret = 1;
		ret = prime * ret + ((group == null) ? 0 : group.hashCode());
		return ret;
	}

	/**
	 * Two summaries holding equal groups are equal even when every counter differs, and the exact
	 * class match keeps a subclass instance from equaling a GroupSummary.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) return false;
		GroupSummary other = (GroupSummary) obj;
		// A null group is equal only to another null group.
		if (group == null) {
			if (other.group != null) return false;
		}
		else if (!group.equals(other.group)) return false;
		return true;
	}

}
