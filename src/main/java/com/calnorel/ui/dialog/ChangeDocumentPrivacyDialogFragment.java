/*
 * Lets the user pick public, private or protected privacy for a document and, for protected, type
 * a password twice; the choice goes to the target fragment via
 * ChangeDocumentPrivacyDialogCallback. onCreate reads the current privacy name from the arguments,
 * and onCreateDialog checks the matching radio button. A listener on the protected button shows or
 * hides the password fields through updatePasswordVisibility. Save reads the checked button back
 * into documentPrivacy and rejects a protected choice whose password is empty or differs from its
 * repeat, clearing both fields; otherwise it calls back and dismisses.
 */
package com.calnorel.ui.dialog;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sb.data.client.common.StringUtils;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentBase.DOC_PRIVACY;
import com.calnorel.R;

public class ChangeDocumentPrivacyDialogFragment extends SbDialogFragment {
    private static final String TAG = "ChangeDocumentPrivacyDialogFragment";

    public interface ChangeDocumentPrivacyDialogCallback {
        public void onChangeDocumentPrivacy(DOC_PRIVACY documentPrivacy, String password);
    }

    private EditText password;

    private EditText passwordRepeated;

    private RadioButton publicButton;

    private RadioButton privateButton;

    private RadioButton protectedButton;

    /**
     * Used when the arguments carry no DOCUMENT_PRIVACY string.
     */
    private DOC_PRIVACY documentPrivacy = DOC_PRIVACY.PUBLIC;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            String docPrivacy = args.getString("DOCUMENT_PRIVACY");
            if (docPrivacy != null) {
                // valueOf needs the exact constant name: "PROTECTED" works, while "protected"
                // throws IllegalArgumentException.
                this.documentPrivacy = DocumentBase.DOC_PRIVACY.valueOf(docPrivacy);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        setRetainInstance(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_change_document_privacy, null);
        this.publicButton = (RadioButton) view.findViewById(R.id.privacyPublicButton);
        // Labels come from the enum constant names through titleCase, so renaming a constant
        // changes the text on screen.
        this.publicButton.setText(StringUtils.titleCase(DOC_PRIVACY.PUBLIC.name()));
        this.privateButton = (RadioButton) view.findViewById(R.id.privacyPrivateButton);
        this.privateButton.setText(StringUtils.titleCase(DOC_PRIVACY.PRIVATE.name()));
        this.protectedButton = (RadioButton) view.findViewById(R.id.privacyProtectedButton);
        this.protectedButton.setText(StringUtils.titleCase(DOC_PRIVACY.PROTECTED.name()));
        // Any value other than PUBLIC or PRIVATE checks the protected button.
        if (this.documentPrivacy == DOC_PRIVACY.PUBLIC) {
            this.publicButton.setChecked(true);
        }
        else if (this.documentPrivacy == DOC_PRIVACY.PRIVATE) {
            this.privateButton.setChecked(true);
        }
        else {
            this.protectedButton.setChecked(true);
        }
        // These checks are made before the listener is attached, so they do not fire it; it fires
        // later both when protected becomes checked and when it is unchecked.
        this.protectedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                updatePasswordVisibility();
            }
        });
        this.password = (EditText)view.findViewById(R.id.password);
        this.passwordRepeated = (EditText)view.findViewById(R.id.passwordRepeated);
        // Must run after both password fields are found, because updatePasswordVisibility uses
        // them; it sets the starting visibility for the preselected button.
        updatePasswordVisibility();
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(R.string.save, null);
        this.setNonAutomaticDismissButtonClickHandler(DialogInterface.BUTTON_POSITIVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // documentPrivacy holds only the starting value until here, so the current radio
                // state is read back on every tap.
                if (publicButton.isChecked()) {
                    documentPrivacy = DocumentBase.DOC_PRIVACY.PUBLIC;
                }
                else if (privateButton.isChecked()) {
                    documentPrivacy = DocumentBase.DOC_PRIVACY.PRIVATE;
                }
                else {
                    documentPrivacy = DocumentBase.DOC_PRIVACY.PROTECTED;
                }
                // For protected, "abc" with "abd" is refused, an empty pair is refused, and "abc"
                // with "abc" passes.
                if (documentPrivacy == DocumentBase.DOC_PRIVACY.PROTECTED &&
                    (password.getText().length() == 0 || !password.getText().toString().equals(passwordRepeated.getText().toString()))) {
                    password.setText("");
                    passwordRepeated.setText("");
                    password.requestFocus();
                    Toast.makeText(mAppContext, R.string.error_passwords_mismatch, Toast.LENGTH_LONG).show();
                }
                else {
                    // For public or private, the password sent is whatever the hidden field still
                    // holds, which can be empty.
                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment instanceof ChangeDocumentPrivacyDialogCallback) {
                        ((ChangeDocumentPrivacyDialogCallback)targetFragment).onChangeDocumentPrivacy(documentPrivacy, password.getText().toString());
                    }
                    dismiss();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Cancel only dismisses; the target fragment is not told.
                dismiss();
            }
        });
        alertDialogBuilder.setTitle(R.string.change_priv);
        return (alertDialogBuilder.create());
    }

    /**
     * Each time protected becomes checked, both fields are cleared, so the password must be typed
     * in full again.
     */
    private void updatePasswordVisibility() {
        if (this.protectedButton.isChecked()) {
            this.password.setVisibility(View.VISIBLE);
            this.passwordRepeated.setVisibility(View.VISIBLE);
            this.password.setText("");
            this.passwordRepeated.setText("");
            this.password.requestFocus();
        }
        else {
            this.password.setVisibility(View.GONE);
            this.passwordRepeated.setVisibility(View.GONE);
        }
    }
}
