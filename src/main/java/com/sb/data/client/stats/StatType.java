package com.sb.data.client.stats;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * {@link StatType} is an enumeration that provides the web service/rpc calls a way
 * to specify which kind stats to return.
 */
public enum StatType implements Serializable, IsSerializable
{
	/**
	 * The number of students that logged in during the past week.
	 */
	LOGINS_PAST_WEEK ("Students logged in during the past week"),
	/**
	 * The number of times flashcards were studied during the past week.
	 */
	DECK_CLICKS_PAST_WEEK ("Flashcard Decks were studied during the past week"),
	/**
	 * The count of times notes were viewed during the past week.
	 */
	NOTE_CLICKS_PAST_WEEK ("Notes were viewed during the past week");

	/**
	 * The stored strings hold plain sentences with no format specifiers.
	 */
	private String formatString;

	/**
	 * Creates a {@link StatType} with the given format string.
	 *
	 * @param formatString The string used by views to format the stat.
	 */
	private StatType(String formatString) {
		this.formatString = formatString;
	}

	/**
	 * Returns the sentence given to the constant, e.g. "Notes were viewed during the past week"
	 * for NOTE_CLICKS_PAST_WEEK.
	 */
	public String getFormatString()
	{
		return formatString;
	}
}
