/*
 * Holds one message thread together with its message containers for transfer over JSON and the web
 * service layer. The subject is not stored but read from the first message on each call. Equality
 * and hashing use only the thread, so containers with the same thread but different message lists
 * compare equal.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * Container object for a {@link MessageThreadDisplay} and its {@link MessageContainer}s
 * 
 */
@LegacyType("com.sb.data.client.message.MessageThreadContainer")
public class MessageThreadContainer implements Serializable, IsSerializable, WebServiceObject {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Blank constructor
	 */
	public MessageThreadContainer(){}
	
	@JsonProperty("messages")
	@WebServiceValue("messages")
	public List<MessageContainer> getMessages() {
		return messages;
	}
	
	public void setMessages(List<MessageContainer> messages) {
		this.messages = messages;
	}

	@JsonProperty("thread")
	@WebServiceValue("thread")
	public MessageThreadDisplay getThread() {
		return thread;
	}

	public void setThread(MessageThreadDisplay thread) {
		this.thread = thread;
	}
	
	/**
	 * Derived on each call: null for a null or empty list, otherwise the subject of the message in
	 * the first container. Reordering the messages therefore changes the subject.
	 */
	@WebServiceValue("subject")
	public String getSubject() {
		if(messages != null && messages.size() > 0){
			return messages.get(0).getMessage().getSubject();
		}
		return null;
	}
	
	

	/**
	 * A null thread hashes to 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((thread == null) ? 0 : thread.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageThreadContainer other = (MessageThreadContainer) obj;
		if (thread == null) {
			if (other.thread != null)
				return false;
		} else if (!thread.equals(other.thread))
			return false;
		return true;
	}



	List<MessageContainer> messages;
	
	MessageThreadDisplay thread;

}
