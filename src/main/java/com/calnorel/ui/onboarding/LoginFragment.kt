/*
 * Drives the email-and-password login screen and hands Google and Facebook sign-in to the host
 * SignUpLoginActivity. onCreateView wires the input fields, validation hints and buttons. The
 * login button and the keyboard's send action both go through login, which checks the input first.
 * After that, userLoginEmailV2 fetches and saves a token, then chains into getUserIdAndInfoV2,
 * which stores the user's profile and asks the activity to open the main screen. Both requests run
 * on the IO scheduler and report on the main thread, and each callback that touches the UI checks
 * isAdded first.
 */
package com.calnorel.ui.onboarding

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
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
import com.calnorel.retrofit.ApiV2RestService
import com.calnorel.ui.onboarding.SignUpLoginActivity.OAuthClickOrigin
import com.calnorel.ui.onboarding.SignUpLoginActivity.STATE
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StringUtils
import com.calnorel.util.Utils

import io.intercom.android.sdk.Intercom

import retrofit.RetrofitError
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Must be hosted by SignUpLoginActivity: several handlers and login cast the activity to it
 * without checking the type.
 */
class LoginFragment : Fragment() {

    companion object {
        private val TAG = "LoginFragment"
    }

    /**
     * Written back to NONE once a token arrives; the activity's own loginState is reset separately
     * in onCreateView.
     */
    private var loginState: STATE = STATE.NONE;

    /**
     * Assigned near the end of onCreateView, so login must not run before the view exists. The
     * token request shows it, and the profile request hides it.
     */
    private lateinit var progressBar: ProgressBar

    /**
     * Every listener here closes over views from this inflated rootView, so a recreated view gets
     * a fresh set of listeners.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)

        val backButton = rootView.findViewById(R.id.back_button) as ImageView
        // Unlike the OAuth buttons, this checks the host type before casting, and does nothing
        // under any other activity.
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (activity is SignUpLoginActivity) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_BACK_BUTTON, "", 0);
                    Utils.hideSoftKeyboard(activity)
                    (activity as SignUpLoginActivity).openIntroScreen()
                }
            }

        })

        val googleLoginButton = rootView.findViewById(R.id.google_login_button) as TextView
        googleLoginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "google", 0)
                (activity as SignUpLoginActivity).googleSignIn(OAuthClickOrigin.LOGIN_FRAGMENT);

            }

        })

        // The Google button is hidden when isAmazon is true and also when isEduApp is true
        // (below); either check alone is enough to hide it.
        if (Utils.isAmazon()) {
            googleLoginButton.visibility = View.GONE
        }

        val facebookLoginButton = rootView.findViewById(R.id.facebook_login_button) as TextView
        facebookLoginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "facebook", 0)
                (activity as SignUpLoginActivity).facebookSignIn(OAuthClickOrigin.LOGIN_FRAGMENT);
            }

        })

        if (Utils.isEduApp()) {
            googleLoginButton.visibility = View.GONE
        }

        val emailLabel = rootView.findViewById(R.id.email_label) as TextView
        val invalidEmailLabel = rootView.findViewById(R.id.invalid_email_label) as TextView
        val emailEditText = rootView.findViewById(R.id.login_email) as AppCompatEditText

        // Hints are updated while typing, but the error icon and invalid-email label are never
        // shown here; they only appear when focus leaves the field.
        emailEditText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // A valid address gets a check mark. An invalid one only has its icon cleared,
                    // so a half-typed address is not flagged in red while the user is still
                    // typing.
                    if (StringUtils.isEmailValid(s.toString())) {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_mark, 0)
                        invalidEmailLabel.visibility = View.GONE
                    } else {
                        emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        invalidEmailLabel.visibility = View.GONE
                    }

                    // INVISIBLE rather than GONE keeps the floating label's space, so the layout
                    // does not jump when the first character is typed or the last one deleted.
                    if (s.length > 0) {
                        emailLabel.visibility = View.VISIBLE
                    } else {
                        emailLabel.visibility = View.INVISIBLE
                    }
                } else {
                    emailEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    invalidEmailLabel.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // no implementation needed
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no implementation needed
            }
        })

        emailEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // When focus leaves: an empty field clears all hints, a valid address shows the
                // check mark, and anything else shows the error icon and the invalid-email label.
                if (!hasFocus) {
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
                    // Gaining focus only sends an analytics event; validation is left to the text
                    // watcher.
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_TEXTFIELD, "email", 0);
                }
            }
        })

        val passwordLabel = rootView.findViewById(R.id.password_label) as TextView
        val passwordEditText = rootView.findViewById(R.id.login_password) as AppCompatEditText

        // Uses the same label rule as the email field, but the password content is never validated
        // here.
        passwordEditText.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length > 0) {
                    passwordLabel.visibility = View.VISIBLE
                } else {
                    passwordLabel.visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // no implementation needed
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no implementation needed
            }
        })

        passwordEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_TEXTFIELD, "password", 0);
                }
            }

        })

        passwordEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME send action submits, and returning true consumes it.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "email", 0);
                    login(emailEditText.text.toString(), passwordEditText.text.toString())
                    return true
                }

                // Any other action returns false, so the default editor handling still applies.
                return false
            }

        })

        // The toggle's state is held only in its visible text, compared with these two resource
        // strings.
        val showPassword = rootView.findViewById(R.id.show_password) as TextView
        val show = getString(R.string.login_show_password)
        val hide = getString(R.string.login_hide_password)
        showPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Shown text equal to the show string means the password is masked. Clearing the
                // transformation method reveals it, and installing a PasswordTransformationMethod
                // masks it again. If the text matches neither string, the click does nothing.
                if (showPassword.text == show) {
                    passwordEditText.transformationMethod = null
                    showPassword.text = hide
                } else if (showPassword.text == hide) {
                    passwordEditText.transformationMethod = PasswordTransformationMethod()
                    showPassword.text = show
                }
            }

        })

        val forgotPassword = rootView.findViewById(R.id.forgot_password) as TextView
        forgotPassword.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (activity is SignUpLoginActivity) {
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_FORGOT_PASSWORD, "", 0);
                    (activity as SignUpLoginActivity).openPasswordResetScreen()
                }
            }

        })

        // Uses the same path as the keyboard's send action: an analytics event, then login with
        // the raw field text.
        val loginButton = rootView.findViewById(R.id.login_button) as Button
        loginButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.CLICKED_LOGIN, "email", 0);
                login(emailEditText.text.toString(), passwordEditText.text.toString())
            }

        })

        // The bar's visibility is set only by the two request chains.
        progressBar = rootView.findViewById(R.id.login_progress_bar) as ProgressBar

        (activity as SignUpLoginActivity).loginState = STATE.NONE;
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.VIEWED_LOGIN_VIEW, "", 0)

        return rootView
    }

    /**
     * In-app messages from Intercom are made visible each time this screen resumes.
     */
    override fun onResume() {
        super.onResume()
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
    }

