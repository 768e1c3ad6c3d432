/*
 * Lists the study-order choices for a picker, with each constant pairing a string resource label,
 * its position in the list and the SessionFilter it selects. toStringArray produces the labels in
 * declaration order, fromPosition turns a selected index back into a constant, and
 * fromSessionFilter finds the constant for a stored filter so the picker can be preset through
 * getPosition.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;

import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.R;

import java.util.ArrayList;

/**
 * This enum wraps the SessionFilter and assigns its own set of unique
 * values, so that the position within the list and the value the
 * enum represents are always matched.
 */
public enum SessionFilterSelectionEnum {

    /**
     * Positions run from 0 to 4 in declaration order, matching values() indexes; fromPosition
     * relies on that, so a new constant must take the next position.
     */
    SHUFFLED(R.string.picker_random, 0, SessionFilter.ALL_SHUFFLED),

    IN_ORDER(R.string.picker_in_order, 1, SessionFilter.ALL_IN_ORDER),

    HARDEST_TO_EASIEST(R.string.picker_hardest_to_easiest, 2, SessionFilter.HARDEST_TO_EASIEST),

    LEAST_STUDIED(R.string.picker_least_studied, 3, SessionFilter.LEAST_STUDIED),

    STUDY_THE_WRONGS(R.string.picker_study_the_wrongs, 4, SessionFilter.WRONGS);




    private final int labelId;

    private final int position;

    private final SessionFilter sessionFilter;


    private SessionFilterSelectionEnum(int labelId, int position, SessionFilter sessionFilter) {
        this.labelId = labelId;
        this.position = position;
        this.sessionFilter = sessionFilter;
    }

    public static String[] toStringArray(Context context) {
        // Labels are resolved through the context's resources in values() order, so index i of the
        // result is the label for fromPosition(i).
        final String[] strings = new String[SessionFilterSelectionEnum.values().length];
        final ArrayList<String> stringList = new ArrayList<String>(SessionFilterSelectionEnum.values().length);
        for (SessionFilterSelectionEnum sfse : SessionFilterSelectionEnum.values()) {
            stringList.add(context.getResources().getString(sfse.labelId));
        }
        stringList.toArray(strings);
        return strings;
    }

    public static SessionFilterSelectionEnum fromSessionFilter(SessionFilter sessionFilter) {
        // A filter that matches no constant falls back to IN_ORDER rather than failing.
        SessionFilterSelectionEnum sfse = IN_ORDER;
        for (SessionFilterSelectionEnum curentSfse : SessionFilterSelectionEnum.values()) {
            if (curentSfse.sessionFilter.equals(sessionFilter)) {
                sfse = curentSfse;
                break;
            }
        }
        return sfse;
    }

    public int getPosition() {
        return position;
    }

    public static SessionFilterSelectionEnum fromPosition(int position) {
        // Indexes values() directly, so a position outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return SessionFilterSelectionEnum.values()[position];
    }

    public SessionFilter getSessionFilter() {
        return sessionFilter;
    }
}
