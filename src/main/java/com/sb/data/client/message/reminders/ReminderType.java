package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Delivery channel of a Reminder. Reminder.toString prints it via name(), so renaming a constant
 * changes that output.
 */
public enum ReminderType implements Serializable, IsSerializable
{
	EMAIL,  //Send the reminder as an email
	SMS,	//Send the reminder as an SMS / Text to mobile device
    FACEBOOK, //Post to the user's facebook account
	MOBILE, //Send as a mobile device message - apple or google
    AUTO_EMAIL, //Send a reminder email
    AUTO_MOBILE //Send a reminder SMS / Push notification to a mobile device
}
