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
 * A message recipient known only by an email address. Identity comes from its
 * {@link EmailRecipientKey} and the address together.
 * 
 */
@LegacyType("com.sb.data.client.message.EmailRecipientDisplay")
@WebServiceValue("emailRecipient")
public class EmailRecipientDisplay extends Entity implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	public EmailRecipientDisplay() {
	}

	@Override
	public EntityKey getEntityKey() {
		return emailRecipientKey;
	}

	/**
	 * Hashes the same two fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((email == null) ? 0 : email.toLowerCase().hashCode());
		return result;
	}

	/**
	 * Equal when the keys are equal (both may be null) and the addresses are equal, ignoring case.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EmailRecipientDisplay other = (EmailRecipientDisplay) obj;
		if (emailRecipientKey == null) {
			if (other.emailRecipientKey != null)
				return false;
		} else if (!emailRecipientKey.equals(other.emailRecipientKey))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equalsIgnoreCase(other.email))
			return false;
		return true;
	}

	@JsonProperty("emailRecipientKey")
	EmailRecipientKey emailRecipientKey;
	@JsonProperty("email")
	String email;
}
