/*
 * Shows a password reset screen where the user types an email address, gets live validity
 * feedback, and sends a reset request to the server. onCreateView wires every view listener and
 * sends a view analytics event. The send button and the keyboard send action both validate the
 * address and pass it to sendResetPasswordRequest, which then calls resetPasswordForUser. That
 * method runs the request on an IO thread and handles the outcome on the main thread with a
 * progress bar, a dialog or a toast. Each user action also sends an analytics event under the
 * FORGOT_VIEW category.
 */
package com.calnorel.ui.onboarding

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.calnorel.R
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.util.Log
import com.calnorel.util.StringUtils
import com.calnorel.util.Utils

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fragment for requesting a password reset email; the back button only works when it is hosted by
 * SignUpLoginActivity.
 */
class PasswordResetFragment : Fragment() {

    /**
     * Assigned near the end of onCreateView. It is only read from resetPasswordForUser, which only
     * listeners call after the view exists, so it is always set by then.
     */
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_password_reset, container, false)

        val backButton = view.findViewById<ImageView>(R.id.back_button)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With any other host activity the back tap does nothing, not even the analytics
                // event.
                if (activity is SignUpLoginActivity) {
                    Utils.hideSoftKeyboard(activity)
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.FORGOT_VIEW,
                            EventAction.CLICKED_BACK_BUTTON, "", 0.toLong())
                    (activity as SignUpLoginActivity).goBackToLoginScreen()
                }
            }

        })
        val passwordResetDescription = view.findViewById<TextView>(R.id.password_reset_description)
        val descriptionText = getString(R.string.password_reset_description)
        val spannableDescriptionText = SpannableStringBuilder(descriptionText)
        // Bolds the characters at indices 11 to 33 of the resource string. setSpan throws if the
        // string is shorter than 34 characters, so any translation or edit of that resource must
        // keep this range valid.
        spannableDescriptionText.setSpan(
                StyleSpan(Typeface.BOLD), 11, 34,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        passwordResetDescription.text = spannableDescriptionText

        val emailLabel = view.findViewById<TextView>(R.id.password_reset_email_label)
        val email = view.findViewById<AppCompatEditText>(R.id.password_reset_email)
        val invalidEmailLabel = view.findViewById<TextView>(R.id.invalid_email_label)
        email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While typing, the error label is hidden on every branch. Only the check mark is
                // toggled here; the error icon and label appear only on focus loss or on a failed
                // send.
                if (s != null) {
                    if (StringUtils.isEmailValid(s.toString())) {
                        email.setCompoundDrawablesWithIntrinsicBounds(0,
                                0, R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }

                    // Shows the floating label once there is text. INVISIBLE keeps its layout
                    // space, so the field does not shift when the label appears or disappears.
                    if (s.isNotEmpty()) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })

        email.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // On focus loss there are three cases: empty input clears all markers, a valid
                // address shows the check mark, and anything else shows the error icon and label.
                // For example, typing "abc" and tapping elsewhere shows the error state, if
                // StringUtils rejects it.
                if (!hasFocus) {
                    if (email.length() == 0) {// if email is blank, just remove any drawables
                        email.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else if (StringUtils.isEmailValid(email.text.toString())) {
                        email.setCompoundDrawablesWithIntrinsicBounds(0,
                                0,
                                R.drawable.ic_check_mark,
                                0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        email.setCompoundDrawablesWithIntrinsicBounds(0,
                                0,
                                R.drawable.ic_error,
                                0)
                        invalidEmailLabel.visibility = View.VISIBLE
                    }
                } else {
                    // Gaining focus only logs the text field tap with the label "email".
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.FORGOT_VIEW,
                            EventAction.CLICKED_TEXTFIELD, "email", 0.toLong())
                }
            }
        }

        // Handles the keyboard's send action the same way as the reset button. Returning true
        // consumes the event, and false lets other IME actions keep their default handling.
        email.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.FORGOT_VIEW,
                        EventAction.CLICKED_SEND_PASSWORD, "", 0.toLong())
                val passwordResetEmail = email.text.toString()
                if (StringUtils.isEmailValid(passwordResetEmail)) {
                    sendResetPasswordRequest(passwordResetEmail)
                } else {
                    email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidEmailLabel.visibility = View.VISIBLE
                }
                true
            } else {
                false
            }
        }

        // Same validate-then-send logic as the keyboard send action. Change both together so they
        // stay consistent.
        val passwordResetButton = view.findViewById<Button>(R.id.password_reset_button)
        passwordResetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.FORGOT_VIEW,
                        EventAction.CLICKED_SEND_PASSWORD, "", 0.toLong())
                val passwordResetEmail = email.text.toString()
                if (StringUtils.isEmailValid(passwordResetEmail)) {
                    sendResetPasswordRequest(passwordResetEmail)
                } else {
                    email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidEmailLabel.visibility = View.VISIBLE
                }
            }
        })

        val supportText = view.findViewById<TextView>(R.id.support_text)
        supportText.setText(R.string.password_reset_support)
        // Copies the text into a SpannableString so that its spans from the string resource can be
        // swapped.
        val spannableDescription = SpannableString(supportText.text)
        val urlSpans = spannableDescription.getSpans(0, spannableDescription.length,
                URLSpan::class.java)
        // Only the first URLSpan in the resource text is replaced with a CustomURLSpan that
        // carries the support analytics action. It keeps the same url, range and flags, and the
        // plain span is then removed so only one link span covers that text.
        if (urlSpans.isNotEmpty()) {
            spannableDescription.setSpan(
                    Utils.CustomURLSpan(context, EventCategory.FORGOT_VIEW,
                            EventAction.CLICKED_SUPPORT, urlSpans[0].url),
                    spannableDescription.getSpanStart(urlSpans[0]),
                    spannableDescription.getSpanEnd(urlSpans[0]),
                    spannableDescription.getSpanFlags(urlSpans[0]))
            spannableDescription.removeSpan(urlSpans[0])
        }
        supportText.text = spannableDescription
        // Without LinkMovementMethod the TextView would not route taps to the link span.
        supportText.movementMethod = LinkMovementMethod.getInstance()

        progressBar = view.findViewById(R.id.password_reset_progress)

        Utils.sendGoogleAnalyticsEvent(context, EventCategory.FORGOT_VIEW, EventAction.VIEWED_FORGOT_VIEW, "", 0.toLong())
        return view
    }

    /**
     * Checks the address again before any network call. On an invalid address it shows a short
     * toast instead of sending.
     */
    private fun sendResetPasswordRequest(passwordResetEmail: String) {
        if (StringUtils.isEmailValid(passwordResetEmail)) {
            resetPasswordForUser(passwordResetEmail)
        } else {
            Toast.makeText(context, R.string.password_reset_toast, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the progress bar, then makes the reset call. The call is subscribed on the IO
     * scheduler, and its callbacks are delivered on the main thread because they touch views.
     */
    private fun resetPasswordForUser(passwordResetEmail : String) {
        progressBar.visibility = View.VISIBLE

        val observable = ApiV2RestClient.getApiV2Client().resetPasswordV2Rx(passwordResetEmail).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        observable.subscribe(object: Observer<Any> {
            override fun onCompleted() {
                // Every callback checks isAdded because the response can arrive after the fragment
                // is detached. At that point context and getString would not be usable.
                if(isAdded) {
                    progressBar.visibility = View.GONE
                }
            }

            // On error the progress bar is hidden, a long toast is shown and the exception is
            // logged.
            override fun onError(e: Throwable) {
                if (isAdded) {
                    progressBar.visibility = View.GONE
                    Toast.makeText(activity, getString(R.string.error_pass_reset), Toast.LENGTH_LONG).show()
                    Log.e(TAG, "resetPasswordForUser retrofitError: " + e)
                }
            }


            // A non-null result opens a confirmation dialog. A null result shows the same error
            // toast as onError. The progress bar stays visible until onCompleted hides it.
            override fun onNext(result: Any?) {
                if (isAdded) {
                    if (result != null) {
                        AlertDialog.Builder(context).setTitle(R.string.pass_reset)
                                .setMessage(R.string.password_reset_dialog_message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                    } else {
                        Toast.makeText(activity, getString(R.string.error_pass_reset),
                                Toast.LENGTH_LONG).show()
                    }
                }
            }

        })
    }

    private companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = PasswordResetFragment::class.java.simpleName
    }
}
