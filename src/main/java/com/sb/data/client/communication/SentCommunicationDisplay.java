/*
 * Carries one sent communication for display: its key, the user, a separate comm_id number, the
 * sent, read and returned times, and a student flag. Each field is a plain bean property, with no
 * checks or links between them.
 */
package com.sb.data.client.communication;

import com.sb.data.client.user.UserKey;

import java.util.Date;

public class SentCommunicationDisplay
{
	private UserKey user;
	/**
	 * Kept apart from the key: the int constructor sets only sentCommunicationKey, so this stays 0
	 * until setCommID is called.
	 */
	private int comm_id;
	private Date timeSent;
	/**
	 * The Date fields start as null and stay null until their setters are called.
	 */
	private Date timeRead;
	private Date timeReturned;
	/**
	 * Starts as false unless setStudent changes it.
	 */
	private boolean student;
	private SentCommunicationKey sentCommunicationKey;

	/**
	 * Leaves every field at its default: null for objects, 0 for comm_id and false for student.
	 */
	public SentCommunicationDisplay() {}
	
	public SentCommunicationDisplay(int id)
	{
		sentCommunicationKey = new SentCommunicationKey(id);
	}

	public SentCommunicationKey getSentCommunicationKey()
	{
		return sentCommunicationKey;
	}

	public void setSentCommunicationKey(SentCommunicationKey sentCommunicationKey)
	{
		this.sentCommunicationKey = sentCommunicationKey;
	}
	
	public UserKey getUser()
	{
		return user;
	}

	public void setUser(UserKey user)
	{
		this.user = user;
	}

	public int getCommID()
	{
		return comm_id;
	}

	public void setCommID(int comm_id)
	{
		this.comm_id = comm_id;
	}

	public Date getTimeSent()
	{
		return timeSent;
	}

	public void setTimeSent(Date timeSent)
	{
		this.timeSent = timeSent;
	}

	public Date getTimeRead()
	{
		return timeRead;
	}

	public void setTimeRead(Date timeRead)
	{
		this.timeRead = timeRead;
	}

	public Date getTimeReturned()
	{
		return timeReturned;
	}

	public void setTimeReturned(Date timeReturned)
	{
		this.timeReturned = timeReturned;
	}

	public boolean isStudent()
	{
		return student;
	}

	public void setStudent(boolean student)
	{
		this.student = student;
	}
}
