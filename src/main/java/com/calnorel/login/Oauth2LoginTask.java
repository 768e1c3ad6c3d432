/*
 * Signs in with a Google or Facebook auth token on a background thread. The first execute param
 * picks the provider, while the token, the email and whether the server may create an account come
 * from the constructor. A successful connect stores the user id and token in preferences and
 * clears the referrer params, as the other login tasks do. On failure the token stays null, and
 * error takes the service error only when the exception is an SbOpenApiException; otherwise it
 * stays UNKNOWN. onPostExecute reports success, the constructor's email, the new-user flag and
 * premium status to handleOauth2Login.
 */
package com.calnorel.login;

import com.sb.data.client.user.SbLoginToken;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.openapi.Login;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

/**
 * AsyncTask for logging in with an auth token from Facebook or Google. 
 */
public class Oauth2LoginTask extends LoginAsyncTask {

	private static final String TAG = Oauth2LoginTask.class.getSimpleName();
	
	private String authToken;
	private String email;
	private boolean allowAccountCreation;

	public Oauth2LoginTask(ILoginActivity ILoginActivity, String authToken, String email, boolean allowAccountCreation) {
		setLoginActivity(ILoginActivity);
		this.authToken = authToken;
		this.email = email;
		this.allowAccountCreation = allowAccountCreation;
		error = ServiceErrorEnum.UNKNOWN;
	}
	
	@Override
	protected SbLoginToken doInBackground(String... params) {
	    SbLoginToken sbToken = null;
		// Set to the provider name before each connect call so that error logs show which provider
		// failed; the initial value is never logged.
		String logTag = "oauthConnect";
		
	    try {
			// the first param selects the oauth provider; anything but "google" means Facebook
			if (params != null && params.length > 0 && params[0].equals("google")) {
				logTag = "googleConnect";
		    	sbToken = Login.googleConnect(authToken, email, null, allowAccountCreation);
		    } else {
		    	logTag = "facebookConnect";
		    	sbToken = Login.facebookConnect(authToken, email, null, allowAccountCreation);			    
		    }
		} catch (SbOpenApiException e) {
			error = e.getServiceError();
			Log.d(TAG, logTag + " error: " + e.getServiceError(), e);
		} catch (SbException e) {
			Log.e(TAG, logTag + " error", e);		    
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
	    // Both flags fall back to false when no token came back, so a failed attempt never reports
	    // a new or premium user.
	    boolean isNewUser = result != null && result.getNewUser();
	    boolean isPremium = result != null && result.getPremium();
	    if (activity != null) {
	    	activity.handleOauth2Login((result != null), error, email, isNewUser, isPremium);
	    }
	}
}
