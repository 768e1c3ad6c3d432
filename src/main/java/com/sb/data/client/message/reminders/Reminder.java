package com.sb.data.client.message.reminders;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

/**
 * Entity for one scheduled reminder. It records when the reminder is due and when it was made, its
 * key, the user and document it concerns, how it is delivered, a repeat interval in minutes and
 * its state. Entity identifies it through getEntityKey, which returns the reminder key.
 */
@LegacyType("com.sb.data.client.message.reminders.Reminder")
@WebServiceValue("reminder")
public class Reminder extends Entity implements WebServiceObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are package-private, so classes in this package can read and write them without
	 * the setters.
	 */
	Date timeScheduled;
	Date timeCreated;
	ReminderKey      reminderKey;
	UserKey          user;
	DocumentKey      document;
	ReminderType     type;
	/**
	 * Primitive int, so it defaults to 0 and can never be null, unlike every other field here.
	 */
	int repeatingMinutes;
	ReminderState    reminderState;



	/**
	 * No-argument constructor that serialization uses; every field starts null except
	 * repeatingMinutes, which starts at 0.
	 */
	public Reminder()
	{
	}

	@Override
	public String toString()
	{
		// Throws NullPointerException when type is unset, because name() is called on it. A null
		// user or document just prints as "null", for example "[EMAIL null null]".
		return "[" + type.name() + " " + user + " " + document + "]";
	}

	@JsonProperty("timeScheduled")
	@WebServiceValue("timeScheduled")
	public Date getTimeScheduled()
	{
		return timeScheduled;
	}

	public void setTimeScheduled(Date timeScheduled)
	{
		this.timeScheduled = timeScheduled;
	}

	@JsonProperty("timeCreated")
	@WebServiceValue("timeCreated")
	public Date getTimeCreated()
	{
		return timeCreated;
	}

	public void setTimeCreated(Date timeCreated)
	{
		this.timeCreated= timeCreated;
	}

	@JsonProperty("reminderKey")
	@WebServiceValue("reminderKey")
	public ReminderKey getReminderKey()
	{
		return reminderKey;
	}

	public void setReminderKey(ReminderKey reminderKey)
	{
		this.reminderKey = reminderKey;
	}

	@JsonProperty("user")
	@WebServiceValue("user")
	public UserKey getUser()
	{
		return user;
	}

	public void setUser(UserKey user)
	{
		this.user = user;
	}

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentKey getDocument()
	{
		return document;
	}

	public void setDocument(DocumentKey document)
	{
		this.document = document;
	}

	@JsonProperty("type")
	@WebServiceValue("type")
	public ReminderType getType()
	{
		return type;
	}

	public void setType(ReminderType type)
	{
		this.type = type;
	}

	@Override
	public EntityKey getEntityKey()
	{
		// Returns the reminder key as the Entity identity; it is null until setReminderKey is
		// called.
		return reminderKey;
	}

	@JsonProperty("repeatingMinutes")
	@WebServiceValue("repeatingMinutes")
	public int getRepeatingMinutes()
	{
		return repeatingMinutes;
	}

	public void setRepeatingMinutes(int repeatingMinutes)
	{
		this.repeatingMinutes = repeatingMinutes;
	}

	@JsonProperty("reminderState")
	@WebServiceValue("reminderState")
	public ReminderState getReminderState()
	{
		return reminderState;
	}

	public void setReminderState(ReminderState reminderState)
	{
		this.reminderState = reminderState;
	}


}