    /**
     * Checks connectivity, then a non-empty email, then a non-empty password, returning at the
     * first failure. Only the empty-email dialog and the offline warning come before any request.
     * The address format is not checked again here, so an invalid but non-empty email is still
     * sent to the server.
     */
    private fun login(email: String, password: String) {
        if (!NetworkReceiver.isOnline()) {
            (activity as SignUpLoginActivity).warnNotOnline()
            return;
        }

        // An empty email shows the empty-email dialog and stops, even if the password is also
        // empty.
        if (email.length == 0) {
            (activity as SignUpLoginActivity).showFailureDialog(
                    getString(R.string.error_empty_email),
                    getString(R.string.error_enter_valid_email))
            return;
        }

        if (password.length == 0) {
            (activity as SignUpLoginActivity).showFailureDialog(
                    getString(R.string.error_empty_pass),
                    getString(R.string.error_enter_valid_pass))
            return;
        }

        // Hides the keyboard before the request so the progress bar and any toast are not covered.
        Utils.hideSoftKeyboard(activity)

        // login, then get userid
        userLoginEmailV2(email, password);
    }

    /**
     * Method to log in with email and password.
     */
    private fun userLoginEmailV2(email: String, password: String) {
        // Shown before the request starts. On success it stays visible while the profile request
        // runs.
        progressBar.visibility = View.VISIBLE

        val retrofitClient = ApiV2RestClient.getApiV2Client()

        // The request body holds exactly two entries, email and password, as given in the fields.
        val bodyMap = HashMap<String, Any>()
        bodyMap.put("email", email)
        bodyMap.put("password", password)

        // Only the key set is logged, for example "[email, password]", not the values.
        Log.d(TAG, "Logging: userLoginEmailV2 bodyMap keys" + bodyMap.keys.toString())

        val userLogin: Observable<String> = retrofitClient.userLoginWithEmail(bodyMap)

        // The request runs on the IO scheduler, and every callback below runs on the main thread,
        // so it can touch views directly.
        userLogin.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {

                    // Lets onCompleted tell a finished login from an empty stream, so it does not
                    // hide the bar that the profile request is using.
                    private var tokenReceived = false

                    // The token is saved before the profile call, which needs it. The save happens
                    // even if the fragment has since been detached, but the chain only continues
                    // while it is still added.
                    override fun onNext(token: String?) {
                        PreferenceUtils.saveToken(token as String)
                        tokenReceived = true

                        loginState = STATE.NONE
                        // Without this guard, getUserIdAndInfoV2 would touch the progress bar and
                        // activity of a detached fragment.
                        if(isAdded) {
                            getUserIdAndInfoV2()
                        }
                    }

                    // isAdded protects the toast, which needs the activity and resources. When
                    // detached, the failure is silently dropped, including the attribution
                    // callback.
                    override fun onError(retrofitError: Throwable?) {
                        if(isAdded) {
                            progressBar.visibility = View.GONE
                            SbAttributionManager.getInstance().onLoginFailure();
                            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError.toString());
                            // A 400 from the server means a wrong email or password. Any other
                            // failure, including a missing network or a null throwable, gets the
                            // generic sign-in toast.
                            if ((retrofitError as? RetrofitError)?.response?.status == 400) {
                                // Status 400 gets the password-specific message; any other status
                                // goes to the generic branch below.
                                Toast.makeText(activity, R.string.error_password, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(activity, R.string.fail_signin, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // If a token arrived, the bar is left visible for getUserIdAndInfoV2 to hide;
                    // it is hidden here only when the stream completed with no token.
                    override fun onCompleted() {
                        if(isAdded && !tokenReceived) {
                            progressBar.visibility = View.GONE
                        }
                    }

                })
    }

    /**
     * Runs after a token is saved and makes the first call that sets the user's id. The activity
     * only proceeds to the main screen after all the profile data below is stored.
     */
    private fun getUserIdAndInfoV2() {
        progressBar.visibility = View.VISIBLE;

        val retrofitClient: ApiV2RestService = ApiV2RestClient.getApiV2Client()
        val getUserInfo: Observable<UserDisplayV2> = retrofitClient.getUserInfo()

        getUserInfo.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserDisplayV2> {

                    // Hides the bar again, which has no effect after onNext, since onNext already
                    // hid it.
                    override fun onCompleted() {
                        if(isAdded) {
                            progressBar.visibility = View.GONE
                        }
                    }

                    // The token from the previous step stays saved even when this request fails.
                    override fun onError(t: Throwable?) {
                        if(isAdded) {
                            progressBar.visibility = View.GONE
                            // Shows the cause's message, or the generic sign-in message when the
                            // error has no cause message.
                            Toast.makeText(activity, t?.cause?.message ?: getString(R.string.fail_signin), Toast.LENGTH_LONG).show()
                        }
                    }

                    // The order matters here: the user id is saved and Amplitude is initialised
                    // with it before the Log_In event is sent, so the event is tied to that user.
                    // Switching to the main activity comes last, after every preference is
                    // written.
                    override fun onNext(userDisplay: UserDisplayV2) {
                        if(isAdded) {
                            progressBar.visibility = View.GONE

                            // A null proForAll counts as false. The flag is only ever written as
                            // true here, never cleared.
                            if (userDisplay.proForAll?:false) {
                                PreferenceUtils.writeSharedPrefValue(activity,
                                        "PRO_FOR_ALL", true)
                            }

                            PreferenceUtils.saveUserId(userDisplay.id)
                            Utils.initAmplitudeTrackingWithUserId(activity, userDisplay.id);
                            // LinkedHashMap keeps insertion order for the event properties; the
                            // only property is type, set to "Email".
                            val amplitudeProps = LinkedHashMap<String, Any>();
                            amplitudeProps.put(AmplitudeProp.type.name, "Email");
                            Utils.sendAmplitudeTracking(context, AmplitudeEvent.Log_In, amplitudeProps);
                            PreferenceUtils.savePremium(userDisplay.premium)
                            PreferenceUtils.savePremiumLevel(userDisplay.premiumLevel)
                            Utils.setUpGoogleTrackingWithUserId(context, "UX", "Sign In", null, null)
                            SbAttributionManager.getInstance().onLoginSuccess(false);
                            // Records the login as email-based, matching the analytics label sent
                            // when the button or send key was pressed.
                            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGIN_VIEW, EventAction.SUCCESSFUL_LOGIN, "email", 0);
                            (activity as SignUpLoginActivity).startMainActivity()
                        }
                    }
                })
    }
}
