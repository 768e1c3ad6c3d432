/*
 * Serializable pair of a notification category and its delivery level. It can be sent over GWT RPC
 * or Java serialization.
 */
package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class NotificationTypeLevelWrapper implements Serializable, IsSerializable
{
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Fields are public and also have accessors, so callers can read or write them directly or
	 * through the getters and setters.
	 */
	public NotificationType notification_type;
	/**
	 * Holds a NotificationLevel, which includes both frequencies and channels such as MOBILE and
	 * NEVER.
	 */
	public NotificationLevel notification_frequency;
	
	public NotificationType getNotification_type()
    {
    	return notification_type;
    }
	
	public void setNotification_type(NotificationType value)
    {
    	notification_type = value;
    }
	
	public NotificationLevel getNotification_frequency()
    {
    	return notification_frequency;
    }
	
	public void setNotification_frequency(NotificationLevel value)
    {
    	notification_frequency = value;
    }
  
}
