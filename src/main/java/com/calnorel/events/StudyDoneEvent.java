package com.calnorel.events;

/**
 * Class used as the event to indicate the study method has performed a study of the deck.
 */
public class StudyDoneEvent {

}
