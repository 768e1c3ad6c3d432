package com.calnorel.ui.mainactivity;

/**
 * Listener contract for an observer pattern that lets multiple 
 * Fragments hosted in a single parent Activity share access to a 
 * least common denominator ("MenuButtonHandler"). Only the 
 * frontmost (top) Fragment who has registered for "Menu handler"
 * rights will be intercepted.
 */
public interface MenuButtonInterceptor {
	/**
	 * Listener method callback is currently topmost/current fragment.
	 * 
	 * @return True if this listener handled the Menu button press; 
	 * 			this indicates no further event handling is necessary. 
	 * 			False if the Menu button press was not handled; this will
	 * 			then proceed to pass the event up the chain.
	 */
	public boolean onMenuButtonPressed();
}
