package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.calnorel.R;
import com.calnorel.events.LoginFailureDialogDismissEvent;
import com.calnorel.exception.ServiceErrorEnum;

import de.greenrobot.event.EventBus;

/**
 * Tells the user why logging in or signing up failed. When the user closes it (OK, back or a tap
 * outside) a {@link LoginFailureDialogDismissEvent} carrying the error is posted, so the login
 * screen can act on it, for example by sending an obsolete client to the store.
 */
public class LoginFailureDialogFragment extends SbDialogFragment {
    private static final String TAG = LoginFailureDialogFragment.class.getSimpleName();
    private static final String ARG_TITLE = "TITLE";
    private static final String ARG_MESSAGE = "MESSAGE";
    private static final String ARG_ERROR = "ERROR";

    public static LoginFailureDialogFragment newInstance(String title, String message,
            ServiceErrorEnum error) {
        LoginFailureDialogFragment fragment = new LoginFailureDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putSerializable(ARG_ERROR, error);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the dialog on the activity's support fragment manager.
     */
    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postDismissEvent();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        postDismissEvent();
    }

    private void postDismissEvent() {
        ServiceErrorEnum error = (ServiceErrorEnum) getArguments().getSerializable(ARG_ERROR);
        EventBus.getDefault().post(new LoginFailureDialogDismissEvent(error));
    }
}
