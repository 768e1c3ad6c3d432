package com.calnorel.events;

/**
 * Class used as the event to indicate the attribution has changed.
 */
public class AttributionStateChangeEvent {

}
