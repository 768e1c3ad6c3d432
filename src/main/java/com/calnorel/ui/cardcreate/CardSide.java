/*
 * Front and back card sides, each paired with a short lowercase name.
 */
package com.calnorel.ui.cardcreate;

public enum CardSide {
	CARD_SIDE_FRONT("front"),
	CARD_SIDE_BACK("back");

	private final String mShortName;

	private CardSide(String shortName) {
		mShortName = shortName;
	}

	public String getShortName() { return mShortName; }
}
