/*
 * Shows an error alert whose title and message are derived from an exception by the static build
 * factory. build loads localized strings into static fields, picks the texts by exception type,
 * and stores them as arguments. onCreate reads them back, and onCreateDialog shows them with a
 * single OK button. An optional click listener is attached by build and kept in a field, not in
 * the arguments.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.SbJsonDeserializationException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.quiz.QuizGenerationException;

public class ErrorDialogFragment extends SbDialogFragment {
    @SuppressWarnings("unused")
    private static final String TAG = "ErrorDialogFragment";
    /**
     * Read from the arguments in onCreate. Without arguments, both fall back to the generic error
     * string.
     */
    private String title;
    private String message;
    /**
     * Held only in memory. The instance is retained so the listener outlives configuration
     * changes.
     */
    private DialogInterface.OnClickListener onClickListener = null;

    // Resource strings used by build()
    private static String httpExcTitle;
    /**
     * These are static and shared by every instance. loadStrings reloads all of them from the
     * application context on each build call.
     */
    private static String sbEncounterError;
    private static String errorTitle;
    private static String noWrongCards;
    private static String err_tryLater;
    private static String err_couldnt_quiz;
    private static String err_plsTryLater;
    private static String useLocalCacheStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("TITLE");
            message = args.getString("MESSAGE");
        } else {
            title = getString(R.string.error_only);
            message = getString(R.string.error_only);
        }
    }

    private static void loadStrings(Context context) {
        errorTitle = context.getString(R.string.error_only);
        httpExcTitle = context.getString(R.string.error_connect_sb);
        sbEncounterError = context.getString(R.string.error_sb_encountered);
        noWrongCards = context.getString(R.string.no_wrong_cards_found);
        // Prefixed with a space so that appending it to caller text keeps the two apart.
        err_tryLater = " " + context.getString(R.string.error_try_later);
        err_couldnt_quiz = context.getString(R.string.error_couldnt_create_quiz);
        err_plsTryLater = context.getString(R.string.error_pls_try_later);
        useLocalCacheStr = context.getString(R.string.using_local_cache_res);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps onClickListener, which is not saved in the arguments,
        // across configuration changes.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A no-op listener is used when none was set, so OK simply closes the dialog.
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            };
        }

        builder.setPositiveButton(R.string.ok, onClickListener);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. The cost is that this addition is not part of the saved state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public static ErrorDialogFragment build(Exception e, String errorTxt,
            DialogInterface.OnClickListener onClickListener) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        loadStrings(SbApplication.getAppContext());
        String msg = null;
        // A null caller text is treated as empty so the branches can append to it.
        if (errorTxt == null) {
            errorTxt = "";
        }
        // The first matching branch wins, so a type that passes several instanceof checks gets the
        // earliest branch's texts. For example, a JSON deserialization failure with caller text
        // "Load failed" gives the title sbEncounterError and the message "Load failed" followed by
        // the space-prefixed try-later text.
        if (e instanceof SbHttpUsingCacheException) {
            msg = httpExcTitle;
            errorTxt += " " + ((SbHttpUsingCacheException) e).getMessage()
                    + useLocalCacheStr;
        } else if (e instanceof SbHttpException) {
            msg = httpExcTitle;
            errorTxt += " " + ((SbHttpException) e).getMessage();
        } else if (e instanceof SbJsonDeserializationException) {
            msg = sbEncounterError;
            errorTxt += err_tryLater;
        } else if (e instanceof SbOpenApiException) {
            msg = sbEncounterError;
            errorTxt += " " + ((SbOpenApiException) e).getErrorMessage().getText();
        } else if (e instanceof QuizGenerationException){
            msg = sbEncounterError;
            // Caller text is kept for quiz failures, and only an empty one is replaced.
            if (errorTxt.equals("")) {
                errorTxt = err_couldnt_quiz;
            }
        } else if (e instanceof NoWrongsAvailableException) {
            msg = sbEncounterError;
            // Here the caller text is discarded and replaced outright.
            errorTxt = noWrongCards;
        } else if (e instanceof SbException) {
            msg = sbEncounterError;
            errorTxt += err_tryLater;
        } else {
            msg = errorTitle;
            errorTxt += err_plsTryLater;
        }

        Bundle args = new Bundle();
        args.putString("MESSAGE", errorTxt);
        args.putString("TITLE", msg);
        dialogFragment.setArguments(args);

        if (onClickListener != null) {
            dialogFragment.setOnClickListener(onClickListener);
        }

        return dialogFragment;
    }
}
