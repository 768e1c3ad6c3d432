package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A message thread as the current user sees it: how many of its messages are unread, and whether
 * the user archived or deleted it. Identity comes from its {@link MessageThreadKey}.
 * 
 */
@LegacyType("com.sb.data.client.message.MessageThreadDisplay")
@WebServiceValue("thread")
public class MessageThreadDisplay extends Entity implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Blank constructor
	 */
	public MessageThreadDisplay() {
	}

	@Override
	public EntityKey getEntityKey() {
		return threadKey;
	}

	@JsonProperty("unreadCount")
	@WebServiceValue("unreadCount")
	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@JsonProperty("archived")
	@WebServiceValue("archived")
	public boolean isArchived() {
		return archived;
	}

	@JsonProperty("deleted")
	@WebServiceValue("deleted")
	public boolean isDeleted() {
		return deleted;
	}

	@JsonProperty("threadKey")
	MessageThreadKey threadKey;
	int unreadCount;
	boolean archived;
	boolean deleted;
}
