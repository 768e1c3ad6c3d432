/*
 * A dialog preference for changing the account password, whose dialog layout supplies three text
 * fields. On OK, the two new-password entries must match exactly before a background task sends
 * the old and new passwords, with the stored token, to ChangePassword. The task maps an
 * SbException to false. onPostExecute shows a success or error toast on the main thread.
 * Mismatched entries only show a toast and send nothing.
 */
package com.calnorel.ui.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.ChangePassword;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class PasswordPreference extends DialogPreference {
    private static final String TAG = PasswordPreference.class.getSimpleName();

    private EditText passwordOld;
    private EditText passwordNew;
    private EditText passwordNewRepeated;
    private Context mContext;
    
    public PasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setDialogLayoutResource(R.layout.preference_password);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
        setLayoutResource(R.layout.preference_row);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ((TextView) view.findViewById(R.id.preferenceTitle)).setText(getTitle());
        ((TextView) view.findViewById(R.id.preferenceValue)).setText(getSummary());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Captured at dialog bind and read later by onDialogClosed and by the task running off the
        // main thread.
        passwordOld = (EditText) view.findViewById(R.id.passwordOld);
        passwordNew = (EditText) view.findViewById(R.id.passwordNew);
        passwordNewRepeated = (EditText) view.findViewById(R.id.passwordNewRepeated);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult)
        {
            // Exact string comparison; two empty entries count as equal and still start the
            // request.
            if (passwordNew.getText().toString().equals(passwordNewRepeated.getText().toString()))
            {
                // The two null Void arguments are ignored by doInBackground.
                new ChangePasswordTask().execute(null, null);  
            } else
            {
                Toast.makeText(mContext, R.string.make_sure_passwords, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
        protected Boolean doInBackground(Void... v) {
            try {
                // Runs off the main thread and reads the old and new password text directly from
                // the dialog fields.
                return ChangePassword.changePassword(
                    PreferenceUtils.getToken(), 
                    passwordOld.getText().toString(),
                    passwordNew.getText().toString());
            } catch (SbException e) {
                Log.e(TAG, "Unable to change password.", e);
                return false;
            }
        }
        
        protected void onPostExecute(Boolean passwordChanged) {
            
            // False covers both a server refusal and a caught SbException, so both show the same
            // error toast.
            if (passwordChanged)
            {
                Toast.makeText(mContext, R.string.password_change_success, Toast.LENGTH_LONG).show();
                
            } else
            {
                Toast.makeText(mContext, R.string.error_change_pass, Toast.LENGTH_LONG).show();
            }
        }
        
    }
}
