/*
 * Pairs a display entity with the MessageRecipient derived from it, so a single list can carry
 * both what to show and the key and kind to store. The entity constructor chooses the recipient
 * kind from the entity's runtime class. The no-argument constructor leaves both fields null for
 * setters or deserialization to fill.
 */
package com.sb.data.client.message;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserDisplay;

import java.io.Serializable;

/**
 * Recipient object for {@link MessageContainer}
 * 
 */
public class MessageRecipientDisplay implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * GroupDisplay is tested first, so an entity matching several of these classes gets the first
	 * listed kind. Any other class, or null, ends in a RuntimeException.
	 */
	public MessageRecipientDisplay(Entity entity) {
		this.entity = entity;
		recipient = new MessageRecipient();
		if(entity instanceof GroupDisplay){
			recipient.setEntityKey(entity.getEntityKey());
			recipient.setType(MessageRecipientType.GROUP);
		} else if(entity instanceof FamilyDisplay){
			recipient.setEntityKey(entity.getEntityKey());
			recipient.setType(MessageRecipientType.FAMILY);
		} else if(entity instanceof UserDisplay){
			recipient.setEntityKey(entity.getEntityKey());
			recipient.setType(MessageRecipientType.USER);
		} else if(entity instanceof EmailRecipientDisplay) {
			recipient.setEntityKey(entity.getEntityKey());
			recipient.setType(MessageRecipientType.EMAIL);
		} else {
			throw new RuntimeException("Invalid Entity Type");
		}
	}
	
	public MessageRecipientDisplay() {
		
	}

	public MessageRecipient getRecipient() {
		return recipient;
	}

	public void setRecipient(MessageRecipient recipient) {
		this.recipient = recipient;
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MessageRecipientDisplay other = (MessageRecipientDisplay) obj;
		if (entity == null) {
			if (other.entity != null)
				return false;
		} else if (!entity.equals(other.entity))
			return false;
		// The recipients must match. If both are EMAIL, the result also rests on comparing the
		// entities as EmailRecipientDisplay; otherwise, equal recipients end in true.
		if (recipient == null) {
			if (other.recipient != null) {
				return false;
			}
		} else if (recipient.equals(other.recipient)) {
			if (recipient.getType() == MessageRecipientType.EMAIL && other.recipient.getType() == MessageRecipientType.EMAIL) {
				return ((EmailRecipientDisplay) entity).equals((EmailRecipientDisplay) other.entity);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() { 
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entity == null) ? 0 : entity.hashCode());
		result = prime * result + ((recipient != null) ? recipient.hashCode() : 0);
		return result;
	}

	MessageRecipient recipient;

	Entity entity;

}
