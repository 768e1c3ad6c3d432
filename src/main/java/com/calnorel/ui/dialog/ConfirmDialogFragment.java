/*
 * Shows a message with OK and, optionally, Cancel, and returns the choice to a target fragment
 * through its onActivityResult with the target request code. newInstance packs the title, message
 * and cancel flag into the arguments. The static show helpers build the fragment, set the target
 * and show it. Both show overrides refuse to show without a target fragment, because the button
 * handlers call getTargetFragment without a null check. The instance is retained across activity
 * re-creation, and onDestroyView keeps the retained dialog alive when its view goes away.
 */
package com.calnorel.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.calnorel.R;

public class ConfirmDialogFragment extends SbDialogFragment {
    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private static final String ARG_ALLOW_CANCEL = "ARG_ALLOW_CANCEL";

    /**
     * Shows no title and allows cancelling.
     */
    public static ConfirmDialogFragment newInstance(final String message) {
        return (newInstance(null, message, true));
    }

    public static ConfirmDialogFragment newInstance(final String title, final String message, final boolean allowCancel) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle args = new Bundle();
        // A null or empty title is left out of the arguments, so onCreateDialog sets no title.
        if (!TextUtils.isEmpty(title)) {
            args.putString(ConfirmDialogFragment.ARG_TITLE, title);
        }

        args.putString(ConfirmDialogFragment.ARG_MESSAGE, message);
        args.putBoolean(ConfirmDialogFragment.ARG_ALLOW_CANCEL, allowCancel);

        fragment.setArguments(args);

        return (fragment);
    }

    public static void show(final String message, final Fragment targetFragment, final int targetRequestCode,
                            final String tag, final FragmentManager manager) {
        ConfirmDialogFragment confirmDialog = newInstance(message);
        confirmDialog.setTargetFragment(targetFragment, targetRequestCode);
        confirmDialog.show(manager, tag);
    }

    public static void show(final String title, final String message, final boolean allowCancel,
                            final Fragment targetFragment, final int targetRequestCode, final String tag,
                            final FragmentManager manager) {
        ConfirmDialogFragment confirmDialog = newInstance(title, message, allowCancel);
        confirmDialog.setTargetFragment(targetFragment, targetRequestCode);
        confirmDialog.show(manager, tag);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retention is requested once the activity exists, so the fragment and its dialog survive
        // re-creation.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Needs the arguments that newInstance sets; a fragment made any other way has none here.
        if (getArguments().getString(ConfirmDialogFragment.ARG_TITLE) != null) {
            builder.setTitle(getArguments().getString(ConfirmDialogFragment.ARG_TITLE));
        }

        builder.setMessage(this.getArguments().getString(ConfirmDialogFragment.ARG_MESSAGE));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // OK sends RESULT_OK with null data, under the code given to setTargetFragment.
                ConfirmDialogFragment.this.getTargetFragment().onActivityResult(
                        ConfirmDialogFragment.this.getTargetRequestCode(), Activity.RESULT_OK, null);
            }
        });

        // The flag defaults to true when the key is missing.
        if (getArguments().getBoolean(ConfirmDialogFragment.ARG_ALLOW_CANCEL, true)) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    ConfirmDialogFragment.this.getTargetFragment().onActivityResult(
                            ConfirmDialogFragment.this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
            });
            // Back press or an outside touch also cancels, but only the Cancel button reports
            // RESULT_CANCELED to the target.
            builder.setCancelable(true);
        }
        else {
            builder.setCancelable(false);
            // DialogFragment applies its own cancelable flag to the dialog, so it is cleared here
            // as well as on the builder; only OK then closes the dialog.
            this.setCancelable(false);
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = this.getDialog();

        // Keeps a retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && this.getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // Fails before anything is shown, rather than later when a button is tapped.
        this.verifyTargetFragment();
        super.show(manager, tag);
    }

    @Override
    public int show(final FragmentTransaction transaction, final String tag) {
        this.verifyTargetFragment();
        return (super.show(transaction, tag));
    }

    private void verifyTargetFragment() {
        if (this.getTargetFragment() == null) {
            // For example: "Attempted to show ConfirmDialogFragment with no target fragment".
            throw new IllegalStateException("Attempted to show " + this.getClass().getSimpleName()
                + " with no target fragment");
        }
    }
}
