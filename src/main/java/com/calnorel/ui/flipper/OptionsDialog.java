/*
 * Shows a retained dialog whose switch picks whether the term or the definition is shown first.
 * The switch starts from the boolean stored by newInstance. Resume passes the switch state to the
 * host through FlipperActivity.onRefreshResult and then dismisses. Cancel only dismisses.
 */
package com.calnorel.ui.flipper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.calnorel.R;

import org.holoeverywhere.widget.Switch;

public class OptionsDialog extends DialogFragment {

    private static final String TAG = OptionsDialog.class.getSimpleName();
    private static final String ARG_INITIAL_VALUE = "ARG_INITIAL_VALUE";

    /**
     * The initial state goes into the fragment arguments so that it survives re-creation;
     * onCreateDialog reads it back under the same key.
     */
    public static OptionsDialog newInstance(final boolean initialValue) {
        OptionsDialog f = new OptionsDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_INITIAL_VALUE, initialValue);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(0, R.style.Theme_CalnoRel);

        // Retaining the instance keeps the fragment across configuration changes, and
        // onDestroyView relies on this flag.
        setRetainInstance(true);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());             
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_get_flipper_options, null);
        final Switch showFirstSwitch = (Switch) layout.findViewById(R.id.show_first_switch);
        showFirstSwitch.setTextOn(getString(R.string.term_first));
        showFirstSwitch.setTextOff(getString(R.string.definition_first));
        // Checked shows the term-first label and unchecked shows the definition-first label, so
        // isChecked() later means term first.
        showFirstSwitch.setChecked(getArguments().getBoolean(ARG_INITIAL_VALUE));

        builder.setView(layout);
        
        builder.setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final FragmentActivity activity = getActivity();
                // Only a FlipperActivity host receives the choice; under any other host Resume
                // just closes the dialog.
                if (activity instanceof FlipperActivity) {
                    ((FlipperActivity) activity).onRefreshResult(showFirstSwitch.isChecked());
                }
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                 dismiss();
            }
        });

        builder.setTitle(R.string.options_title);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // While a retained dialog's view is torn down, clearing its dismiss message stops the
        // dialog from being dismissed, so it survives a rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
