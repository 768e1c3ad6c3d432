/*
 * Typed EntityKey that identifies NotificationDisplay records and is returned as their entity key.
 */
package com.sb.data.client.message.notification;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.message.notification.NotificationKey")
public class NotificationKey extends EntityKey
{
	private static final long	serialVersionUID	= 1L;

	public NotificationKey()
	{

	}

	/**
	 * Passes the numeric id through unchanged to EntityKey.
	 */
	public NotificationKey(Integer i)
    {
	    super(i);
    }
}
