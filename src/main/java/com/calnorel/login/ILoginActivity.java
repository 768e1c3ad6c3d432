/*
 * Callbacks the login tasks call from onPostExecute with a success flag, an error that stays
 * UNKNOWN unless an exception supplied one, and premium status.
 */
package com.calnorel.login;

import com.calnorel.exception.ServiceErrorEnum;

/**
 * Interface for login-related activities. 
 */
public interface ILoginActivity {
	public void handleLogin(boolean success, ServiceErrorEnum error, boolean isPremium);
	public void handleSignup(boolean success, ServiceErrorEnum error, boolean isPremium);
	public void handleOauth2Login(
		boolean success, ServiceErrorEnum error, String email, boolean newUser, boolean isPremium
	);
}
