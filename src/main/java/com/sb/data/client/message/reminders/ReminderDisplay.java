package com.sb.data.client.message.reminders;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Serializable view that pairs a Reminder with the full DocumentBase it concerns and a
 * ReminderState. It can be sent over GWT RPC, Java serialization or JSON and web-service mapping.
 */
@LegacyType("com.sb.data.client.message.reminders.ReminderDisplay")
@WebServiceValue("reminderDisplay")
public class ReminderDisplay implements Serializable, IsSerializable, WebServiceObject
{
	private static final long serialVersionUID = 1L;

	private DocumentBase  document;
	private Reminder      reminder;
	/**
	 * Stored apart from the Reminder's own reminderState; nothing in this class keeps the two the
	 * same.
	 */
	private ReminderState state;

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentBase getDocument()
	{
		return document;
	}

	/**
	 * This setter is named setDocumentBase while the getter is getDocument. Bean-style tools
	 * therefore see them as two different properties, document and documentBase.
	 */
	public void setDocumentBase(DocumentBase document)
	{
		this.document = document;
	}

	@JsonProperty("reminder")
	@WebServiceValue("reminder")
	public Reminder getReminder()
	{
		return reminder;
	}

	public void setReminder(Reminder reminder)
	{
		this.reminder = reminder;
	}

	public void setState(ReminderState state)
	{
		this.state = state;
	}

	@JsonProperty("state")
	@WebServiceValue("state")
	public ReminderState getState()
	{
		return state;
	}
}
