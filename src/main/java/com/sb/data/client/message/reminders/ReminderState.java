package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * State of the originally scheduled reminder. This is to define what
 * state a Document/Comment/Assignment is in, when its assigned due date is reached.
 */
public enum ReminderState implements Serializable, IsSerializable
{
	/* The assignment due date has not been reached and a reminder is waiting to be sent at that time.*/
	PENDING,

	/* The assignment that was due has had its workflow completed by the user. */
	COMPLETED,

	/* The assignment due date has passed and no work was done on behalf of the assignment. */
	OVERDUE
}
