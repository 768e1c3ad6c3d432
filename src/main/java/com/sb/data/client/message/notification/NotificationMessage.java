/*
 * Notification payload about a message. It adds the message thread key and a subject line to the
 * shared notification record and instigator. Equality is inherited, so neither added field takes
 * part in comparisons.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.message.MessageThreadKey;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.message.notification.NotificationMessage")
@WebServiceValue("notificationBase")
public class NotificationMessage extends NotificationBase
{
	private static final long	serialVersionUID	= 1L;

	private MessageThreadKey threadKey;
	private String subject;

	@JsonProperty("threadKey")
	@WebServiceValue("threadKey")
	public MessageThreadKey getThreadKey()
	{
		return threadKey;
	}

	public void setThreadKey(MessageThreadKey threadKey)
	{
		this.threadKey = threadKey;
	}

	/**
	 * Here the JSON and web-service annotations sit on the setter, while the getter below has
	 * none.
	 */
	@JsonProperty("subject")
	@WebServiceValue("subject")
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getSubject()
	{
		return subject;
	}
}
