/*
 * Enumerates three creator types: NORMAL, POTENTIAL and POWER.
 */
package com.calnorel.ui.cardcreate;

public enum CreatorTypeEnum {
	NORMAL, 
	POTENTIAL,
	POWER;
}
