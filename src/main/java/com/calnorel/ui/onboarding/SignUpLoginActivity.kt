/*
 * Hosts the sign-up and login screens, swapping intro, login, sign-up and password-reset fragments
 * in one container, and runs Google and Facebook sign-in. For Google, the account picker's result
 * goes to onActivityResult, which fetches an OAuth token on a worker thread; signInWithGoogleToken
 * then posts that token to the server. For Facebook, the LoginManager callback runs a Graph "me"
 * request, facebookLoginCalnoRel checks the email, and signInWithFacebookToken posts the token.
 * Both paths end in getUserIdAndInfoV2, which stores the profile, sends analytics, and opens
 * onboarding for new users or the main screen for others. The flows share loginState, the provider
 * flags, isNewUser and oAuthClickOrigin; the last two survive activity recreation through the
 * saved-state bundle.
 */
package com.calnorel.ui.onboarding

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.AccountPicker
import com.google.android.gms.common.GooglePlayServicesUtil
import com.sb.data.client.user.SbLoginToken
import com.sb.data.client.user.UserDisplayV2
import com.calnorel.R
import com.calnorel.SbApplication
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.billing.util.IabHelper
import com.calnorel.events.LoginFailureDialogDismissEvent
import com.calnorel.exception.ServiceErrorEnum
import com.calnorel.keyconstant.AmplitudeEvent
import com.calnorel.keyconstant.AmplitudeProp
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.dialog.LoginFailureDialogFragment
import com.calnorel.ui.mainactivity.SbMainActivity
import com.calnorel.util.GCMUtils
import com.calnorel.util.Log
import com.calnorel.util.LoginUtils
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StoreUtils
import com.calnorel.util.Utils
import de.greenrobot.event.EventBus
import io.intercom.android.sdk.Intercom
import java.io.IOException
import java.util.HashMap
import java.util.LinkedHashMap
import org.json.JSONException
import org.json.JSONObject
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The fields below carry one login attempt across callbacks. Screens, network errors and analytics
 * all read them, so the public methods are the entry points the hosted fragments use.
 */
class SignUpLoginActivity : FragmentActivity() {

    /**
     * OAUTH_PENDING_PERMISSIONS marks a permission prompt in flight. facebookLoginCalnoRel uses
     * it to allow exactly one re-prompt when the email is missing.
     */
    enum class STATE {
        /**
         * NONE is restored after a successful server login, a Facebook cancel, a cancelled Google
         * authorization and the final Facebook permission failure.
         */
        NONE,
        OAUTH_PENDING_PERMISSIONS
    }

    /**
     * Created in onCreate. Every activity result is forwarded to it, so the Facebook SDK can
     * finish the login it started.
     */
    private lateinit var callbackManager: CallbackManager

    private var iabHelper: IabHelper? = null

    /**
     * Filled from the SDK's current token at creation and overwritten with the new token when
     * Facebook login succeeds.
     */
    var accessToken: AccessToken? = null
    /**
     * Copied from the server's login token. It is kept in the saved state and picks the SIGN_UP or
     * SIGN_IN value of the LOGIN_TYPE extra.
     */
    private var isNewUser: Boolean = false
    private lateinit var progressBar: ProgressBar
    /**
     * googleSignIn and the Google observer set this, and facebookLoginCalnoRel clears it.
     * getUserIdAndInfoV2 reads it to label the analytics event.
     */
    private var isGoogle: Boolean = false
    /**
     * Set only to true in this class, by the Facebook paths. It decides the "Facebook" analytics
     * label only when isGoogle is false.
     */
    private var isFacebook: Boolean = false
    /**
     * The account chosen in the picker. It is kept so the retry after a GET_GOOGLE_AUTHORIZATION
     * result asks for a token for the same account. It is not written to the saved-state bundle.
     */
    private var googleAccountName: String = ""
    private var currLoginType: String = ""
    /**
     * Public, and read by facebookLoginCalnoRel to tell a first missing-email result from one that
     * follows a re-prompt.
     */
    var loginState: STATE = STATE.NONE

    /**
     * Read permissions passed to logInWithReadPermissions on every Facebook attempt, including the
     * re-prompt.
     */
    private val facebookPermissions = arrayOf(
        "email",
        "user_birthday"
    )
    private lateinit var loginManager: LoginManager

