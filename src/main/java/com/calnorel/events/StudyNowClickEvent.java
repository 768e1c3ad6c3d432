package com.calnorel.events;

/**
 * Class used to indicate that a user has clicked on "Study Now".
 */
public class StudyNowClickEvent {

}
