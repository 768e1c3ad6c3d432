package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Which channel, if any, gets a reminder that is set automatically.
 */
public enum NotificationAutoReminder implements Serializable, IsSerializable
{
	MOBILE,		//Set an auto reminder to a mobile device, if available
	EMAIL,		//Set an auto reminder to the user's email/webbox
	NEVER		//Don't ever set a reminder automatically
}