    /**
     * The screen that started the current OAuth attempt. Both sign-in observers map it to an
     * analytics category, and it is saved and restored by name.
     */
    private var oAuthClickOrigin = OAuthClickOrigin.INTRO_FRAGMENT

    companion object {
        internal const val TAG = "SignUpLoginActivity"

        /**
         * Keys for the two values written in onSaveInstanceState.
         */
        private val KEY_IS_NEW_USER = "KEY_IS_NEW_USER"
        private const val KEY_OATH_CLICK_ORIGIN = "KEY_OATH_CLICK_ORIGIN"
        // Fragments tag
        private const val INTRO = "INTRO"
        /**
         * Tags let onBackPressed work out which screen is showing. The first intro fragment added
         * in onCreate has no tag, so pressing back from it falls through to the default behaviour.
         */
        private const val LOGIN = "LOGIN"
        private const val SIGN_UP = "SIGN_UP"
        private const val RESET_PASSWORD = "RESET_PASSWORD"

        /**
         * Boolean extra that makes onCreate open the login form straight away on a fresh start.
         */
        const val EXTRA_SHOW_SIGN_IN = "EXTRA_SHOW_SIGN_IN"

        // Requests
        private const val GET_GOOGLE_ACCOUNT = 60061
        /**
         * Both the Play Services error dialog and the recoverable-auth intent report back under
         * this code, so each path's retry or cancel goes through the same branches of
         * onActivityResult.
         */
        private const val GET_GOOGLE_AUTHORIZATION = 60062
        private const val REQ_PRO_AWARENESS = 60064

        /**
         * GoogleAuthUtil scope string: an "oauth2:" prefix followed by space-separated scopes,
         * asking for an access token with email and profile access.
         */
        private const val OATH_PERMISSIONS = "oauth2:https://www.googleapis.com/auth/userinfo.email  https://www.googleapis.com/auth/userinfo.profile"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_login)

        // Built on every creation but added only on a fresh start. After recreation the fragment
        // manager restores whatever screen was showing.
        val introFragment = IntroFragment()

