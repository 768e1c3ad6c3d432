/*
 * Seven uppercase label constants, running from HOMEWORK_HELP to CLASSMATES.
 */
package com.calnorel.keyconstant;

public enum EventLabels{
    HOMEWORK_HELP,
    DECKS,
    MATERIALS,
    CLASSES,
    PEOPLE,
    RELATED,
    CLASSMATES
}
