package com.calnorel.events;

/**
 * Class used as the event to indicate that the study deck should be set
 * with the Later score.
 */
public class StudyLaterEvent {

}
