/*
 * Bundles one message with its sender and its recipients, held in four separate lists by kind:
 * users, families, groups and email addresses. The message, sender, user, family and group
 * properties are exposed to JSON and the web service layer under the annotated names. The email
 * list and the int id carry no such annotations. getMessageRecipients merges the four lists into
 * one list of MessageRecipientDisplay wrappers. Equality and hashing look only at the message, so
 * two containers with the same message but different recipients are equal.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container object for {@link MessageDisplay}
 * 
 */
@LegacyType("com.sb.data.client.message.MessageContainer")
@WebServiceValue("messageContainer")
public class MessageContainer implements Serializable, IsSerializable,
WebServiceObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Intentionally left blank
	 */
	public MessageContainer() {
		super();
	}

	@JsonProperty("message")
	@WebServiceValue("message")
	public MessageDisplay getMessage() {
		return message;
	}

	public void setMessage(MessageDisplay message) {
		this.message = message;
	}

	@JsonProperty("sender")
	@WebServiceValue("sender")
	public UserDisplay getSender() {
		return sender;
	}

	public void setSender(UserDisplay sender) {
		this.sender = sender;
	}

	@JsonProperty("userRecipients")
	@WebServiceValue("userRecipients")
	public List<UserDisplay> getUserRecipients() {
		return userRecipients;
	}

	public void setUserRecipients(List<UserDisplay> userRecipients) {
		this.userRecipients = userRecipients;
	}

	@JsonProperty("familyRecipients")
	@WebServiceValue("familyRecipients")
	public List<FamilyDisplay> getFamilyRecipients() {
		return familyRecipients;
	}

	public void setFamilyRecipients(List<FamilyDisplay> familyRecipients) {
		this.familyRecipients = familyRecipients;
	}

	@JsonProperty("groupRecipients")
	@WebServiceValue("groupRecipients")
	public List<GroupDisplay> getGroupRecipients() {
		return groupRecipients;
	}

	public void setGroupRecipients(List<GroupDisplay> groupRecipients) {
		this.groupRecipients = groupRecipients;
	}		

	/**
	 * Hashes only the message, matching equals; a null message gives 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((message == null) ? 0 : message.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (getClass() != obj.getClass()){
			return false;
		}
		MessageContainer other = (MessageContainer) obj;
		if (message == null) {
			if (other.message != null){
				return false;
			}
		} else if (!message.equals(other.message)){
			return false;
		}
		return true;
	}	

	/**
	 * Plain int id with no JSON or web service annotation; it plays no part in equals or hashCode.
	 */
	public int getMybatisMessageId() {
		return mybatisMessageId;
	}

	public void setMybatisMessageId(int mybatisMessageId) {
		this.mybatisMessageId = mybatisMessageId;
	}
	
	/**
	 * Builds a new list on each call, so changes to it do not reach the container. The order is
	 * families, then groups, then users, then email recipients. Null lists are skipped, so with
	 * all four null the result is empty. Each wrapper's constructor picks the recipient kind from
	 * the entity's class; for example, two families and one user give FAMILY, FAMILY, USER.
	 */
	public List<MessageRecipientDisplay> getMessageRecipients() {
		List<MessageRecipientDisplay> result = new ArrayList<MessageRecipientDisplay>();
		if(familyRecipients != null) {
			for(FamilyDisplay fd : familyRecipients) {
				result.add(new MessageRecipientDisplay(fd));
			}
		}
		if(groupRecipients != null) {
			for(GroupDisplay gd : groupRecipients) {
				result.add(new MessageRecipientDisplay(gd));
			}	
		}
		if (userRecipients != null) {
			for(UserDisplay ud : userRecipients) {
				result.add(new MessageRecipientDisplay(ud));
			}
		}
		if (emailRecipients != null) {
			for (EmailRecipientDisplay erd : emailRecipients) {
				result.add(new MessageRecipientDisplay(erd));
			}
		}
		return result;
	}
	
	public List<EmailRecipientDisplay> getEmailRecipients() {
		return emailRecipients;
	}

	public void setEmailRecipients(List<EmailRecipientDisplay> emailRecipients) {
		this.emailRecipients = emailRecipients;
	}

	/**
	 * The fields are package-private, so other classes in this package can read and write them
	 * without the accessors.
	 */
	MessageDisplay message;

	UserDisplay sender;

	List<UserDisplay> userRecipients;

	List<FamilyDisplay> familyRecipients;

	List<GroupDisplay> groupRecipients;
	
	List<EmailRecipientDisplay> emailRecipients;
	
	int mybatisMessageId;

}
