package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Delivery choices for notifications: never, mobile, immediately, or daily, weekly and monthly.
 */
public enum NotificationLevel implements Serializable, IsSerializable
{
	NEVER,
	MOBILE,
	NOW,
	DAILY,
	WEEKLY,
	MONTHLY
}
