/*
 * A fixed set of reminder lead times, each pairing an English label, a list position and a length
 * in minutes. toStringArray builds display strings with localized units for a list, in declaration
 * order. getPosition and fromPosition map to and from that list index, while getNumMinutes and
 * fromNumMinutes map to and from a stored minute count.
 */
package com.calnorel.ui.reminder;

import com.calnorel.R;
import com.calnorel.SbApplication;

import java.util.ArrayList;

public enum ReminderTimeEnum {
	QUARTER("15 Minutes", 0, 15),
	HALF("30 Minutes", 1, 30),
	ONE("1 Hour", 2, 60),
	TWO("2 Hours", 3, 120),
	THREE("3 Hours", 4, 180),
	FOUR("4 Hours", 5, 240),
	FIVE("5 Hours", 6, 300),
	TEN("10 Hours", 7, 600),
	TWENTY_FOUR("24 Hours", 8, 1440),
	FORTY_EIGHT("48 Hours", 9, 2880);

	private final String label;
	/**
	 * Each constant's position equals its declaration index, which fromPosition relies on through
	 * values().
	 */
	private final int position;
	private final int value;

	ReminderTimeEnum(String label, int position, int value) {
		this.label = label;
		this.position = position;
		this.value = value;
	}

	public static String[] toStringArray() {
		String[] strings = new String[ReminderTimeEnum.values().length];	
		ArrayList<String> list = new ArrayList<String>(ReminderTimeEnum.values().length);
		for (ReminderTimeEnum reminderTime : ReminderTimeEnum.values()) {
			// keep the number and use the localized unit
			String firstHalf = reminderTime.label.split(" ")[0];
			// "30 Minutes" yields "30" plus the localized minutes unit, and "1 Hour" takes the
			// singular branch. "24 Hours" yields "24" plus the plural hours unit.
			if (reminderTime.label.contains("Minutes")) {
				list.add(firstHalf + " " + SbApplication.getAppContext().getString(R.string.minutes));
			} else if (firstHalf.equals("1")) {
				list.add(firstHalf + " " +  SbApplication.getAppContext().getString(R.string.hour));
			} else {
				list.add(firstHalf + " " + SbApplication.getAppContext().getString(R.string.hours));
			}
		}
		list.toArray(strings);
		return strings;
	}

	public int getPosition() {
		return this.position;
	}

	public int getNumMinutes() {
		return this.value;
	}

	/**
	 * An exact match is required; a count with no constant, such as 45, falls back to QUARTER,
	 * while 120 returns TWO.
	 */
	public static ReminderTimeEnum fromNumMinutes(int minutes) {
		ReminderTimeEnum defaultReminder = ReminderTimeEnum.QUARTER;
		for (ReminderTimeEnum reminderTime : ReminderTimeEnum.values()) {
			if (reminderTime.getNumMinutes() == minutes) {
				defaultReminder = reminderTime;
				break;
			}
		}
		return defaultReminder;
	}

	public static ReminderTimeEnum fromPosition(int position) {
		// Indexes by declaration order; a position outside 0 to 9 throws
		// ArrayIndexOutOfBoundsException.
		return ReminderTimeEnum.values()[position];
	}
}
