package com.sb.data.client.message;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

/**
 * One message: subject, HTML body and the time it was sent. Identity comes from its
 * {@link MessageKey}.
 * 
 */
@LegacyType("com.sb.data.client.message.MessageDisplay")
@WebServiceValue("message")
public class MessageDisplay extends Entity implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Intentionally left blank
	 */
	public MessageDisplay() {
	}

	@Override
	public EntityKey getEntityKey() {
		return messageKey;
	}

	@JsonProperty("subject")
	@WebServiceValue("subject")
	public String getSubject() {
		return subject;
	}

	/**
	 * HTML text of the message.
	 */
	@JsonProperty("body")
	@WebServiceValue("body")
	public String getBody() {
		return body;
	}

	@JsonProperty("dateSent")
	@WebServiceValue("dateSent")
	public Date getDateSent() {
		return dateSent;
	}

	@JsonProperty("messageKey")
	MessageKey messageKey;
	String subject;
	String body;
	Date dateSent;
}
