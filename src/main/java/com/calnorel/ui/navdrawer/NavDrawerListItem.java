/*
 * Holds the data for one drawer row: one or two labels, normal and highlight icon IDs, an optional
 * section title, and the icon IDs and text colours currently shown. The highlight and reset
 * methods copy either the highlight values or the original values into the "current" fields, and
 * the adapter reads those fields when binding a row. The constructor used decides the row form: a
 * title makes a header, a second label makes an add row, and the shared SEPARATOR instance reports
 * itself as a separator.
 */
package com.calnorel.ui.navdrawer;

import android.text.TextUtils;

public class NavDrawerListItem {

	/**
	 * -1 marks an icon ID that has not been set.
	 */
	private int imgCurrentResID = -1;
	private int imgCurrentResID2 = -1;
	/**
	 * Opaque ARGB colours: the reset methods restore txtOrigColor, and the highlight methods
	 * replace the current colour with txtHiliteColor.
	 */
	private int txtOrigColor = 0xFF444444;
	private int txtHiliteColor = 0xFF000000;
	private int txtCurrColor = 0xFF444444;
	private int txt2CurrColor = 0xFF444444;

	private int imgResID = -1;
	private int imgResID2 = -1;
	private int imgHiliteResID = -1;
	private int imgHiliteResID2 = -1;
	private String ItemName;
	private String ItemName2;
	private String title;

	/**
	 * Used only by the header constructor, which passes a null name and icon ID 0.
	 */
	private NavDrawerListItem(final String ItemName, final int imgResID) {
		this.ItemName = ItemName;
		this.imgResID = imgResID;
		this.imgCurrentResID = this.imgResID;
	}

	// matches a label with its icon and highlight icon
	public NavDrawerListItem(final String ItemName, final int imgResID,
			final int imgHiliteResID) {
		this.ItemName = ItemName;
		this.imgResID = imgResID;
		this.imgCurrentResID = this.imgResID;
		this.imgHiliteResID = imgHiliteResID;
	}

	// two labels that share the same icon and highlight icon
	public NavDrawerListItem(final String ItemName, final int imgResID,
			final String ItemName2, final int imgHiliteResID) {
		// Both labels start with the same normal and highlight icons, so one pair of drawables
		// serves both halves of the add row.
		this.ItemName = ItemName;
		this.ItemName2 = ItemName2;
		this.imgResID = imgResID;
		this.imgCurrentResID = this.imgResID;
		this.imgResID2 = imgResID;
		this.imgCurrentResID2 = this.imgResID;
		this.imgHiliteResID = imgHiliteResID;
		this.imgHiliteResID2 = imgHiliteResID;
		this.txtCurrColor = this.txtOrigColor;
	}
	
	// section header item
	public NavDrawerListItem(final String title) {
		// Icon ID 0 keeps header items out of unHilightIcon, which requires a positive ID.
		this(null, 0);
		this.title = title;
	}

	public String getItemName() {
		return ItemName;
	}
	
	String getItemName2() {
		return ItemName2;
	}

	int getImgResID() {
		return imgResID;
	}
	
	public int getImgHiliteResID() {
		return imgHiliteResID;
	}
	
	int getTxtCurrentColor() {
		return txtCurrColor;
	}
	
	int getTxtCurrentColor2() {
		return txt2CurrColor;
	}
	
	void setTxtCurrentHiliteColor() {
		this.txtCurrColor = this.txtHiliteColor;	
	}
	
	void setTxtCurrentHiliteColor2() {
		this.txt2CurrColor = this.txtHiliteColor;
	}
	
	void resetTxtCurrentHiliteColor() {
		this.txtCurrColor = this.txtOrigColor;
	}
	
	void resetTxtCurrentHiliteColor2() {
		this.txt2CurrColor = this.txtOrigColor;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	int getImgCurrentResID() {
		return imgCurrentResID;
	}

	int getImgCurrentResID2() {
		return imgCurrentResID2;
	}

	void resetImgCurrentResID() {
		this.imgCurrentResID = this.imgResID;
	}
	
	void resetImgCurrentResID2() {
		this.imgCurrentResID2 = this.imgResID2;
	}
	
	void setImgCurrentHiliteResID() {
		this.imgCurrentResID = this.imgHiliteResID;
	}
	
	void setImgCurrentHiliteResID2() {
		this.imgCurrentResID2 = this.imgHiliteResID2;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("NavDrawerListItem{");
		sb.append(ItemName);

		// The second label is appended after a slash only when it is non-empty; for example, names
		// "A" and "B" give "NavDrawerListItem{A/B}".
		if (!TextUtils.isEmpty(ItemName2)) {
			sb.append('/').append(ItemName2);
		}
		return sb.append('}').toString();
	}

	public boolean isSeparator() {
		return false;
	}
	
	/**
	 * A single shared anonymous subclass whose only change is isSeparator returning true; its
	 * title and names are null.
	 */
	public static final NavDrawerListItem SEPARATOR = new NavDrawerListItem(null) {
		@Override
		public boolean isSeparator() {
			return true;
		}
	};
}
