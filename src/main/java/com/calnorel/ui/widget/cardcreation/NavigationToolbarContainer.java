/*
 * Groups a card count label, next and previous buttons and a delete button into one holder so they
 * can be passed around together. It only stores and returns these references and has no behavior
 * of its own.
 */
package com.calnorel.ui.widget.cardcreation;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class NavigationToolbarContainer {
		private TextView cardCountTextView;
		private Button nextCardButton;
		private Button previousCardButton;
		private ImageButton deleteButton;
		
		public TextView getCardCountTextView() {
			return cardCountTextView;
		}
		public void setCardCountTextView(TextView cardCountTextView) {
			this.cardCountTextView = cardCountTextView;
		}
		public Button getNextCardButton() {
			return nextCardButton;
		}
		public void setNextCardButton(Button nextCardButton) {
			this.nextCardButton = nextCardButton;
		}
		public Button getPreviousCardButton() {
			return previousCardButton;
		}
		public void setPreviousCardButton(Button previousCardButton) {
			this.previousCardButton = previousCardButton;
		}
		
		/**
		 * Despite the parameter name, the value stored here is the one getDeleteButton returns.
		 */
		public void setDeleteButton(ImageButton addAfterButton) {
			this.deleteButton = addAfterButton;
		}
		public ImageButton getDeleteButton() {
			return deleteButton;
		}
		
}
