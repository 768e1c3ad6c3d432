/*
 * Shows a full-screen modal telling the user they have received Pro credit through a referral. Its
 * content comes from the arguments set in newInstance: price, months and optional referee names.
 * onCreateDialog reads the MOBILE_SUBSCRIBER preference once into isNonWebSubscription. That flag
 * decides the credit text, which sections are hidden and whether the button opens an e-mail
 * chooser before dismissing. The hosting activity must implement Callbacks, which onAttach
 * enforces, and each dismissal is reported through onDismiss to the current callbacks.
 */
package com.calnorel.ui.referral;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

public class AcceptProDialogFragment extends DialogFragment {

    private static final String TAG = AcceptProDialogFragment.class.getSimpleName();
    private static final String ARG_REFEREES = "ARG_REFEREES";
    private static final String ARG_PRICE = "ARG_PRICE";
    private static final String ARG_MONTHS = "ARG_MONTHS";
    private Button mButton;
    /**
     * Starts as the no-op instance, so onDismiss can call it before onAttach or after onDetach
     * without a null check.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Set in onCreateDialog before the click listener is attached; the listener reads it at click
     * time.
     */
    private boolean isNonWebSubscription;

    public static AcceptProDialogFragment newInstance(String price, int months) {
        return newInstance(price, months, null);
    }

    /**
     * referees may be null; a null or empty array makes isReferee return true and selects the
     * joined_as_referee text and the black background.
     */
    public static AcceptProDialogFragment newInstance(String price, int months, String[] referees) {
        Bundle args = new Bundle();
        args.putString(ARG_PRICE, price);
        args.putInt(ARG_MONTHS, months);
        args.putStringArray(ARG_REFEREES, referees);

        AcceptProDialogFragment fragment = new AcceptProDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AcceptProDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, which is why onDestroyView clears the
        // dialog's dismiss message.
        setRetainInstance(true);
        setCancelable(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Failing here surfaces a missing interface when the fragment attaches rather than
            // later when the dialog is dismissed.
            throw new ClassCastException(activity.getClass().getName() + " must implement " +
                    Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clear the referee credit flag
        SharedPreferences p = getActivity().getSharedPreferences(
                "sb_preferences", 0);
        // Runs on every resume and uses the "sb_preferences" file, not the default preferences
        // that onCreateDialog reads.
        p.edit().remove("USER_RECEIVED_REFEREE_CREDIT").apply();
        // Done in onResume because the dialog's window exists by then; the layout is stretched to
        // fill the screen in both directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        // Swapping back to the no-op callbacks keeps a dismissal after detach from calling into
        // the old activity.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from reporting a
        // dismissal when only the view is torn down, for example on rotation.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Returns true when no referee names were passed, meaning the array is null or has zero
     * length.
     */
    private boolean isReferee() {
        String[] referees = getArguments().getStringArray(ARG_REFEREES);
        return referees == null || referees.length == 0;
    }

    private void populateJoinedView(View view) {
        TextView joined = (TextView) view.findViewById(R.id.joined);
        if (isReferee()) {
            joined.setText(getString(R.string.joined_as_referee));
        } else {
            String[] referees = getArguments().getStringArray(ARG_REFEREES);
            // The array is known non-empty here. Three names A, B, C reach the default case and
            // produce joined_many with "A" and 2.
            switch (referees.length) {
                case 1:
                    joined.setText(getString(R.string.joined_one,
                            referees[0]));
                    break;
                case 2:
                    joined.setText(getString(R.string.joined_two,
                            referees[0],
                            referees[1]));
                    break;
                default:
                    joined.setText(getString(R.string.joined_many,
                            referees[0],
                            referees.length - 1));
                    break;
            }
        }
    }

    private void populateCreditView(View view) {
        TextView credit = (TextView) view.findViewById(R.id.credit);
        String price = getArguments().getString(ARG_PRICE);
        // The month count is used twice: as the displayed number string and as the plural
        // quantity. For example, 3 gives "3" plus the plural form for three.
        int i = getArguments().getInt(ARG_MONTHS);
        credit.setText(getString(R.string.referral_credit,
                price,
                Integer.toString(getArguments().getInt(ARG_MONTHS)),
                getResources().getQuantityString(R.plurals.months, i)));
    }

    private void applyBrandFont(View view) {
        // Fonts can only be applied by walking a ViewGroup, so a null or single view leaves the
        // typeface untouched.
        if (view == null || !(view instanceof ViewGroup)) {
            return;
        }
        // Every text in the tree gets the light font first; the header is then overridden with the
        // thin font, so this order matters.
        FontUtils.applyFont((ViewGroup) view, R.string.font_light);
        FontUtils.setTypeface(view, R.id.header, R.string.font_thin);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once per dialog creation; both the button's behaviour and the credit branch below
        // depend on this value.
        isNonWebSubscription = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("MOBILE_SUBSCRIBER", false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the Dialog created below supplies the window and becomes
        // the content's container.
        View view = inflater.inflate(R.layout.dialog_accept_pro, null);

        mButton = (Button) view.findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send an e-mail only for non-web subscriptions
                if(isNonWebSubscription){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@support.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_free_month_pro));
                    try {
                        // If no app can handle ACTION_SEND, the chooser launch throws and a toast
                        // is shown instead.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException e ) {
                        Toast.makeText(getActivity(), R.string.no_email_clients,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The dialog is dismissed in every branch, including after the toast, so the
                // callback always fires.
                dismiss();
            }
        });
        // No referee names gives the background a black colour instead of the layout's own.
        if (isReferee()) {
            View background = view.findViewById(R.id.background);
            background.setBackgroundColor(getResources().getColor(R.color.black));
        }

        if(PreferenceUtils.isPremium()){
            // Premium users see the button labelled with the month count's plural form instead of
            // the layout's default text.
            mButton.setText(getString(R.string.get_your_free_month_format,
                    getResources().getQuantityString(R.plurals.Months, getArguments().getInt(ARG_MONTHS))));
        }
        populateJoinedView(view);
        if(isNonWebSubscription){
            // Each section is hidden only when the layout actually contains it.
            LinearLayout layTextStudyTools = (LinearLayout) view.findViewById(R.id.text_formatting_lay);
            if(layTextStudyTools != null){
                layTextStudyTools.setVisibility(View.GONE);
            }
            LinearLayout layMediaStudyTools = (LinearLayout) view.findViewById(R.id.media_definition_lay);
            if(layMediaStudyTools != null){
                layMediaStudyTools.setVisibility(View.GONE);
            }
            TextView credit = (TextView) view.findViewById(R.id.credit);
            // Non-web subscribers get a fixed credit text with no price or month count.
            credit.setText(getString(R.string.referral_credit_nonsubs));

        }
        else{
            populateCreditView(view);
        }
        applyBrandFont(view);

        Dialog dialog = new Dialog(getActivity(), R.style.AcceptProModal_Dialog);
        dialog.setCanceledOnTouchOutside(false);

        // The fragment itself is registered as the dismiss listener, which leads to onDismiss
        // below.
        dialog.setOnDismissListener(this);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss");
        // Called after super so the fragment's own dismissal handling has finished before the
        // activity is notified.
        mCallbacks.onAcceptProDialogDismiss();

    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onAcceptProDialogDismiss() {
        }
    };

    public interface Callbacks {
        public void onAcceptProDialogDismiss();
    }
}
