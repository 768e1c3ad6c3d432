package com.calnorel.ui.flipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.calnorel.R;
import com.calnorel.ui.dialog.SbDialogFragment;

/**
 * Tells the user that the study session could not be started or resumed. However it is closed,
 * the host activity's {@link Callbacks} are told, so it can leave the session.
 */
public class ScoringSessionErrorDialogFragment extends SbDialogFragment {

    public interface Callbacks {
        void onScoringSessionErrorDialogDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_only)
                .setMessage(R.string.error_sb_encountered)
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A rotation also dismisses the dialog; the fragment then shows it again.
        if (getActivity() instanceof Callbacks && !getActivity().isChangingConfigurations()) {
            ((Callbacks) getActivity()).onScoringSessionErrorDialogDismissed();
        }
    }
}
