/*
 * Lists the session-type choices for a picker, pairing each label resource with its list position
 * and the SessionType it starts. toStringArray returns the labels in declaration order,
 * fromPosition maps a chosen index back to a constant, and fromSessionType finds the constant for
 * an existing type.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;

import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;

import java.util.ArrayList;

/**
 * This enum wraps the SessionType and assigns its own set of unique
 * values, so that the position within the list and the value the
 * enum represents are always matched.
 */
public enum SessionTypeSelectionEnum {

    /**
     * Positions 0 to 2 follow declaration order and so equal values() indexes, which fromPosition
     * depends on.
     */
    FLASHCARDS(R.string.picker_flashcards, 0, SessionType.FLASHCARDS),

    PREVIEW(R.string.picker_review_sheets, 1, SessionType.PREVIEW),

    QUIZ(R.string.picker_quiz, 2, SessionType.QUIZ);

    private final int labelId;

    private final int position;

    private final SessionType sessionType;

    private SessionTypeSelectionEnum(int labelId, int position, SessionType sessionType) {
        this.labelId = labelId;
        this.position = position;
        this.sessionType = sessionType;
    }

    public static String[] toStringArray(Context context) {
        final String[] strings = new String[SessionTypeSelectionEnum.values().length];
        final ArrayList<String> stringList = new ArrayList<String>(SessionTypeSelectionEnum.values().length);
        for (SessionTypeSelectionEnum stse : SessionTypeSelectionEnum.values()) {
            stringList.add(context.getResources().getString(stse.labelId));
        }
        stringList.toArray(strings);
        return strings;
    }

    public static SessionTypeSelectionEnum fromSessionType(SessionType sessionType) {

        // Falls back to FLASHCARDS when no constant carries the given type.
        SessionTypeSelectionEnum stse = FLASHCARDS;
        for (SessionTypeSelectionEnum currentStse : SessionTypeSelectionEnum.values()) {
            if (currentStse.sessionType.equals(sessionType)) {
                stse = currentStse;
                break;
            }
        }
        return stse;
    }

    public int getPosition() {
        return position;
    }

    public static SessionTypeSelectionEnum fromPosition(int position) {
        // Any position other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException.
        return SessionTypeSelectionEnum.values()[position];
    }

    public SessionType getSessionType() {
        return sessionType;
    }
}
