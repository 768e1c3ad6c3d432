package com.calnorel.events;

/**
 * Class used as the event to indicate the profile has changed.
 */
public class ProfileChangeEvent {

}
