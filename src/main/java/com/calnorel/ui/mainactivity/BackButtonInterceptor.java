package com.calnorel.ui.mainactivity;

/**
 * Listener contract for an observer pattern that lets multiple 
 * Fragments hosted in a single parent Activity share access to a 
 * least common denominator ("back button handler"). Only the 
 * frontmost (top) Fragment who has registered for "back handler"
 * rights will be intercepted.
 */
public interface BackButtonInterceptor {
	/**
	 * Listener method callback is currently topmost/current fragment.
	 * 
	 * @return True if this listener handled the back button press; 
	 * 			this indicates no further event handling is necessary. 
	 * 			False if the back button press was not handled; this will
	 * 			then proceed to pass the event up the chain.
	 */
	public boolean onBackButtonPressed();
}
