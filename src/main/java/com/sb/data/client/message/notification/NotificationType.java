package com.sb.data.client.message.notification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Category of notification. NotificationTypeLevelWrapper pairs each category with a
 * NotificationLevel.
 */
public enum NotificationType implements Serializable, IsSerializable
{
	MESSAGE,		//Messages
	CLASSMATE,		//Classmates
	CONTENT,		//Content
	STUDY_GROUP		//Study Group content
}
