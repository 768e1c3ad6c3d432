package com.calnorel.events;

/**
 * Class used as the event to indicate permissions have changed.
 */
public class PermissionsChangeEvent {

}