        if (savedInstanceState == null) {
            // Uses add without a tag and without the back stack, so the container has exactly one
            // screen when the activity first starts.
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, introFragment).commit()
        }
        // A session that expired comes back here with EXTRA_SHOW_SIGN_IN, straight to the login form.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_SHOW_SIGN_IN, false)) {
            // Replaces the intro just added, so the login form is the first screen shown. Nothing
            // is pushed onto the back stack, so back from it goes through onBackPressed's LOGIN
            // branch to the intro.
            goBackToLoginScreen()
        }

        savedInstanceState?.let {
            isNewUser = it.getBoolean(KEY_IS_NEW_USER, false)
            // valueOf throws IllegalArgumentException for a name that matches no constant. The
            // stored value always comes from oAuthClickOrigin.name, so it matches.
            oAuthClickOrigin = OAuthClickOrigin.valueOf(it.getString(KEY_OATH_CLICK_ORIGIN, OAuthClickOrigin.INTRO_FRAGMENT.name))
        }

        loginManager = LoginManager.getInstance()
        callbackManager = CallbackManager.Factory.create()
        accessToken = AccessToken.getCurrentAccessToken()
        // Runs on every creation, so the billing-supported flag is false whenever this screen
        // opens.
        PreferenceUtils.saveBillingSupported(false)
        progressBar = findViewById<ProgressBar>(R.id.sign_up_log_in_progress)
    }

    public override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onStop, so failure-dialog dismiss events arrive only
        // while the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Hides Intercom in-app messages each time this screen resumes.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        outState?.putBoolean(KEY_IS_NEW_USER, isNewUser)
        outState?.putString(KEY_OATH_CLICK_ORIGIN, oAuthClickOrigin.name)
        super.onSaveInstanceState(outState)
    }

    /**
     * Pass any activity results to Facebook's sdk callbackmanager
     *
     */
    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Runs for every request code, before the Google checks below, so Facebook login results
        // reach the callback registered in facebookSignIn.
        callbackManager.onActivityResult(requestCode, resultCode, intent)
        // The user backed out of the consent screen or the Play Services dialog. The attempt ends
        // here, with the spinner hidden and the state reset, so a later try starts clean.
        if (requestCode == GET_GOOGLE_AUTHORIZATION && resultCode == Activity.RESULT_CANCELED) {
            progressBar.visibility = View.GONE
            loginState = STATE.NONE
            return
        }
        // Nothing useful in result intent
        if (requestCode != REQ_PRO_AWARENESS && resultCode == Activity.RESULT_CANCELED && intent == null) {
            return
        }
        // Example: the user picks an account (GET_GOOGLE_ACCOUNT), getToken asks for consent, and
        // the consent screen comes back OK under GET_GOOGLE_AUTHORIZATION. The second branch then
        // retries with the stored account name.
        if (requestCode == GET_GOOGLE_ACCOUNT && intent != null) {
            // Called for initial login email
            googleAccountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
            getAndUseGoogleAuthToken(googleAccountName)
        } else if (requestCode == GET_GOOGLE_AUTHORIZATION) {
            getAndUseGoogleAuthToken(googleAccountName)
        }
    }

    override fun onBackPressed() {
        // Checked from the deepest screen outward. Reset password goes back to login, login or
        // sign-up goes back to intro, and anything else gets the default back behaviour.
        if (supportFragmentManager.findFragmentByTag(RESET_PASSWORD) != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, LoginFragment(), LOGIN)
                .commit()
        } else if (supportFragmentManager.findFragmentByTag(LOGIN) != null || supportFragmentManager.findFragmentByTag(SIGN_UP) != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, IntroFragment(), INTRO)
                .commit()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Replaces the current screen with a tagged intro, without animation.
     */
    fun openIntroScreen() {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, IntroFragment(), INTRO).commit()
    }

    /**
     * The three open*Screen methods slide in from the right and tag the fragment, so onBackPressed
     * can find it later.
     */
    fun openLoginScreen() {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        ).replace(R.id.fragment_container, LoginFragment(), LOGIN).commit()
    }

    fun openSignUpScreen() {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        ).replace(R.id.fragment_container, SignUpFragment(), SIGN_UP).commit()
    }

    fun openPasswordResetScreen() {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        ).replace(R.id.fragment_container, PasswordResetFragment(), RESET_PASSWORD).commit()
    }

    /**
     * Same result as openLoginScreen but with no animation. onCreate uses it for the
     * EXTRA_SHOW_SIGN_IN start.
     */
    fun goBackToLoginScreen() {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, LoginFragment(), LOGIN).commit()
    }

    /**
     * The origin is stored before the online check, so an offline attempt still replaces the
     * recorded origin.
     */
    fun googleSignIn(oAuthClickOrigin: OAuthClickOrigin) {
        this.oAuthClickOrigin = oAuthClickOrigin
        // When offline, the user gets the failure dialog and no picker is launched.
        if (!NetworkReceiver.isOnline()) {
            warnNotOnline()
            return
        }

        currLoginType = "google"
        isGoogle = true
        // Asks the platform account chooser for an account of type "com.google" only. Its result
        // comes back to onActivityResult under GET_GOOGLE_ACCOUNT.
        val googlePicker = AccountPicker.newChooseAccountIntent(null, null, arrayOf("com.google"),
                false, null, null, null, null)
        try {
            startActivityForResult(googlePicker, GET_GOOGLE_ACCOUNT)
        } catch (e: Exception) {
            // If the picker cannot be started, the error is logged and a toast is shown. No state
            // has to be reset, because the spinner has not been shown yet.
            Log.e(TAG, "message", e)
            Toast.makeText(this@SignUpLoginActivity, getString(R.string.error_account_info), Toast.LENGTH_LONG).show()
        }
    }

    // Oauth sign on for Google once permissions are granted or already have them

    private fun getAndUseGoogleAuthToken(email: String) {
        // Shown on the calling thread before the worker starts. Every failure branch below hides
        // it again, except the two that hand control to another screen.
        progressBar.visibility = View.VISIBLE
        // getToken blocks on network and Play Services calls, so it runs on a new thread. Anything
        // that touches views inside goes through runOnUiThread.
        val runnable = Runnable {
            var authToken: String?
            try {
                authToken = GoogleAuthUtil.getToken(
                    SbApplication.getAppContext(), email,
                    OATH_PERMISSIONS)

                // signInWithGoogleToken subscribes on the io scheduler and observes on the main
                // thread, so calling it from this worker thread is fine.
                signInWithGoogleToken(authToken!!)
            } catch (playEx: GooglePlayServicesAvailabilityException) {
                // Play Services is missing or needs an update. The error dialog's result comes
                // back under GET_GOOGLE_AUTHORIZATION, which retries or cancels.
                loginState = STATE.OAUTH_PENDING_PERMISSIONS
                this@SignUpLoginActivity.runOnUiThread {
                    val dialog = GooglePlayServicesUtil.getErrorDialog(
                        playEx.connectionStatusCode,
                        this@SignUpLoginActivity,
                        GET_GOOGLE_AUTHORIZATION
                        )
                    // getErrorDialog can return null for a status it has no dialog for, so the
                    // call is null-safe.
                    dialog?.show()
                }
            } catch (userAuthEx: UserRecoverableAuthException) {
                Log.e(TAG, "Logging: UserRecoverableAuthException")
                // The user must grant the requested scopes. The intent opens a consent screen
                // whose result retries the token fetch.
                loginState = STATE.OAUTH_PENDING_PERMISSIONS
                if (userAuthEx.intent != null) {
                    startActivityForResult(userAuthEx.intent, GET_GOOGLE_AUTHORIZATION)
                }
            } catch (e: IOException) {
                Log.e(TAG, "Logging: IOException")
                // A network failure ends the attempt with a generic sign-up error toast.
                this@SignUpLoginActivity.runOnUiThread {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                }
            } catch (e: GoogleAuthException) {
                // The catches run from most specific to least: the availability exception is a
                // kind of UserRecoverableAuthException, which is a kind of GoogleAuthException.
                // Moving this catch earlier would swallow the recoverable cases.
                this@SignUpLoginActivity.runOnUiThread {
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@SignUpLoginActivity, "GoogleAuthException", Toast.LENGTH_SHORT).show()
                }
                Log.e(TAG, "Logging: GoogleAuthException  ")
            }
        }
        Thread(runnable).start()
    }

    fun facebookSignIn(oAuthClickOrigin: OAuthClickOrigin) {
        this.oAuthClickOrigin = oAuthClickOrigin
        // A local reference to the LoginManager singleton.
        val loginManager = LoginManager.getInstance()
        // The callback is registered on each call, including the re-prompt made by
        // facebookLoginCalnoRel.
        loginManager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Set as the SDK's current token, so the Graph request below and its callback both
                // read this login's token.
                accessToken = loginResult.accessToken
                AccessToken.setCurrentAccessToken(accessToken)
                // newMeRequest asks for the logged-in user's profile. Its callback gets a null
                // object when the request fails.
                val request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken()) { `object`, response ->
                    val token = AccessToken.getCurrentAccessToken()
                    // The raw token string is what gets sent to the server later, not the Graph
                    // response.
                    val tokenString = token.token
                    if (`object` != null) {
                        facebookLoginCalnoRel(`object`, tokenString)
                    } else {
                        Toast.makeText(this@SignUpLoginActivity, "Error connecting to Facebook", Toast.LENGTH_SHORT).show()
                    }
                    Log.d(TAG, "Logging: facebookSignIn user " + `object`)
                }
                val parameters = Bundle()
                // Only email and birthday are asked for, matching facebookPermissions. A missing
                // email sends the flow into the re-prompt branch of facebookLoginCalnoRel.
                parameters.putString("fields", "email,birthday")
                request.parameters = parameters
                // Runs asynchronously. Its callback carries the flow on to facebookLoginCalnoRel.
                request.executeAsync()
            }

            // Resetting here means the next attempt can re-prompt once more for a missing email.
            override fun onCancel() {
                loginState = STATE.NONE
            }

            override fun onError(exception: FacebookException) {
                Log.e(TAG, "FacebookException: " + exception.message)
                Toast.makeText(this@SignUpLoginActivity, "Error connecting to Facebook", Toast.LENGTH_SHORT).show()
            }
        })
        // Opens Facebook login. Its result returns through onActivityResult to callbackManager and
        // then to the callback above.
        loginManager.logInWithReadPermissions(this, facebookPermissions.toList())
    }

    /**
     * Runs with the Graph response and decides whether to log in to the server, ask again, or give
     * up, based on whether an email came back.
     */
    internal fun facebookLoginCalnoRel(user: JSONObject, accessToken: String) {
        currLoginType = "facebook"
        isFacebook = true
        isGoogle = false
        var userEmail: String? = null
        // A JSON error leaves userEmail null, so the response is treated like one without an
        // email.
        try {
            if (user.has("first_name")) {
                val firstName = user.getString("first_name")
                PreferenceUtils.saveUserFirstName(firstName)
            } else {
                Log.w(TAG, "Facebook: Couldn't get first_name")
            }
            if (user.has("email")) {
                userEmail = user.getString("email")
            } else {
                Log.w(TAG, "Facebook: Couldn't get email")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "facebookSignin json error", e)
        } catch (e: Exception) {
            Log.e(TAG, "facebookSignin error", e)
        }
        // Example: the user declines email. The first response finds loginState NONE, so it sets
        // the pending state and calls facebookSignIn again. If the second response also has no
        // email, the else branch resets the state, logs out of Facebook and shows the failure
        // dialog.
        if (userEmail != null) {
            signInWithFacebookToken(accessToken)
        } else if (loginState != STATE.OAUTH_PENDING_PERMISSIONS) {
            loginState = STATE.OAUTH_PENDING_PERMISSIONS
            facebookSignIn(oAuthClickOrigin)
        } else {
            loginState = STATE.NONE
            LoginUtils.facebookLogout()
            val title = getString(R.string.error_facebook)
            val message = getString(R.string.error_facebook_accept_permissions)
            showFailureDialog(title, message)
        }
    }


    fun warnNotOnline() {
        //TODO implement fragment callbacks rather than this weirdness
        val loginTypeError = getString(R.string.error_unable_login)
        val loginMessageError = getString(R.string.error_not_online_check)
        showFailureDialog(loginTypeError, loginMessageError)
    }

    /**
     * Uses ServiceErrorEnum.UNKNOWN, so dismissing this dialog never opens the store in
     * onEventMainThread.
     */
    fun showFailureDialog(title: String, message: String) {
        showFailureDialog(title, message, ServiceErrorEnum.UNKNOWN)
    }

    private fun showFailureDialog(title: String, message: String, error: ServiceErrorEnum) {
        // DialogFragment.show commits a fragment transaction, which can throw once the activity
        // state is saved. The toast keeps the message visible in that case.
        try {
            LoginFailureDialogFragment.newInstance(title, message, error).show(
                supportFragmentManager, LoginFailureDialogFragment::class.java.simpleName
            )
        } catch (e: Exception) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * finish() removes this activity, so back from onboarding does not come back to the login
     * screens. In this class it is only called with true.
     */
    fun goToOnboardingActivity(isNewUser: Boolean) {
        val intent = Intent(this, LoginOnboardingActivity::class.java)
        if (isNewUser) {
            intent.putExtra("LOGIN_TYPE", "SIGN_UP")
        } else {
            intent.putExtra("LOGIN_TYPE", "SIGN_IN")
        }
        startActivity(intent)
        finish()
    }

    fun startMainActivity() {
        loginState = STATE.NONE
        // GCM setup is skipped when Utils.isAmazon() returns true.
        if (!Utils.isAmazon()) {
            GCMUtils.handleGcm(this)
        }
        val intent = Intent(this, SbMainActivity::class.java)
        // CLEAR_TOP removes any activities above an existing main screen instance when it is
        // started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        if (isNewUser) {
            intent.putExtra("LOGIN_TYPE", "SIGN_UP")
        } else {
            intent.putExtra("LOGIN_TYPE", "SIGN_IN")
        }
        // pass along any data related to the intent
        if (this.intent != null && this.intent.data != null) {
            intent.data = this.intent.data
        }
        startActivity(intent)
        finish()
    }

    // Called from Google Oauth on both initial sign-in or after permissions granted

    internal fun signInWithGoogleToken(authToken: String) {
        // The token goes into the request body under the key "authToken". Both provider calls use
        // the same key.
        val userMap = HashMap<String, String>()
        userMap["authToken"] = authToken

        // Network work runs on the io scheduler, and results come back on the main thread, because
        // the callbacks change views.
        val apiV2Client = ApiV2RestClient.getApiV2Client() // upload the google auth token to sb server
        apiV2Client.userLoginWithGoogle(userMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SbLoginToken> {
                override fun onCompleted() {

                }

                // Reports the failed login for attribution and shows a toast. loginState is left
                // as it was.
                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE

                    // report failed login to attribution tools
                    SbAttributionManager.getInstance().onLoginFailure()
                    Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                }

                override fun onNext(loginToken: SbLoginToken) {
                    // The session token is saved before getUserIdAndInfoV2 requests the user's
                    // details.
                    PreferenceUtils.saveToken(loginToken.token)

                    loginState = STATE.NONE
                    isNewUser = loginToken.newUser
                    isGoogle = true

                    // A when expression must cover every constant, so a new OAuthClickOrigin has
                    // to be added here and in the Facebook observer.
                    val origin: EventCategory = when (oAuthClickOrigin) {
                        OAuthClickOrigin.INTRO_FRAGMENT -> EventCategory.LOGGED_OUT_VIEW
                        OAuthClickOrigin.LOGIN_FRAGMENT -> EventCategory.LOGIN_VIEW
                        OAuthClickOrigin.SIGN_UP_FRAGMENT -> EventCategory.SIGNUP_VIEW
                    }

                    // The server's newUser flag decides whether the event counts as a signup or a
                    // login.
                    val event = if (isNewUser) EventAction.SUCCESSFUL_SIGNUP else EventAction.SUCCESSFUL_LOGIN

                    Utils.sendGoogleAnalyticsEvent(
                        this@SignUpLoginActivity,
                        origin,
                        event,
                        "google",
                        0)

                    // The second request, which stores the profile and then moves on to the next
                    // screen.
                    getUserIdAndInfoV2(isNewUser)
                }
            })
    }

    // Called on successful facebook login

    private fun signInWithFacebookToken(authToken: String) {
        // The spinner appears only here, after the email check in facebookLoginCalnoRel has
        // passed.
        progressBar.visibility = View.VISIBLE
        val userMap = HashMap<String, String>()
        userMap["authToken"] = authToken

        val apiV2Client = ApiV2RestClient.getApiV2Client() // upload the facebook auth token to sb server
        apiV2Client.userLoginWithFacebook(userMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SbLoginToken> {
                override fun onCompleted() {

                }

                // Same failure handling as the Google observer.
                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                    SbAttributionManager.getInstance().onLoginFailure()
                    Toast.makeText(this@SignUpLoginActivity, R.string.sign_up_error, Toast.LENGTH_LONG).show()
                }

                override fun onNext(loginToken: SbLoginToken) {
                    PreferenceUtils.saveToken(loginToken.token)
                    loginState = STATE.NONE
                    // isFacebook is set again here, although facebookLoginCalnoRel already set it
                    // before this call.
                    isNewUser = loginToken.newUser
                    isFacebook = true

                    val origin: EventCategory = when (oAuthClickOrigin) {
                        OAuthClickOrigin.INTRO_FRAGMENT -> EventCategory.LOGGED_OUT_VIEW
                        OAuthClickOrigin.LOGIN_FRAGMENT -> EventCategory.LOGIN_VIEW
                        OAuthClickOrigin.SIGN_UP_FRAGMENT -> EventCategory.SIGNUP_VIEW
                    }

                    val event = if (isNewUser) EventAction.SUCCESSFUL_SIGNUP else EventAction.SUCCESSFUL_LOGIN

                    Utils.sendGoogleAnalyticsEvent(
                        this@SignUpLoginActivity,
                        origin,
                        event,
                        "facebook",
                        0)

                    // Both providers end in the same step, carrying the server's new-user flag.
                    getUserIdAndInfoV2(isNewUser)
                }
            })
    }

    /**
     * The parameter is the newUser flag from the server's login token. It picks both the analytics
     * event and the next screen.
     */
    private fun getUserIdAndInfoV2(isSbNewUserFromGoogOrFb: Boolean) {
        val apiV2Client = ApiV2RestClient.getApiV2Client()
        apiV2Client.userInfo.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UserDisplayV2> {
                override fun onCompleted() {

                }

                override fun onError(e: Throwable) {
                    progressBar.visibility = View.GONE
                    // Shows the message of the error's cause when there is one, and otherwise the
                    // generic sign-up error.
                    val message = e.cause?.message ?: getString(R.string.sign_up_error)
                    Toast.makeText(this@SignUpLoginActivity, message, Toast.LENGTH_LONG).show()
                }

                override fun onNext(user: UserDisplayV2) {
                    // Comparing with true treats a null value as false, so the preference is
                    // written only when the server says yes.
                    if (user.proForAll == true) {
                        PreferenceUtils.writeSharedPrefValue(this@SignUpLoginActivity, "PRO_FOR_ALL", true)
                    }
                    // The user id is saved and passed to Amplitude before the Sign_Up or Log_In
                    // events below are sent.
                    PreferenceUtils.saveUserId(user.id)

                    // Update basic user info to amplitude
                    Utils.initAmplitudeTrackingWithUserId(this@SignUpLoginActivity, user.id)

                    // Two events by three labels: the new-user flag picks Sign_Up or Log_In, and
                    // the provider flags pick Google, Facebook or Email.
                    if (isSbNewUserFromGoogOrFb) {
                        Log.d(TAG, "Logging: Amplitude isSbNewUserFromGoogOrFb ")
                        // isGoogle is checked first and is cleared when a Facebook login proceeds.
                        // If both flags are set, the event reports Google. With neither
                        // set, it reports Email.
                        if (isGoogle) {
                            val googleEventMap = LinkedHashMap<String, Any>()
                            googleEventMap[AmplitudeProp.type.name] = "Google"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, googleEventMap)
                        } else if (isFacebook) {
                            val faceBookMap = LinkedHashMap<String, Any>()
                            faceBookMap[AmplitudeProp.type.name] = "Facebook"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, faceBookMap)
                        } else {
                            val eMailEventMap = LinkedHashMap<String, Any>()
                            eMailEventMap[AmplitudeProp.type.name] = "Email"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Sign_Up, eMailEventMap)
                        }
                    } else {
                        // Same label choice as above, but with the Log_In event.
                        Log.d(TAG, "Logging: Amplitude not isSbNewUserFromGoogOrFb ")
                        if (isGoogle) {
                            val googleEventMap = LinkedHashMap<String, Any>()
                            googleEventMap[AmplitudeProp.type.name] = "Google"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, googleEventMap)

                        } else if (isFacebook) {
                            val faceBookMap = LinkedHashMap<String, Any>()
                            faceBookMap[AmplitudeProp.type.name] = "Facebook"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, faceBookMap)

                        } else {
                            val emailMap = LinkedHashMap<String, Any>()
                            emailMap[AmplitudeProp.type.name] = "Email"
                            Utils.sendAmplitudeTracking(this@SignUpLoginActivity, AmplitudeEvent.Log_In, emailMap)
                        }
                    }

                    // The profile fields are saved before the next screen starts. Only lastName is
                    // checked for null.
                    PreferenceUtils.savePremium(user.premium)
                    PreferenceUtils.savePremiumLevel(user.premiumLevel)
                    PreferenceUtils.saveUserFirstName(user.firstName)
                    if (user.lastName != null) {
                        PreferenceUtils.saveUserLastName(user.lastName!!)
                    }
                    Utils.setUpGoogleTrackingWithUserId(this@SignUpLoginActivity, "UX", "Sign In", null, null)

                    // report successful login to attribution tools
                    SbAttributionManager.getInstance().onLoginSuccess(isSbNewUserFromGoogOrFb)

                    // New users go to onboarding and returning users go to the main screen. Both
                    // paths finish this activity.
                    if (isSbNewUserFromGoogOrFb) {
                        goToOnboardingActivity(isSbNewUserFromGoogOrFb)
                    } else {
                        startMainActivity()
                    }
                }
            })


    }

    /**
     * greenrobot EventBus delivers to methods with this name on the main thread while the activity
     * is registered, between onStart and onStop.
     */
    fun onEventMainThread(failureDialogDismissEvent: LoginFailureDialogDismissEvent) {
        Log.d(TAG, "Logging: OBSOLETE_CLIENT_ERROR  onEventMainThread event.error " + failureDialogDismissEvent.error)
        // Only an obsolete-client error opens the store. The dialogs this class shows itself carry
        // UNKNOWN, so they never reach this branch.
        if (failureDialogDismissEvent.error === ServiceErrorEnum.OBSOLETE_CLIENT_ERROR) {
            StoreUtils.openStore()
        }
    }

    /**
     * Records which screen started an OAuth attempt. Saved by name across recreation and mapped to
     * an EventCategory in both sign-in observers.
     */
    enum class OAuthClickOrigin { INTRO_FRAGMENT, LOGIN_FRAGMENT, SIGN_UP_FRAGMENT }
}
