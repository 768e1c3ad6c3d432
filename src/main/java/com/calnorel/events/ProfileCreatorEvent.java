package com.calnorel.events;

/**
 * Class used as the event to indicate the profile creator has changed.
 */
public class ProfileCreatorEvent {

}
