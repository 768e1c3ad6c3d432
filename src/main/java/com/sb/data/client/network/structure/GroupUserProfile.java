/*
 * Holds a user's view of one group: the group's display data, a title, the user's key and a folder
 * number. The group key comes from the nested GroupDisplay. Equality and hashing depend on that
 * display alone, so title, user and folder never affect identity.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.network.structure.GroupUserProfile")
@WebServiceValue("groupUserProfile")
public class GroupUserProfile implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 when never set, and is read and written only through getFolderID and
	 * setFolderID.
	 */
	private int folderId;
	protected GroupDisplay group;
	private String uniqueTitle;
	private UserKey userKey;

	/**
	 * The unique title is exposed under the JSON name title, not uniqueTitle.
	 */
	@JsonProperty("title")
	@WebServiceValue("title")
	public String getUniqueTitle() {
		return uniqueTitle;
	}

	public void setUniqueTitle(String uniqueTitle) {
		this.uniqueTitle = uniqueTitle;
	}

	/**
	 * Requires group to be set, because a null group throws NullPointerException.
	 */
	public GroupKey getGroupKey() {
		return group.getGroupKey();
	}

	@JsonProperty("group")
	@WebServiceValue("group")
	public GroupDisplay getGroup() {
		return group;
	}

	public void setGroup(GroupDisplay group) {
		this.group = group;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	/**
	 * A null group hashes to 31, the same way as in GroupSummary.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int ret = 1;
		ret = prime * ret + ((group == null) ? 0 : group.hashCode());
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) return false;
		GroupUserProfile other = (GroupUserProfile) obj;
		if (group == null) {
			if (other.group != null) return false;
		}
		else if (!group.equals(other.group)) return false;
		return true;
	}

	public int getFolderID() {
		return folderId;
	}

	public void setFolderID(int folderId) {
		this.folderId = folderId;
	}


}
