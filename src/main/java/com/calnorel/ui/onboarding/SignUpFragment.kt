/*
 * Drives the email sign-up screen. Four text fields get live check-mark and error feedback, and a
 * birthday field is filled only through a date picker. When the sign-up button is pressed, every
 * field is checked in a fixed order and a sign-up request is posted. A returned token is stored,
 * then a second request fetches the user's id and profile; only after that does the fragment
 * record analytics, save the email and hand control to the hosting activity's onboarding step.
 * Both requests run on an IO scheduler and report on the main thread, and callbacks that touch
 * views first check isAdded, because the user may leave mid-request.
 */
package com.calnorel.ui.onboarding

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.sb.data.client.user.UserDisplayV2
import com.calnorel.R
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.keyconstant.AmplitudeEvent
import com.calnorel.keyconstant.AmplitudeProp
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StringUtils
import com.calnorel.util.Utils

import io.intercom.android.sdk.Intercom

import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The host must be SignUpLoginActivity, since signUp and the success path cast activity to it
 * without a check.
 */
class SignUpFragment : Fragment() {

    /**
     * Birthday parts exactly as the date picker reports them, so the month is zero-based (January
     * is 0). All three at zero means nothing has been picked yet, and openDatePicker then defaults
     * to MINIMUM_USER_AGE years ago.
     */
    private var birthDayOfMonth: Int = 0
    private var birthMonth: Int = 0
    private var birthYear: Int = 0
    /**
     * Picked birthday as epoch milliseconds in the device time zone. Only year, month and day are
     * set on a fresh Calendar, so it carries the time of day at which the pick was made. This
     * value, not the birthday text, is sent to the server, and it stays 0 until a date is picked.
     */
    private var birthdayAsLong: Long = 0
    /**
     * Overwritten from the email field on every sign-up click. signUp validates this field, which
     * at that moment holds the same text it receives as emailStr.
     */
    private var email: String = ""
    /**
     * Set back to NONE once a token arrives; the activity's own loginState is reset separately at
     * the end of onViewCreated.
     */
    private var loginState = SignUpLoginActivity.STATE.NONE
    /**
     * These four views are assigned in onViewCreated and read by openDatePicker and the request
     * callbacks, so neither may run before the view exists.
     */
    private lateinit var birthdayEditText: EditText
    private lateinit var birthdayLabel: TextView
    private lateinit var invalidBirthdayLabel: TextView
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false so that the fragment manager, not the inflater, attaches the view to
        // container.
        return layoutInflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    /**
     * The fragment must be hosted by SignUpLoginActivity. The click listeners check for it, but
     * the loginState assignment at the end of this method casts without a check and throws otherwise.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view!!

        // Back button
        val backButton = view.findViewById<ImageView>(R.id.back_button)
        // Hides the keyboard before switching screens so it does not stay open over the intro
        // screen.
        backButton.setOnClickListener {
            if (activity is SignUpLoginActivity) {
                Utils.hideSoftKeyboard(activity)
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_BACK_BUTTON, "", 0)
                val loginActivity: SignUpLoginActivity = activity as SignUpLoginActivity
                loginActivity.openIntroScreen()
            }
        }

        // Google sign up
        val googleOneClick = view.findViewById<TextView>(R.id.google_login_button)
        googleOneClick.setOnClickListener {
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_SIGNUP, "google", 0)
                val loginActivity: SignUpLoginActivity = activity as SignUpLoginActivity
                loginActivity.googleSignIn(SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT)
            }
        }
        // While GONE the button cannot be tapped, so on builds where Utils.isAmazon is true the
        // listener set above never fires.
        if (Utils.isAmazon()) {
            googleOneClick.visibility = View.GONE
        }

        // Facebook sign up
        val facebookOneClick = view.findViewById<TextView>(R.id.facebook_login_button)
        facebookOneClick.setOnClickListener {
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_SIGNUP, "facebook", 0)
                val loginActivity = activity as SignUpLoginActivity
                loginActivity.facebookSignIn(SignUpLoginActivity.OAuthClickOrigin.SIGN_UP_FRAGMENT)
            }
        }
        // Same pattern as above: Utils.isEduApp hides the Facebook entry point while leaving its
        // listener in place.
        if (Utils.isEduApp()) {
            facebookOneClick.visibility = View.GONE
        }

        // First Name
        val firstNameLabel = view.findViewById<TextView>(R.id.first_name_label)
        // The name, email and password fields all share one pattern: the text watcher gives only
        // positive feedback while typing, and the focus listener shows the error state only when
        // the field loses focus.
        val firstNameEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_first_name)
        val invalidFirstNameLabel = view.findViewById<TextView>(R.id.invalid_first_name_label)
        // While typing, the error label is always hidden and the check mark appears at three or
        // more characters. For example, "Al" shows no icon and "Ali" shows the check mark.
        firstNameEditText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length < 3) {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    } else {
                        firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidFirstNameLabel.visibility = View.GONE
                    }
                    // The floating label goes INVISIBLE rather than GONE, so it keeps its space
                    // and the field does not jump when the first character is typed.
                    if (s.isNotEmpty()) {
                        firstNameLabel.visibility = View.VISIBLE
                    } else {
                        firstNameLabel.visibility = View.INVISIBLE
                    }
                } else {
                    firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidFirstNameLabel.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        })

        // On losing focus there are three cases: empty clears everything, one or two characters
        // show the error icon and label, and three or more show the check mark. Gaining focus logs
        // an analytics event each time.
        firstNameEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (firstNameEditText.length() == 0) {
                    firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidFirstNameLabel.visibility = View.GONE
                } else if (firstNameEditText.length() < 3) {
                    firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidFirstNameLabel.visibility = View.VISIBLE
                } else {
                    firstNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                    invalidFirstNameLabel.visibility = View.GONE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_TEXTFIELD, "first name", 0)
            }
        }

        // Last Name
        val lastNameLabel = view.findViewById<TextView>(R.id.last_name_label)
        // The last name follows the same three-character rule and the same watcher and focus
        // pattern as the first name.
        val lastNameEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_last_name)
        val invalidLastNameLabel = view.findViewById<TextView>(R.id.invalid_last_name_label)
        lastNameEditText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length < 3) {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    } else {
                        lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidLastNameLabel.visibility = View.GONE
                    }
                    if (s.isNotEmpty()) {
                        lastNameLabel.visibility = View.VISIBLE
                    } else {
                        lastNameLabel.visibility = View.INVISIBLE
                    }
                } else {
                    lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidLastNameLabel.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        })

        lastNameEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (lastNameEditText.length() == 0) {
                    lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidLastNameLabel.visibility = View.GONE
                } else if (lastNameEditText.length() < 3) {
                    lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidLastNameLabel.visibility = View.VISIBLE
                } else {
                    lastNameEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                    invalidLastNameLabel.visibility = View.GONE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_TEXTFIELD, "last name", 0)
            }
        }

        // Email
        val emailLabel = view.findViewById<TextView>(R.id.email_label)
        val emailEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_email)
        val invalidEmailLabel = view.findViewById<TextView>(R.id.invalid_email_label)
        // The check mark depends only on StringUtils.isEmailValid. An invalid address shows no
        // icon while typing, so a half-typed email is not flagged.
        emailEditText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (StringUtils.isEmailValid(s.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }
                    if (s.isNotEmpty()) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        // Email focus change
        emailEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // On losing focus, an empty field is cleared and any other text is judged by the
                // same isEmailValid call the sign-up check uses.
                if (emailEditText.length() == 0) {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                } else if (StringUtils.isEmailValid(emailEditText.text.toString())) {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                    invalidEmailLabel.visibility = View.GONE
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidEmailLabel.visibility = View.VISIBLE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_TEXTFIELD, "email", 0)
            }
        }

        // Password
        val passwordLabel = view.findViewById<TextView>(R.id.password_label)
        val passwordEditText = view.findViewById<AppCompatEditText>(R.id.sign_up_password)
        val invalidPasswordLabel = view.findViewById<TextView>(R.id.invalid_password_label)
        // Same pattern as the name fields, but with a six-character threshold. For example,
        // "abcde" shows nothing and "abcdef" shows the check mark.
        passwordEditText.addTextChangedListener(object: TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length < 6) {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    } else {
                        passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidPasswordLabel.visibility = View.GONE
                    }
                    if (s.isNotEmpty()) {
                        passwordLabel.visibility = View.VISIBLE
                    } else {
                        passwordLabel.visibility = View.INVISIBLE
                    }
                } else {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidPasswordLabel.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        })

        // On losing focus, one to five characters show the error icon and label, and six or more
        // show the check mark.
        passwordEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                if (passwordEditText.length() == 0) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidPasswordLabel.visibility = View.GONE
                } else if (passwordEditText.length() < 6) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidPasswordLabel.visibility = View.VISIBLE
                } else {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                    invalidPasswordLabel.visibility = View.GONE
                }
            } else {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_TEXTFIELD, "password", 0)
            }
        }

        // Show DatePicker when clicking the "Next" button on the keyboard
        passwordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // The picker opens first, then the password icon is refreshed by the six-character
                // rule; the invalid label is left hidden in both branches.
                openDatePicker()
                if (passwordEditText.length() < 6) {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                    invalidPasswordLabel.visibility = View.GONE
                } else {
                    passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                    invalidPasswordLabel.visibility = View.GONE
                }
                // Returning true marks the Next action as handled, so the keyboard does not also
                // move focus; any other action returns false and keeps the default behaviour.
                true
            } else {
                false
            }
        }

        // Show Password button
        val showPassword = view.findViewById<TextView>(R.id.show_password)
        // The toggle compares the visible text with these two strings. If the text matches
        // neither, a tap does nothing, so the button's initial text must be one of them.
        val show = getString(R.string.login_show_password)
        val hide = getString(R.string.login_hide_password)
        showPassword.setOnClickListener {
            if (showPassword.text == show) {
                // A null transformation shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again.
                passwordEditText.transformationMethod = null
                showPassword.text = hide
            } else if (showPassword.text == hide) {
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                showPassword.text = show
            }
        }

        // Birthday
        birthdayLabel = view.findViewById(R.id.birthday_label)
        invalidBirthdayLabel = view.findViewById(R.id.invalid_birthday_label)
        birthdayEditText = view.findViewById(R.id.sign_up_birthday)
        // Opens the picker when the finger lifts. Returning false lets the EditText also handle
        // the touch.
        birthdayEditText.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_UP) {
                openDatePicker()
            }
            false
        }

        // Sign up button
        val signUpButton = view.findViewById<Button>(R.id.sign_up_button)
        // All five fields are read at click time, and the email is also kept in the email field of
        // the fragment for signUp to validate.
        signUpButton.setOnClickListener {
            val firstName = firstNameEditText.text.toString()
            val lastName  = lastNameEditText.text.toString()
            email         = emailEditText.text.toString()
            val birthDate = birthdayEditText.text.toString()
            val password  = passwordEditText.text.toString()
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_SIGNUP, "email", 0)
            signUp(firstName, lastName, email, password, birthDate)
        }

        // Assigned after the listeners are set up, but every path that uses progressBar starts
        // from a user action or request, so it is set before any of them runs.
        progressBar = view.findViewById(R.id.sign_up_progress_bar)

        (activity as SignUpLoginActivity).loginState = SignUpLoginActivity.STATE.NONE
        // Log GA events.
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.VIEWED_SIGNUP_VIEW, "", 0)
    }

    // For Intercom
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so Intercom in-app messages are visible again whenever this screen
        // comes back to the foreground.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
    }

    /**
     * Hides the keyboard, logs the tap, then opens a date picker. The picker starts at the last
     * picked date, or at MINIMUM_USER_AGE years ago if nothing has been picked.
     */
    private fun openDatePicker() {
        Utils.hideSoftKeyboard(activity)
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.CLICKED_TEXTFIELD, "dob", 0)
        val calendar = Calendar.getInstance()
        // Zero in all three parts is the "never picked" marker described at the fields.
        if (birthYear == 0 && birthMonth == 0 && birthDayOfMonth == 0) {
            // Default to MINIMUM_USER_AGE years ago
            calendar.add(Calendar.YEAR, -MINIMUM_USER_AGE)
        } else {
            // Retain day selected
            calendar.set(Calendar.YEAR, birthYear)
            // The saved month is already zero-based, which matches Calendar.MONTH, so it is set
            // without adjustment.
            calendar.set(Calendar.MONTH, birthMonth)
            calendar.set(Calendar.DAY_OF_MONTH, birthDayOfMonth)
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // The listener stores the three parts first, so a later reopen starts at this date whether
        // or not it passes the age check below.
        val datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, newYear, monthOfYear, dayOfMonth ->
            birthYear = newYear
            birthMonth = monthOfYear
            birthDayOfMonth = dayOfMonth

            // Just in case they set it to younger than 13.
            val thirteenYearsAgo = Calendar.getInstance()
            // The cutoff is today minus MINIMUM_USER_AGE years plus one day, and a birthday
            // strictly before it passes. Someone born exactly thirteen years ago today passes,
            // while a birthday one day later than that falls on the cutoff day and fails.
            thirteenYearsAgo.add(Calendar.YEAR, -MINIMUM_USER_AGE)
            // At least MINIMUM_USER_AGE years old, inclusive of day
            thirteenYearsAgo.add(Calendar.DAY_OF_YEAR, 1)

            val userBirthday = Calendar.getInstance()
            // This three-argument set leaves hour, minute, second and millisecond at the current
            // time, which is why birthdayAsLong carries a time of day.
            userBirthday.set(newYear, monthOfYear, dayOfMonth)
            birthdayAsLong = userBirthday.timeInMillis
            // The displayed month is shifted to one-based without zero padding, so month index 0
            // and day 5 of year Y show as "Y-1-5". signUp only checks that this text is non-empty.
            birthdayEditText.setText("$newYear-${monthOfYear+1}-$dayOfMonth")
            birthdayLabel.visibility = View.VISIBLE
            // Either way the picked date stays stored in the fields and in birthdayAsLong; this
            // branch only sets the icon, the label and the alert.
            if (userBirthday.before(thirteenYearsAgo)) {
                birthdayEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                invalidBirthdayLabel.visibility = View.GONE
            } else {
                birthdayEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_error, 0)
                invalidBirthdayLabel.visibility = View.VISIBLE
                AlertDialog.Builder(context)
                        .setTitle(R.string.sign_up_invalid_birthday_title)
                        .setMessage(R.string.sign_up_invalid_birthday_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
            }
        }, year, month, day)
        // The picker cannot go past MINIMUM_USER_AGE years ago.
        val maxDate = Calendar.getInstance()
        // Dates later than MINIMUM_USER_AGE years ago, down to the current moment, cannot be
        // selected in the picker.
        maxDate.add(Calendar.YEAR, -MINIMUM_USER_AGE)
        datePickerDialog.datePicker.maxDate = maxDate.timeInMillis
        datePickerDialog.setTitle(R.string.sign_up_birthday_label)
        datePickerDialog.show()
    }

    /**
     * This method checks if the user has filled in all the required
     * sign-up fields. If all the inputs are validated, call
     * userSignInEmailV2()
     */
    private fun signUp(firstName: String, lastName: String, emailStr: String, password: String, birthDate: String) {
        // The checks stop at the first failure and show one dialog. All emptiness checks run
        // before any length or format check, so with first name "Al" and an empty last name, the
        // empty last name is reported. The order is network, then first name, last name, email,
        // password and birthday for emptiness, then the two name lengths, email format and
        // password length.
        if (!NetworkReceiver.isOnline()) {
            (activity as SignUpLoginActivity).warnNotOnline()
        } else if (firstName.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.error_firstname), getString(R.string.error_firstname_enter))
        } else if (lastName.isEmpty()){
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.error_lastname), getString(R.string.error_lastname_enter))
        } else if (emailStr.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.error_empty_email), getString(R.string.error_enter_valid_email))
        } else if (password.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.error_empty_pass), getString(R.string.error_enter_valid_pass))
        } else if (birthDate.isEmpty()) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.error_bday), getString(R.string.error_invalid_email))
        } else if (firstName.length < 3) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.sign_up_bad_first_name_title), getString(R.string.sign_up_bad_first_name_message))
        } else if (lastName.length < 3) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.sign_up_bad_last_name_title), getString(R.string.sign_up_bad_last_name_message))
        } else if (!StringUtils.isEmailValid(email)) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.sign_up_bad_email_title), getString(R.string.sign_up_bad_email_message))
        } else if (password.length < 6) {
            (activity as SignUpLoginActivity).showFailureDialog(getString(R.string.sign_up_bad_password_title), getString(R.string.sign_up_bad_password_message))
        } else {
            // The keyboard is hidden before the request so the progress bar and any later toast
            // are not covered.
            Utils.hideSoftKeyboard(activity)
            // Sends birthdayAsLong, the millisecond value set by the picker, rather than the
            // birthDate text.
            userSignInEmailV2(firstName, lastName, email, password, birthdayAsLong)
        }
    }

    /**
     * Builds the sign-up request body and posts it. On a returned token, it saves the token and
     * names and then chains into getUserIdAndInfo.
     */
    private fun userSignInEmailV2(firstName: String, lastName: String?, email: String, password: String, birthday: Long) {
        progressBar.visibility = View.VISIBLE
        val logPrefix = "Logging: userSignInEmailV2 "

        Log.d(TAG, logPrefix + "Signup? ")

        val bodyMap: MutableMap<String, Any> = HashMap()
        bodyMap["firstName"] = firstName
        // A null lastName leaves the key out of the body entirely. signUp always passes a
        // non-empty name here.
        if (lastName != null) {
            bodyMap["lastName"] = lastName
        }
        bodyMap["email"] = email
        bodyMap["password"] = password
        // birthDate is sent as a Long in epoch milliseconds, not as the displayed text.
        bodyMap["birthDate"] = birthday
        // The password is left out of the log
        Log.d(TAG, logPrefix + "bodyMap" + bodyMap.filterKeys { it != "password" }.toString())

        // subscribeOn moves the network call to the IO scheduler, and observeOn brings the
        // callbacks back to the main thread, where they can touch views.
        ApiV2RestClient.getApiV2Client()
                .userLoginSignUp(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<String> {
                    // Hides only this request's spinner; getUserIdAndInfo shows it again when it
                    // starts.
                    override fun onCompleted() {
                        // The user might navigate away from the fragment before the request finishes
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    // The user sees a fixed error string, and the exception message goes only to
                    // the debug log.
                    override fun onError(e: Throwable?) {
                        if (isAdded) {
                            progressBar.visibility = View.GONE
                            Log.d(TAG, "Logging: retrofitError.getMessage() " + e?.message)
                            Toast.makeText(activity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                        }
                    }

                    // The token and names are saved before the isAdded check, so they are stored
                    // even if the user has already left the screen; only the follow-up request
                    // depends on the fragment still being attached.
                    override fun onNext(token: String?) {
                        PreferenceUtils.saveToken(token as String)
                        PreferenceUtils.saveUserFirstName(firstName)
                        lastName?.let {
                            PreferenceUtils.saveUserLastName(it)
                        }

                        // This resets the fragment's own field, not the activity's loginState.
                        loginState = SignUpLoginActivity.STATE.NONE

                        if (isAdded) {
                            getUserIdAndInfo(email)
                        }
                    }
                })
    }

    /**
     * Second step of sign-up, run after the token is saved. It fetches the user profile and, on
     * success, stores the id, sets up tracking and opens onboarding. The email argument is used
     * only to remember the sign-up address in preferences.
     */
    private fun getUserIdAndInfo(email: String) {
        progressBar.visibility = View.VISIBLE
        val apiV2Client = ApiV2RestClient.getApiV2Client()
        // The same thread handoff is used as in userSignInEmailV2: the work runs on IO and the
        // callbacks run on the main thread.
        apiV2Client.userInfo.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<UserDisplayV2> {
            override fun onCompleted() {
                if (isAdded) {
                    progressBar.visibility = View.GONE
                }
            }

            override fun onError(e: Throwable?) {
                if (isAdded) {
                    progressBar.visibility = View.GONE
                    // Unlike the sign-up error, this path shows the raw exception message to the
                    // user.
                    Toast.makeText(activity, e?.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onNext(result: UserDisplayV2) {
                // If the fragment has detached, nothing from the profile is saved and onboarding
                // is not opened.
                if (!isAdded) {
                    return
                }
                // Writes PRO_FOR_ALL only when the flag is true, so a null or false value leaves
                // any earlier stored value unchanged.
                if (result.proForAll != null && result.proForAll == true) {
                    PreferenceUtils.writeSharedPrefValue(activity, "PRO_FOR_ALL", true)
                }

                PreferenceUtils.saveUserId(result.id)
                // Amplitude is given the user id before the Sign_Up event below is sent.
                Utils.initAmplitudeTrackingWithUserId(activity, result.id)
                Log.d(TAG, "Logging: getUserIdAndInfo Amplitude  ")
                val amplitudeProperties = LinkedHashMap<String, Any>()
                amplitudeProperties[AmplitudeProp.type.name] = "Email"

                Utils.sendAmplitudeTracking(context, AmplitudeEvent.Sign_Up, amplitudeProperties)

                Utils.setUpGoogleTrackingWithUserId(context, "UX", "Sign In", null, null)
                // Stores the sign-up email under the preference key named by the
                // key_profile_signup_email resource.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(getString(R.string.key_profile_signup_email), email).apply()
                //attribution callback
                SbAttributionManager.getInstance().onLoginSuccess(true)
                //GA
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.SIGNUP_VIEW, EventAction.SUCCESSFUL_SIGNUP, "email", 0)

                (activity as SignUpLoginActivity).goToOnboardingActivity(true)
            }
        })
    }

    companion object {
        private val TAG = "SignUpFragment"
        private const val TESTER_FIRST_NAME = "Develop"
        private const val TESTER_LAST_NAME = "Tester"
        private const val TESTER_BIRTHDAY = "1990-01-01"
        private const val TESTER_DOMAIN = "@tfbnw.net"
        private const val TESTER_PASSWORD = "<TESTER_PASSWORD>"
        private const val NO_REPLY = "no-reply+"
        /**
         * Used in three places in openDatePicker: the default picker date, the age cutoff and the
         * picker's maximum date.
         */
        private const val MINIMUM_USER_AGE: Int = 13
    }
}
