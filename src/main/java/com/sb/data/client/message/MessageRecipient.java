/*
 * Names a message recipient as a pair of entity key and recipient kind, exposed to JSON and the
 * web service layer as key and type. A separate int id travels alongside but is left out of equals
 * and hashCode. Two recipients pointing at the same entity with the same kind therefore compare
 * equal whatever their ids.
 */
package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Recipient of a message, identified by an {@link EntityKey} and a {@link MessageRecipientType}
 * 
 */
@LegacyType("com.sb.data.client.message.MessageRecipient")
@WebServiceValue("messageRecipient")
public class MessageRecipient implements Serializable,
		IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Intentionally left blank
	 */
	public MessageRecipient() {
	}
	
	@JsonProperty("type")
	@WebServiceValue("type")
	public MessageRecipientType getType() {
		return type;
	}

	public void setType(MessageRecipientType type) {
		this.type = type;
	}

	@JsonProperty("key")
	@WebServiceValue("key")
	public EntityKey getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(EntityKey entityKey) {
		this.entityKey = entityKey;
	}

	public int getMybatisID() {
		return mybatisID;
	}

	public void setMybatisID(int mybatisID) {
		this.mybatisID = mybatisID;
	}	

	/**
	 * Combines the key and then the type with the usual 31 multiplier; with both null the result
	 * is 31*31 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityKey == null) ? 0 : entityKey.hashCode()); 
		result = prime * result + ((type != null) ? type.hashCode() : 0);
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
		MessageRecipient other = (MessageRecipient) obj;
		if (entityKey == null) {
			if (other.entityKey != null){
				return false;
			}
		} else if (!entityKey.equals(other.entityKey)){
			return false;
		}
		// Kinds are enum constants, so an identity comparison is enough, and two null types count
		// as equal.
		return type == other.type ;
	}
	
	MessageRecipientType type;
	
	EntityKey entityKey;	
	
	int mybatisID; 	
}
