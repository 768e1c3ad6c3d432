/*
 * Abstract base for notification payloads that travel over GWT RPC, Java serialization and JSON or
 * web-service mapping. It pairs the NotificationDisplay record with the UserDisplay of the user
 * who caused it, and each subclass adds the content the notification is about. Equality and
 * hashing look only at the notification record.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.message.notification.NotificationBase")
public abstract class NotificationBase implements Serializable, IsSerializable, WebServiceObject
{
	private static final long	serialVersionUID	= 1L;

	private NotificationDisplay notification;
	private UserDisplay instigator;

	@JsonProperty("notification")
	@WebServiceValue("notification")
	public NotificationDisplay getNotification()
	{
		return notification;
	}

	public void setNotification(NotificationDisplay np)
	{
		notification = np;
	}

	@JsonProperty("instigator")
	@WebServiceValue("instigator")
	public UserDisplay getInstigator()
	{
		return instigator;
	}

	public void setInstigator(UserDisplay ud)
	{
		instigator = ud;
	}


	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// A null notification contributes 0, so the hash is then 31 * 1 + 0 = 31, and it matches
		// the null branch in equals.
		result = prime * result + ((notification == null) ? 0 : notification.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		// The instanceof test lets different subclasses compare equal when their notification
		// records are equal. The instigator and any subclass fields are never compared.
		if (!(obj instanceof NotificationBase)) return false;
		NotificationBase other = (NotificationBase) obj;
		if (notification == null)
		{
			if (other.notification != null) return false;
		}
		else if (!notification.equals(other.notification)) return false;
		return true;
	}
}
