/*
 * Holds integer action id constants; Backpack is the only one.
 */
package com.calnorel.keyconstant;

/**
 * Action IDs.
 * 
 */
public class ActionIds {
	public static final int Backpack = 1000;
}
