/*
 * Callback letting card edit views tell CardCreateAdapter a card changed.
 */
package com.calnorel.ui.cardcreate;

public interface CardEditListener {

	public void onCardEdited();

}
