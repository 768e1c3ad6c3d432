/*
 * Maps each selectable card-count choice to a display label, a list position and a card count.
 * toStringArray supplies the labels in declaration order, fromPosition maps an index back to a
 * choice, and fromNumCards turns a stored count back into a choice.
 */
package com.calnorel.ui.deckpage;

import java.util.ArrayList;

/**
 * Enum wrapper class for card rounds.
 */
public enum CardsSelectionEnum {
    FIVE("5", 0, 5),
    TWENTY("20", 1, 20),
    ALL("All", 2, 5000);

    private final String label;
    private final int value;
    private final int position;

    CardsSelectionEnum(final String label, final int position, final int value) {
        this.label = label;
        this.position = position;
        this.value = value;
    }

    /**
     * Labels come out in declaration order, so index i of the result matches fromPosition(i); for
     * example, index 1 gives "20" and TWENTY.
     */
    public static String[] toStringArray() {
        String[] items = new String[CardsSelectionEnum.values().length];

        ArrayList<String> list = new ArrayList<>(CardsSelectionEnum.values().length);
        for (CardsSelectionEnum rn : CardsSelectionEnum.values())
            list.add(rn.label);

        list.toArray(items);

        return items;
    }

    /**
     * Any count other than 5, 20 or 5000 falls back to ALL; for example, 7 returns ALL.
     */
    public static CardsSelectionEnum fromNumCards(int numCards) {
        CardsSelectionEnum currentCardsSelectionEnum = CardsSelectionEnum.ALL;
        for(CardsSelectionEnum cardRound : CardsSelectionEnum.values()) {
            if(cardRound.getNumCards() == numCards) {
                currentCardsSelectionEnum = cardRound;
                break;
            }
        }
        return currentCardsSelectionEnum;
    }

    /**
     * Indexes values() directly, so a position outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CardsSelectionEnum fromPosition(int position) {
        return CardsSelectionEnum.values()[position];
    }

    public int getNumCards() {
        return value;
    }

    public int getPosition() {
        return position;
    }
}
