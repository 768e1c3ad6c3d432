package com.sb.data.client.message.reminders;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Time units for reminder intervals. Each unit's multiplier is the number of minutes in one unit.
 */
public enum ReminderScope implements Serializable, IsSerializable
{
	MINUTES(1),
	HOURS(60),
	DAYS(1440);

	/**
	 * Minutes per unit, for example 3 DAYS is 3 * 1440 = 4320 minutes and 2 HOURS is 2 * 60 = 120
	 * minutes.
	 */
	private int multiplier;

	private ReminderScope(int multiplier)
	{
		this.multiplier = multiplier;
	}

	public int getMultiplier()
	{
		return multiplier;
	}
}
