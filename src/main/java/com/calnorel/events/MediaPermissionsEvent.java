package com.calnorel.events;

/**
 * Media Permission granted event.
 * This does not have specifics, rather it merely communicates
 * that media permissions have been granted.
 */
public class MediaPermissionsEvent {

}
