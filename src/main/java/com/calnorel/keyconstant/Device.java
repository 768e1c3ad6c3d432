/*
 * Device kinds that the image handler factory compares against the application's value.
 */
package com.calnorel.keyconstant;

public enum Device {
    GALAXY_TAB_10_1, DROID, DROID_X, UNKNOWN, NEXUS_ONE;
}
