/*
 * Base that holds the callback target and the error which subclasses fill during doInBackground
 * and hand to the activity afterwards.
 */
package com.calnorel.login;

import android.os.AsyncTask;

import com.sb.data.client.user.SbLoginToken;
import com.calnorel.exception.ServiceErrorEnum;

/**
 * Abstract base class for async login tasks. 
 */
public abstract class LoginAsyncTask extends AsyncTask<String, Void, SbLoginToken> {
    protected ILoginActivity activity;
    protected ServiceErrorEnum error;

    public void setLoginActivity(ILoginActivity ILoginActivity) {
        this.activity = ILoginActivity;
    }
}
