/*
 * Creates an account on a background thread and reports the outcome to handleSignup.
 * doInBackground reads five params in order: first name, last name, email, password and birth
 * date; fewer than five throws ArrayIndexOutOfBoundsException. It calls Login.createAccount, and
 * on success stores the user id and token in preferences and clears the referrer params. error
 * takes the service error from SbOpenApiException or SbHttpException and otherwise stays UNKNOWN.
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
 * AsyncTask for signing up for a CalnoRel account. 
 */
public class SignupTask extends LoginAsyncTask {

	private static final String TAG = SignupTask.class.getSimpleName();
    /**
     * Kept as a field because onPostExecute saves it after the background work; doInBackground
     * sets it from params[0].
     */
    private String mFirstName;
	
	public SignupTask(ILoginActivity ILoginActivity) {
		setLoginActivity(ILoginActivity);
        error = ServiceErrorEnum.UNKNOWN;
	}
	
	@Override
	protected SbLoginToken doInBackground(String... params) {
		mFirstName = params[0];
		String lastname = params[1];
        String email = params[2];
        String password = params[3];
        String birthDate = params[4];
        
        SbLoginToken sbToken = null;
        
        try {
			sbToken = Login.createAccount(mFirstName, lastname, email, password, birthDate);
		} catch (SbOpenApiException e) {
			error = e.getServiceError();
			Log.d(TAG, "Signup error: " + e.getServiceError(), e);
		} catch (SbHttpException e) {
			error = e.getServiceError();
			Log.d(TAG, "Signup error: " + e.getServiceError(), e);
		} catch (SbException e) {
			Log.e(TAG, "Signup error", e);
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
	    boolean isPremium = result != null && result.getPremium();
	    if (activity != null) {
            // The first name is saved whenever an activity is attached, whether or not signup
            // succeeded; with no activity it is not saved at all.
            PreferenceUtils.saveUserFirstName(mFirstName);
	    	activity.handleSignup(result != null, error, isPremium);
	    }
	}
}
