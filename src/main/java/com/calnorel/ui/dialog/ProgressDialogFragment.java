package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Indeterminate progress dialog showing one string resource. It cannot be cancelled by the user;
 * whoever shows it dismisses it once the work is done.
 */
public class ProgressDialogFragment extends SbDialogFragment {
    private static final String ARG_MESSAGE_STRING_ID = "MESSAGE_STRING_ID";

    public static ProgressDialogFragment newInstance(int messageStringId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_STRING_ID, messageStringId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The string resource given to newInstance, so a caller can tell which message is showing.
     */
    public int getMessageStringId() {
        return getArguments().getInt(ARG_MESSAGE_STRING_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getMessageStringId()));
        return dialog;
    }
}
