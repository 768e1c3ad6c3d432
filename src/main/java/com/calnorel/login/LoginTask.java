/*
 * Logs in with an email and password on a background thread and reports the outcome to an
 * ILoginActivity. doInBackground reads params[0] as the email and params[1] as the password;
 * passing fewer than two throws ArrayIndexOutOfBoundsException. It calls Login.findLogin, and on
 * success stores the user id and token in preferences and clears the referrer params.
 * onPostExecute then sends the success flag, the error and the premium flag to handleLogin.
 */
package com.calnorel.login;

import com.sb.data.client.user.SbLoginToken;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.openapi.Login;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * AsyncTask for logging in with a CalnoRel account. 
 */
public class LoginTask extends LoginAsyncTask {

	private static final String TAG = LoginTask.class.getSimpleName();
	
	public LoginTask(ILoginActivity ILoginActivity) {
		setLoginActivity(ILoginActivity);
        // error stays UNKNOWN on success and after a plain SbException, because only the two typed
        // exceptions replace it.
        error = ServiceErrorEnum.UNKNOWN;
	}
	
	@Override
	protected SbLoginToken doInBackground(String... params) {
		String email = params[0];
        String password = params[1];
        
        SbLoginToken sbToken = null;
        
        try {
        	sbToken = Login.findLogin(email, password);
		} catch (SbOpenApiException e) {
			error = e.getServiceError();
			Log.d(TAG, "Login error: " + e.getServiceError(), e);
		} catch (SbHttpException e) {
			error = e.getServiceError();
			Log.d(TAG, "Login error: " + e.getServiceError(), e);
		} catch (SbException e) {
			Log.e(TAG, "Login error", e);
		} 
        
		if (sbToken != null) {
			PreferenceUtils.saveUserId(sbToken.getKey().getId().intValue());
			PreferenceUtils.saveToken(sbToken.getToken());
			PreferenceUtils.clearReferrerParams();
		}
		
		return sbToken;
	}

	@Override
	protected void onPostExecute(SbLoginToken result) {
	    // With a null result isPremium is false, so a failed login never reports premium.
	    boolean isPremium = result != null && result.getPremium();
	    if (activity != null) {
	    	activity.handleLogin(result != null, error, isPremium);
	    }
	}
}
