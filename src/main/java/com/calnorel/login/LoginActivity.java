/*
 * Runs the signed-out screens: one ViewFlipper switches between the main, sign-in, sign-up, email
 * form, password reset and parental-consent pages, and email, Facebook or Google logins run in
 * background tasks. A static login state records which flow is in progress, and it is saved along
 * with the shown page when the activity is recreated, while the running login task is handed to
 * the new instance as the non-configuration object. Login tasks report back through handleLogin,
 * handleOauth2Login and handleSignup, which either show a failure dialog or fill a queue of
 * post-login steps kept in shared preferences. startMainActivity works through that queue one step
 * at a time and opens the main activity once it is empty. Sign-ups that need parental consent move
 * to a waiting page that polls the server on a Timer until the request is approved.
 */
package com.calnorel.login;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sb.data.client.common.ErrorMessage;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.events.DatePickedEvent;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.events.LoginFailureDialogDismissEvent;
import com.calnorel.exception.SbException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.loader.PriceLoader;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Login;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.DatePickerFragment;
import com.calnorel.ui.dialog.LoginFailureDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.OnboardUserTypeActivity;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProAwarenessActivity;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.FacebookUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StoreUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;
import org.holoeverywhere.widget.Toast;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the activity that login tasks report to (ILoginActivity) and as the listener for the
 * accept-pro dialog, whose dismissal moves the post-login queue one step forward.
 */
public class LoginActivity extends SbAbstractActivity implements
    ISbTrackingActivity, ILoginActivity, AcceptProDialogFragment.Callbacks {

  /**
   * Used both in the first Facebook open request and in the later extra-permission request made
   * when the /me reply has no email.
   */
  private static final String[] FACEBOOK_PERMISSIONS =
            new String[] {"email", "user_birthday"};
  /**
   * Request code for the pro-awareness screen; when it comes back, onActivityResult moves to the
   * next post-login step whatever the result code.
   */
  private static final int REQ_PRO_AWARENESS = 60064;
  /**
   * One loader id is used to start the price loader and to destroy it once the price arrives, so
   * only one price load is active at a time.
   */
  private static final int ID_PRICE_LOADER = 0;

  /**
   * Key in the "sb_preferences" file for a JSON array of PostLoginEvent names; the queue is kept
   * there rather than in a field, so it outlasts the activity instance.
   */
  private static final String KEY_POST_LOGIN_EVENT_QUEUE =
      "KEY_POST_LOGIN_EVENT_QUEUE";
  /**
   * Bundle key for mIsNewUser, so the new-user flag still reaches the main activity after a
   * recreation in the middle of the post-login steps.
   */
  private static final String KEY_IS_NEW_USER = "KEY_IS_NEW_USER";

  private static final String GCM_ID = "YOUR_GCM_SENDER_ID";
  private static final String TAG = "LoginActivity";

  /**
   * Intent extra: when true on a fresh start, onCreate opens the sign-in page instead of the main
   * page.
   */
  public static final String EXTRA_SHOW_SIGN_IN = "EXTRA_SHOW_SIGN_IN";

  /**
   * Request codes for the account picker and for the follow-up screens Google auth can ask for;
   * onActivityResult treats a cancel of either one as the end of the Google flow.
   */
  private static final int GET_GOOGLE_ACCOUNT = 60061;
  private static final int GET_GOOGLE_AUTHORIZATION = 60062;
  private static final int GET_USER_TYPE = 60063;
  /**
   * Milliseconds between consent polls: the Timer runs the first check at once and then one every
   * 15 seconds until approval or cancellation.
   */
  private static final long CONSENT_CHECK_PERIOD = 15000;

  /**
   * Static, so every instance shares it; onCreate sets it to NONE and then takes the value saved
   * in the bundle, and most branches in the Facebook callbacks depend on it being OAUTH_PENDING or
   * OAUTH_PENDING_PERMISSIONS.
   */
  private static STATE loginState = STATE.NONE;

  protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
  private Session.StatusCallback facebookSessionStatusCallback;
  private View main;
  private View signin;
  private View signup;
  private View signinEmail;
  private EditText signinEmailText;
  private EditText signinPasswordText;
  private View signupEmail;
  private EditText signupFirstNameText;
  private EditText signupLastNameText;
  private EditText signupEmailText;
  private EditText signupPasswordText;
  private EditText signupPasswordRepeatedText;
  private EditText signupBirthDateText;
  private View passwordReset;
  private EditText passwordResetEmail;
  private View parentalConsent;
  private EditText parentalConsentEmail;
  private View waitingForConsent;
  private TextView parentalConsentEmailLabel;
  private ViewFlipper viewFlipper;
  private String googleAccountName;
  private ProgressBar progressBar;
  private Tracker tracker;
  private boolean mIsPremium;
  /**
   * Given to the main activity as EXTRA_IS_NEW_USER once the post-login queue is empty, and saved
   * in the bundle so the flag lasts until then.
   */
  private boolean mIsNewUser;
  /**
   * The task in progress; onRetainCustomNonConfigurationInstance detaches it from this activity
   * and onCreate attaches it to the next one, so its result reaches the live instance.
   */
  private LoginAsyncTask loginAsyncTask;
  /**
   * Polls for parental approval; a new Timer is created each time polling starts, after any
   * earlier one is cancelled.
   */
  private Timer parentalConsentTimer;

  /**
   * Exists only while the billing setup probe runs; the setup listener disposes of it on success
   * and onDestroy disposes of it otherwise.
   */
  IabHelper mIabHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    tracker = GoogleAnalytics.getInstance(this).getTracker(
        getString(R.string.ga_trackingId));

    // The callback is created before the session is restored so the restored session reports to
    // it; onStart adds it to the active session and onStop removes it.
    facebookSessionStatusCallback = new FacebookSessionStatusCallback();
    Session session = Session.getActiveSession();
    // An existing active session is kept; otherwise one saved in the bundle is restored, and
    // failing that a new one is created, so later code can call Session.getActiveSession() without
    // a null check.
    if (session == null) {
      if (savedInstanceState != null) {
        session =
            Session.restoreSession(this, null, facebookSessionStatusCallback,
                savedInstanceState);
      }
      if (session == null) {
        session = new Session(this);
      }
      Session.setActiveSession(session);
    }

    // Reset first so a fresh launch never picks up the static state left by an earlier instance;
    // the saved ordinal below replaces it only when the bundle has one.
    loginState = STATE.NONE;
    loginAsyncTask = null;
    progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
    viewFlipper = (ViewFlipper) findViewById(R.id.loginViewFlipper);
    if (savedInstanceState != null) {
      // -1 marks "not saved". For example, a bundle holding PAGE_INDEX 3 shows the fourth child of
      // the flipper, and LOGIN_STATE_INDEX 3 maps to OAUTH_PENDING through STATE.values().
      Integer pageIndex = savedInstanceState.getInt("PAGE_INDEX", -1);
      if (pageIndex != -1) {
        viewFlipper.setDisplayedChild(pageIndex);
      }
      Integer loginStateIndex =
          savedInstanceState.getInt("LOGIN_STATE_INDEX", -1);
      if (loginStateIndex != -1) {
        loginState = STATE.values()[loginStateIndex];
      }
      mIsNewUser = savedInstanceState.getBoolean(KEY_IS_NEW_USER, false);
    }

    // A login task retained across a configuration change is taken back and pointed at this
    // instance, so its handle* callback reaches the visible activity.
    if (getLastCustomNonConfigurationInstance() != null) {
      loginAsyncTask =
          (LoginAsyncTask) getLastCustomNonConfigurationInstance();
      loginAsyncTask.setLoginActivity(this);
    }
    // The spinner replaces the pages whenever the restored state says a flow is still in progress.
    toggleProgressBar(loginState != STATE.NONE);
    initPages();
    // Checked only when there is no saved state, so a rotation does not override the page the user
    // had moved to.
    if (savedInstanceState == null
        && getIntent().getBooleanExtra(EXTRA_SHOW_SIGN_IN, false)) {
      Log.d(TAG, "onCreate: EXTRA_SHOW_SIGN_IN = true");
      showSigninPage();
    }

    // Billing is never probed in these builds; in the other builds a temporary IabHelper only
    // records in preferences whether setup succeeded.
    if (Utils.isEduApp() || Utils.isAmazon()) {
      PreferenceUtils.saveBillingSupported(false);
    } else {
      String helperKey = SbApplication.getHelperKey();
      mIabHelper = new IabHelper(this, helperKey);
      mIabHelper.enableDebugLogging(false);
      Log.d(TAG, "Starting setup.");
      mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void
        onIabSetupFinished(IabResult result) {
          Log.d(TAG, "billing Setup finished.");
          // The stored flag follows the setup result, so a failed setup records billing as
          // unsupported.
          PreferenceUtils.saveBillingSupported(result.isSuccess());
          if (!result.isSuccess()) {
            Log.d(TAG, "Problem setting up in-app billing: " + result);
          } else if (mIabHelper != null) {
            Log.d(TAG, "billing Setup successful.");
            if (mIabHelper != null) {
              mIabHelper.dispose();
            }
            mIabHelper = null;
          }
        }
      });
    }
  }

  @Override
  public void onStart() {
    // Pairs with onStop: the Facebook callback and the EventBus subscription exist only while the
    // activity is started, so DatePickedEvent and dialog-dismiss events delivered while stopped
    // are not handled here.
    super.onStart();
    Session session = Session.getActiveSession();
    if (session != null) {
      session.addCallback(facebookSessionStatusCallback);
    }
    EventBus.getDefault().register(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Adjust.onResume here pairs with Adjust.onPause in onPause; the Facebook call reports the
    // install for the configured application id.
    Adjust.onResume(this);
    Settings.publishInstallAsync(this, getString(R.string.facebook_application_id));
  }

  @Override
  public void onStop() {
    super.onStop();
    Session session = Session.getActiveSession();
    if (session != null) {
      session.removeCallback(facebookSessionStatusCallback);
    }
    EventBus.getDefault().unregister(this);
  }

  @Override
  protected void onPause() {
    // Polling stops whenever the activity leaves the foreground; onResume does not restart it,
    // only initPages (through onCreate) or a successful ParentalConsentTask does.
    if (parentalConsentTimer != null) {
      parentalConsentTimer.cancel();
    }
    super.onPause();

    Adjust.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposes of the billing helper only if the setup probe has not already done so.
    if (mIabHelper != null) {
      mIabHelper.dispose();
      mIabHelper = null;
    }
  }

  @Override
  public void onActivityResult(
      int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    super.onActivityResult(requestCode, resultCode, data);

    // A cancel from the account picker or the Google authorization screen ends the Google flow:
    // spinner hidden and state back to NONE.
    if ((requestCode == GET_GOOGLE_ACCOUNT || requestCode == GET_GOOGLE_AUTHORIZATION)
        && resultCode == Activity.RESULT_CANCELED) {
      toggleProgressBar(false);
      loginState = STATE.NONE;
      return;
    }

    // Post-login screens always advance the queue; any other result that is RESULT_CANCELED with
    // null data is dropped here, for example a Facebook login the user backed out of without
    // returning an intent.
    if (requestCode == REQ_PRO_AWARENESS || requestCode == GET_USER_TYPE
        || resultCode != Activity.RESULT_CANCELED || data != null) {
      if (requestCode == GET_USER_TYPE) {
        startMainActivity();
      } else if (requestCode == REQ_PRO_AWARENESS) {
        startMainActivity();
      } else if (requestCode == GET_GOOGLE_ACCOUNT) {
        // The picked account name is kept in a field because a later GET_GOOGLE_AUTHORIZATION
        // result reuses it to ask for the token again.
        googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        getAndUseGoogleAuthTokenInAsyncTask(googleAccountName);
      } else if (requestCode == GET_GOOGLE_AUTHORIZATION) {
        getAndUseGoogleAuthTokenInAsyncTask(googleAccountName);
      } else if (loginState == STATE.OAUTH_PENDING || loginState == STATE.OAUTH_PENDING_PERMISSIONS) {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
          toggleProgressBar(true);
          facebookRequestInfo();
        } else if (session.isClosed()) {
          toggleProgressBar(false);
          loginState = STATE.NONE;
          if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
            showFailureDialog(getString(R.string.error_facebook),
                getString(R.string.error_unable_facebook));
          }
        }
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
      } else {
        // Results with no recognised request code and no Facebook flow pending are still passed to
        // the active session.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Session session = Session.getActiveSession();
    // The page index and state ordinal saved here are what onCreate reads back under the same
    // keys.
    Session.saveSession(session, outState);
    outState.putInt("PAGE_INDEX", viewFlipper.getDisplayedChild());
    outState.putInt("LOGIN_STATE_INDEX", loginState.ordinal());
    outState.putBoolean(KEY_IS_NEW_USER, mIsNewUser);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
      // Back steps up one level of the page tree (sign-in or sign-up to main, email sign-in to
      // sign-in, email sign-up to sign-up, reset to email sign-in); on any other page the default
      // handling runs.
      View view = viewFlipper.getChildAt(viewFlipper.getDisplayedChild());
      if (view == signin || view == signup) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(main));
        return true;
      }
      if (view == signinEmail) {
        showSigninPage();
        return true;
      }
      if (view == signupEmail) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signup));
        return true;
      }
      if (view == passwordReset) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinEmail));
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // The task is detached before it is handed over, so a result arriving during the change is not
    // delivered to the old instance.
    if (loginAsyncTask != null) {
      loginAsyncTask.setLoginActivity(null);
      return loginAsyncTask;
    }
    return null;
  }

  /**
   * Static so other screens can log out of Facebook too; with clearToken true the cached token is
   * also wiped, so the next login has to authorize again.
   */
  public static void facebookLogout(boolean clearToken) {
    Session session = Session.getActiveSession();
    Log.d(TAG, "facebookLogout: " + session);
    if (session != null) {
      if (!session.isClosed()) {
        if (clearToken) {
          session.closeAndClearTokenInformation();
        } else {
          session.close();
        }
      }
    }
  }

  /*
   * Private methods
   */

  private void initPages() {
    // Finds each page of the flipper and wires its buttons; it runs from onCreate before any page
    // is shown, and at the end it resumes a pending parental-consent wait.
    main = findViewById(R.id.loginPageMain);
    TextView mainViewTermsOfUse = (TextView) main.findViewById(R.id.legal_links);
    mainViewTermsOfUse.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_url)));
        startActivity(intent);
      }
    });
    /* Main screen */
    Button signinButton = (Button) main.findViewById(R.id.signinButton);
    signinButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        showSigninPage();
      }
    });
    Button signupButton = (Button) main.findViewById(R.id.signupButton);
    signupButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signup));
      }
    });

    /* Signin screen */
    signin = findViewById(R.id.loginPageSignin);
    signup = findViewById(R.id.loginPageSignup);

    // Both pages use the same view id, so each lookup is scoped to its own page to get the right
    // text view.
    TextView welcomeSubTextOr = (TextView) signup.findViewById(R.id.welcomeSubText);
    TextView welcomeSubTextOrIn = (TextView) signin.findViewById(R.id.welcomeSubText);

    // On these devices both Google buttons and the "Or" captions are hidden; elsewhere the click
    // handlers are set only if the buttons exist in the layout.
    if (activityHelper.isAmazonDevice()) {
      Button hideGoogleSignUp = (Button) findViewById(R.id.signupGoogleButton);
      Button hideGoogleSignIn = (Button) findViewById(R.id.signinGoogleButton);
      hideGoogleSignUp.setVisibility(View.GONE);
      hideGoogleSignIn.setVisibility(View.GONE);
      // Hide the "Or" text on sign up and sign in
      welcomeSubTextOr.setVisibility(View.GONE);
      welcomeSubTextOrIn.setVisibility(View.GONE);
    } else {
      Button signupGoogleButton = (Button) signup
          .findViewById(R.id.signupGoogleButton);
      Button signinGoogleButton = (Button) signin
          .findViewById(R.id.signinGoogleButton);
      if (signupGoogleButton != null) {
        signupGoogleButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            signupOrSigninGoogle();
          }
        });
      }
      if (signinGoogleButton != null) {
        signinGoogleButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            signupOrSigninGoogle();
          }
        });
      }
    }
    Button signinEmailButton = (Button) signin
        .findViewById(R.id.signinEmailButton);
    signinEmailButton.setOnClickListener(new OnClickListener() {
      public
      void onClick(View v) {
        // Moves to the email form, focuses the email field and asks the input method to show the
        // keyboard if the service is available.
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinEmail));
        signinEmailText.requestFocus();
        InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.showSoftInput(signinEmailText,
              InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });

    /* Signin with email screen */
    signinEmail = findViewById(R.id.loginPageSigninEmail);
    signinEmailText = (EditText) signinEmail.findViewById(R.id.emailSigninEmail);
    // Adds the composing-span watcher to the sign-in email field only.
    signinEmailText.addTextChangedListener(new HTCEditTextFix(signinEmailText));
    signinPasswordText = (EditText) signinEmail
        .findViewById(R.id.emailSigninPassword);
    Button button = (Button) signinEmail.findViewById(R.id.emailSigninButton);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (signinEmailText != null && signinPasswordText != null) {
          // Only empty fields are checked before the request, inside login().
          login(signinEmailText.getText().toString(),
              signinPasswordText.getText().toString());
        }
      }
    });
    TextView resetPassword = (TextView) signinEmail
        .findViewById(R.id.passwordReset);
    resetPassword.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Copies the typed sign-in email into the reset form so the user does not retype it.
        passwordResetEmail.setText(signinEmailText.getText().toString());
        viewFlipper.setDisplayedChild(viewFlipper
            .indexOfChild(passwordReset));
      }

    });

    Button signupFacebookButton = (Button) signup.findViewById(R.id.signupFacebookButton);
    Button signupEmailButton = (Button) signup.findViewById(R.id.signupEmailButton);
    TextView signinFacebookText = (TextView) signin.findViewById(R.id.signinFacebookText);
    // The Facebook captions on both pages are cleared when the pages are built.
    signinFacebookText.setText("");
    if (signupFacebookButton != null) {
      signupFacebookButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          signupFacebook();
        }
      });
      TextView signupFacebookText = (TextView) signup.findViewById(R.id.signupFacebookText);
      signupFacebookText.setText("");
    }
    Button signinFacebookButton = (Button) signin.findViewById(R.id.signinFacebookButton);
    signinFacebookButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loginFacebook();
      }
    });
    // If the FB manifest meta data is "false", we won't display the Facebook
    // sign up or sign in option.
    String displayAdsString;
    try {
      // Any failure to read the metadata is swallowed, so the Facebook buttons stay visible unless
      // the value is exactly "false".
      displayAdsString = Utils.getManifestMetadata("FB");
      if (!StringUtils.isNullOrEmpty(displayAdsString)
          && displayAdsString.equals("false")) {
        Button hideFBSignUp = (Button) findViewById(R.id.signupFacebookButton);
        Button hideFBSignIn = (Button) findViewById(R.id.signinFacebookButton);
        hideFBSignUp.setVisibility(View.GONE);
        hideFBSignIn.setVisibility(View.GONE);
      }
    } catch (Exception e) {
    }

    signupEmailButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signupEmail));
        signupFirstNameText.requestFocus();
        InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
          inputMethodManager.showSoftInput(signupFirstNameText,
              InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });

    /* Signup with email screen */
    signupEmail = findViewById(R.id.loginPageSignupEmail);
    signupFirstNameText = (EditText) signupEmail
        .findViewById(R.id.emailSignupFirstName);
    signupLastNameText = (EditText) signupEmail
        .findViewById(R.id.emailSignupLastName);
    signupEmailText = (EditText) signupEmail.findViewById(R.id.emailSignupEmail);
    signupPasswordText =
        (EditText) signupEmail
            .findViewById(R.id.emailSignupPassword);
    signupBirthDateText = (EditText) signupEmail.findViewById(R.id.dateOfBirthEditText);

    // Gaining focus opens the date picker instead of the keyboard; the picked date comes back
    // through onEvent(DatePickedEvent), which fills this field.
    signupBirthDateText
        .setOnFocusChangeListener(new OnFocusChangeListener() {
          @Override
          public void
          onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
              DialogFragment newFragment =
                  new DatePickerFragment();
              newFragment.show(getSupportFragmentManager());
            }
          }
        });

    Button button1 = (Button) signupEmail.findViewById(R.id.emailSignupButton);
    button1.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {

        LoginActivity.this.signup(
            signupFirstNameText.getText().toString(), signupLastNameText
                .getText().toString(), signupEmailText.getText()
                .toString(), signupPasswordText
                .getText().toString(), signupPasswordText
                .getText().toString(),
            signupBirthDateText
                .getText().toString());
      }
    });

    TextView termsOfUse = (TextView) signupEmail.findViewById(R.id.termsOfUse);
    termsOfUse.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_url)));
        startActivity(intent);
      }
    });

    /* Password reset screen */
    passwordReset = findViewById(R.id.loginPagePasswordReset);
    passwordResetEmail =
        (EditText) passwordReset.findViewById(R.id.passwordResetEmail);
    Button button2 =
        (Button) passwordReset.findViewById(R.id.passwordResetButton);
    button2.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The email is sent as typed; the task reports by toast and then returns to the main page.
        new PasswordResetTask().execute(passwordResetEmail
            .getText().toString());
      }
    });

    /* Parental Consent Page */
    parentalConsent = findViewById(R.id.loginPageParentalConsent);
    parentalConsentEmail =
        (EditText) parentalConsent.findViewById(R.id.parentalConsentEmail);
    final Button parentalConsentButton = (Button) parentalConsent
        .findViewById(R.id.parentalConsentButton);
    parentalConsentButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {
        // The parent's email is stored before the request so the waiting page, and a later resend,
        // can show and refill it.
        PreferenceUtils.saveConsenterEmail(
            parentalConsentEmail.getText().toString());

        // The child's email is read from the sign-up form, which the resend button refills from
        // preferences before coming back here.
        new ParentalConsentTask().execute(signupEmailText.getText().toString(), parentalConsentEmail.getText().toString());
      }
    });
    // disabled until they enter email
    parentalConsentEmail.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enabled state follows the current length, so clearing the field disables the button
        // again.
        parentalConsentButton.setEnabled(s.length() > 0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

    /* Waiting for Consent */
    waitingForConsent = findViewById(R.id.loginPageWaitingForConsent);

    parentalConsentEmailLabel =
        (TextView) waitingForConsent.findViewById(R.id.parentalConsentEmailLabel);
    Button parentalResendButton =
        (Button) waitingForConsent.findViewById(R.id.parentalResendButton);
    parentalResendButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View view) {

        // Refills both emails from preferences, because the sign-up form may be empty after a
        // restart, and returns to the consent page to send again.
        signupEmailText.setText(PreferenceUtils.getEmailWaitingForConsent());
        parentalConsentEmail.setText(PreferenceUtils.getConsenterEmail());

        String waitingForConsentAddressFmt =
            getResources().getString(R.string.waitingForConsentAddressFmt);
        parentalConsentEmailLabel.setText(String.format(waitingForConsentAddressFmt, PreferenceUtils.getConsenterEmail()));
        viewFlipper.setDisplayedChild(viewFlipper
            .indexOfChild(parentalConsent));
      }
    });

    // A stored email means an earlier sign-up is still waiting for consent, so the waiting page is
    // shown again and polling starts over.
    if (!StringUtils.isNullOrEmpty(PreferenceUtils.getEmailWaitingForConsent())) {
      String waitingForConsentAddressFmt =
          getResources().getString(R.string.waitingForConsentAddressFmt);
      parentalConsentEmailLabel.setText(String.format(waitingForConsentAddressFmt, PreferenceUtils.getConsenterEmail()));
      viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(waitingForConsent));

      if (parentalConsentTimer != null) {
        parentalConsentTimer.cancel();
      }

      parentalConsentTimer = new Timer("parentalConsentTimer");
      // TimerTask.run executes on the Timer's own thread, so the server check runs off the main
      // thread and the page change is posted back with runOnUiThread.
      parentalConsentTimer.scheduleAtFixedRate(new TimerTask() {

        @Override
        public void run() {
          try {
            // On "APPROVED" the user goes to email sign-in with the approved email filled in, the
            // stored emails are replaced with empty strings and polling stops; any other reply
            // waits for the next period, and errors are only logged.
            if (Login.checkConsentEmail(PreferenceUtils.getEmailWaitingForConsent()).equals("APPROVED")) {
              runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinEmail));
                  signinEmailText.setText(PreferenceUtils.getEmailWaitingForConsent());
                  PreferenceUtils.saveEmailWaitingForConsent("");
                  PreferenceUtils.saveConsenterEmail("");
                  parentalConsentTimer.cancel();
                }
              });
              // Cancels this task on the timer thread right away, while the posted runnable also
              // cancels the whole Timer once it runs on the UI thread.
              cancel();
            }
          } catch (SbException e) {
            Log.e(TAG, "failed getting email", e);
          }
        }

      }, 0, CONSENT_CHECK_PERIOD);
    }
  }

  private class ConsentTimerTask extends TimerTask {

    @Override
    public void run() {
      try {
        if (Login.checkConsentEmail(PreferenceUtils.getEmailWaitingForConsent()).equals("APPROVED")) {
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinEmail));
              signinEmailText.setText(PreferenceUtils.getEmailWaitingForConsent());
              PreferenceUtils.saveEmailWaitingForConsent("");
              PreferenceUtils.saveConsenterEmail("");
              cancel();
            }
          });
        }
      } catch (SbException e) {
        Log.e(TAG, "failed getting email", e);
      }

    }

  }


  @SuppressWarnings("unused")
  private void initDebugUiOptions() {
    main.findViewById(R.id.debug_options).setVisibility(View.VISIBLE);
    // debug UI options
    final EditText apiServer = (EditText) main.findViewById(R.id.api_server);
    apiServer.setText(PreferenceUtils.getApiServer());
    apiServer.setHint(PreferenceUtils.DEFAULT_API_SERVER);
    apiServer.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start,
          int before, int count) {
      }

      @Override
      public void
      beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (PreferenceUtils.saveApiServer(s.toString())) {
          apiServer.setTextColor(getResources().getColor(R.color.white));
        } else {
          apiServer.setTextColor(getResources().getColor(R.color.red));
        }
      }
    });

    Button apiServerPick =
        (Button) main.findViewById(R.id.api_server_pick);
    apiServerPick.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final String[] items =
            getResources().getStringArray(R.array.debug_servers);
        AlertDialog.Builder builder =
            new AlertDialog.Builder(LoginActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            apiServer.setText(items[which]);
          }
        });
        builder.setTitle("Choose a dev API server");
        builder.setCancelable(true);
        builder.show();
      }
    });
  }

  private void showSigninPage() {
    viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signin));
  }

  /**
   * Checks in this order: connectivity, then a non-empty email, then a non-empty password,
   * focusing the first failing field; only then is the state BASIC_SIGNIN and the task started.
   */
  @SuppressLint("NewApi")
  private void login(String email, String password) {
    if (!NetworkReceiver.isOnline()) {
      warnNotOnline();
    } else if (email.length() == 0) {
      showFailureDialog(getString(R.string.error_empty_email), getString(R.string.error_enter_valid_email));
      signinEmailText.requestFocus();
    } else if (password.length() == 0) {
      showFailureDialog(getString(R.string.error_empty_pass), getString(R.string.error_enter_valid_pass));
      signinPasswordText.requestFocus();
    } else {
      loginState = STATE.BASIC_SIGNIN;
      toggleProgressBar(true);
      loginAsyncTask = new LoginTask(this);
      loginAsyncTask.execute(new String[] { email, password });
    }
  }

  /**
   * Sign-in and sign-up by Facebook take the same path; both mark OAUTH_PENDING so the session
   * callbacks and onActivityResult react.
   */
  private void loginFacebook() {
    loginState = STATE.OAUTH_PENDING;
    facebookLogin(null);
  }

  private void facebookLogin(@SuppressWarnings("unused") Exception exception) {
    Session session = Session.getActiveSession();
    // A session that was never opened is opened with this activity's request (permissions, SSO
    // with fallback, callback); an opened or closed one is handed to
    // FacebookUtils.openActiveReadSession.
    if (!session.isOpened() && !session.isClosed()) {
      session.openForRead(getFacebookOpenRequest());
    } else {
      FacebookUtils.openActiveReadSession(this, true,
          facebookSessionStatusCallback, FACEBOOK_PERMISSIONS);
    }
  }

  /**
   * Checks fields in a fixed order and stops at the first failure: first name, last name, email,
   * password, empty birth date, then whether the birth date parses as yyyy-MM-dd; the failing
   * field gets focus and one dialog is shown.
   */
  @SuppressLint("NewApi")
  private void signup(String firstName, String lastName, String email,
      String password, String passwordRepeated, String birthDate) {

    String errorTitle = null;
    String errorMessage = null;

    if (firstName.length() == 0) {
      errorTitle = getString(R.string.error_firstname) ;
      errorMessage =  getString(R.string.error_firstname_enter);
      signupFirstNameText.requestFocus();
    } else if (lastName.length() == 0) {
      errorTitle = getString(R.string.error_lastname) ;
      errorMessage = getString(R.string.error_lastname_enter);
      signupLastNameText.requestFocus();
    } else if (email.length() == 0) {
      errorTitle = getString(R.string.error_empty_email);
      errorMessage = getString(R.string.error_enter_valid_email);
      signupEmailText.requestFocus();
    } else if (password.length() == 0) {
      errorTitle = getString(R.string.error_empty_pass);
      errorMessage = getString(R.string.error_enter_valid_pass);
      signupPasswordText.requestFocus();
    } else if (StringUtils.isNullOrEmpty(
        birthDate)) {
      errorTitle = getString(R.string.error_bday);
      errorMessage =  getString(R.string.error_invalid_email);
      signupBirthDateText
          .requestFocus();
    } else {
      // For example "2001-04-09" (as written by the date picker) parses, while "09/04/2001" throws
      // ParseException and sets the invalid birth date message.
      SimpleDateFormat formatter =
          new SimpleDateFormat("yyyy-MM-dd");
      try {
        formatter.parse(birthDate);
      } catch (ParseException e) {
        errorTitle = getString(R.string.error_invalid_bday);
        errorMessage =  getString(R.string.error_invalid_bday_format);
        signupBirthDateText
            .requestFocus();
      }
    }

    if (errorTitle != null) {
      showFailureDialog(errorTitle, errorMessage);
    } else {
      loginState = STATE.BASIC_SIGNUP;
      toggleProgressBar(true);
      loginAsyncTask = new SignupTask(this);
      // Arguments go in the order first name, last name, email, password, birth date; handleSignup
      // receives the result.
      loginAsyncTask.execute(new String[] { firstName, lastName, email, password, birthDate });
    }
  }

  private void signupFacebook() {
    loginState = STATE.OAUTH_PENDING;
    facebookLogin(null);
  }

  private void signupOrSigninGoogle() {
    if (!NetworkReceiver.isOnline()) {
      warnNotOnline();
    } else {
      // The picker lists only Google accounts; its result arrives in onActivityResult under
      // GET_GOOGLE_ACCOUNT.
      Intent intent =
          AccountPicker
              .newChooseAccountIntent(null, null,
                  new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, false,
                  null, null, null, null);
      try {
        // The state is set before the launch; if the picker cannot be started, a toast is shown.
        loginState = STATE.OAUTH_PENDING;
        startActivityForResult(intent, GET_GOOGLE_ACCOUNT);
      } catch (Exception e) {
        Log.e(TAG, "message", e);
        Toast.makeText(this, getString(R.string.error_account_info),
            Toast.LENGTH_LONG).show();
      }
    }
  }

  private void warnNotOnline() {
    showFailureDialog(getString(R.string.error_unable_login), getString(R.string.error_not_online_check));
  }

  private boolean isLoggedIntoFacebook() {
    return (Session.getActiveSession() != null && Session
        .getActiveSession().isOpened());
  }

  /*
   * If show is true, shows progress bar and hides viewflipper. Otherwise,
   * shows viewflipper and hides progress bar
   */
  private void toggleProgressBar(boolean show) {
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    viewFlipper.setVisibility(show ? View.GONE : View.VISIBLE);
  }

  /**
   * Called by the Facebook SDK for every session change; it acts only while a Facebook flow is
   * pending, so changes outside a login, such as logout, are ignored.
   */
  private void onFacebookSessionStateChange(Exception exception) {
    Session session = Session.getActiveSession();
    Log.d(TAG, "onFacebookSessionStateChange: " + session + ", " + exception + ", " + loginState);
    if ((loginState == STATE.OAUTH_PENDING || loginState == STATE.OAUTH_PENDING_PERMISSIONS)) {
      // An opened session moves on to the /me request; a closed one resets the flow and shows an
      // error only when the state is CLOSED_LOGIN_FAILED, adding the exception message when there
      // is one.
      if (session.isOpened()) {
        toggleProgressBar(true);
        facebookRequestInfo();
      } else if (session.isClosed()) {
        toggleProgressBar(false);
        loginState = STATE.NONE;
        if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
          if (exception != null) {
            showFailureDialog(getString(R.string.error_facebook),
                getString(R.string.error_unable_facebook) + ".\n" + exception.getMessage());
          } else {
            showFailureDialog(getString(R.string.error_facebook),
                getString(R.string.error_unable_facebook));
          }
        }
      }
    }
  }

  private void facebookRequestInfo() {
    Log.d(TAG, "facebookRequestInfo");
    // make request to the /me API
    Request.executeMeRequestAsync(Session.getActiveSession(),
        new Request.GraphUserCallback() {

          @Override
          public void onCompleted(GraphUser user, Response response) {
            // The reply is used only if the session is still open when it arrives, so a logout in
            // between drops it.
            if (Session.getActiveSession() != null
                && Session.getActiveSession().isOpened()) {
              facebookLoginCalnoRel(user);
            }
          }

        });
  }

  @SuppressLint("NewApi")
  private void facebookLoginCalnoRel(GraphUser user) {
    // Only first_name (saved to preferences) and email are used; the birthday is read but not
    // kept, and JSON or other errors leave email null.
    String email = null;
    try {
      JSONObject json = user.getInnerJSONObject();
      if (json.has("first_name")) {
        PreferenceUtils.saveUserFirstName(json.getString("first_name"));
      } else {
        Log.d(TAG, "Facebook: Couldn't get first_name");
      }
      if (json.has("email")) {
        email = json.getString("email");
      } else {
        Log.d(TAG, "Facebook: Couldn't get email");
      }
      if (json.has("birthday")) {
        json.getString("birthday");
      } else {
        Log.d(TAG, "Facebook: Couldn't get birthday");
      }
    } catch (JSONException e) {
      Log.e(TAG, "facebookSignin json error", e);
    } catch (Exception e) {
      Log.e(TAG, "facebookSignin error", e);
    }
    // Three outcomes: with an email, the OAuth task starts; with no email on the first try, the
    // permissions are requested again (OAUTH_PENDING_PERMISSIONS); with no email on the second
    // try, the flow ends, the token is cleared and a dialog asks the user to accept the
    // permissions.
    if (email != null) {
      loginAsyncTask =
          new Oauth2LoginTask(this, Session.getActiveSession()
              .getAccessToken(), email, loginState.equals(STATE.OAUTH_PENDING));
      loginState = STATE.OAUTH_SIGNIN;
      loginAsyncTask.execute();
    } else if (loginState != STATE.OAUTH_PENDING_PERMISSIONS) {
      loginState = STATE.OAUTH_PENDING_PERMISSIONS;
      Session.NewPermissionsRequest permissionsRequest =
          new Session.NewPermissionsRequest(this, Arrays.asList(FACEBOOK_PERMISSIONS));
      Session.getActiveSession().requestNewReadPermissions(permissionsRequest);
    } else {
      toggleProgressBar(false);
      loginState = STATE.NONE;
      facebookLogout(true);
      showFailureDialog(getString(R.string.error_facebook),
          getString(R.string.error_facebook_accept_permissions));
    }
  }

  /**
   * Builds the request used to open a new session: the callback, FRIENDS audience,
   * FACEBOOK_PERMISSIONS, and single sign-on with fallback to the login dialog.
   */
  private Session.OpenRequest getFacebookOpenRequest() {
    Session.OpenRequest openRequest = new Session.OpenRequest(this);
    openRequest.setCallback(facebookSessionStatusCallback);
    openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
    openRequest.setPermissions(Arrays.asList(FACEBOOK_PERMISSIONS));
    openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
    return openRequest;
  }

  /*
   * Callbacks from login tasks
   */

  @Override
  public void handleLogin(
      boolean success, ServiceErrorEnum error, boolean isPremium) {
    // Result of email sign-in: success goes through the post-login steps as an existing user, and
    // failure shows a sign-in dialog whose text depends on the error code, with a generic retry
    // message by default.
    Log.d(TAG, "handleLogin: " + success + ", " + error);
    loginState = STATE.NONE;
    if (success) {

      startMainActivity(false, isPremium);

    } else {
      toggleProgressBar(false);
      String title = getString(R.string.fail_signin);
      String message;
      switch (error) {
        case AUTHENTICATION_REQUIRED:
          message = getString(R.string.error_signin_email_pass);
          break;
        case NO_DATA_CONNECTION:
          message =  getString(R.string.error_data_connection);
          break;
        case SERVER_CONNECTION_TIMEOUT:
          message = getString(R.string.error_server_try_again);
          break;
        case SERVER_RESPONSE_TIMEOUT:
          message = getString(R.string.error_response_server_try_again);
          break;
        case OBSOLETE_CLIENT_ERROR:
          message = ErrorMessage.OBSOLETE_CLIENT_ERROR.getText();
          break;
        default:
          message = getString(R.string.error_signin_try_later);
      }
      // The error is passed with the dialog, so dismissing an OBSOLETE_CLIENT_ERROR dialog opens
      // the store through onEventMainThread.
      showFailureDialog(title, message, error);
    }
  }

  @Override
  public void handleOauth2Login(
          boolean success, ServiceErrorEnum error, String email, boolean isNewUser, boolean isPremium) {
    // Shared result of Facebook and Google sign-in and sign-up; the sign-up event is tracked only
    // when the server created a new user, and isNewUser decides whether the onboarding steps are
    // queued.
    Log.d(TAG, "handleOauth2Login: " + success + ", " + error + ", " + email + ", " + isNewUser);
    loginState = STATE.NONE;
    if (success) {
      if (isNewUser) {
        trackEvent(EventCategory.LOGGED_OUT_VIEW, EventAction.SIGNUP_SUCCESS);
      }
      startMainActivity(isNewUser, isPremium);
    } else {
      toggleProgressBar(false);
      String title;
      String message;
      // Account-conflict messages put the OAuth email between two resource strings, and
      // INVALID_PARAMETERS also focuses the sign-up email field.
      switch (error) {
        case OBSOLETE_CLIENT_ERROR:
          title = getString(R.string.error_signup);
          message = ErrorMessage.OBSOLETE_CLIENT_GENERIC_ERROR.getText();
          break;
        case FBC_AMBIGUITY_ERROR:
          title = getString(R.string.fail_signin);
          message = getString(R.string.error_check_your_acct);
          break;
        case INVALID_PARAMETERS:
          title = getString(R.string.error_signup);
          message = getString(R.string.error_enter_valid_email_add);
          signupEmailText.requestFocus();
          break;
        case DEACTIVATED_USER_ERROR:
          title = getString(R.string.error_signup);
          message =  getString(R.string.error_deactivated_acct_exists) + email + getString(R.string.error_pass_reset_sent);
          break;
        case USER_ALREADY_EXISTS_ERROR:
          title = getString(R.string.error_signup);
          message = getString(R.string.error_acct_exists) + email + getString(R.string.error_use_diff_acct);
          break;
        case UNVERIFIED_USER_EXISTS_ERROR:
          title = getString(R.string.error_signup);
          message = getString(R.string.error_unverified_acct) + email + getString(R.string.error_choose_diff_acct);
          break;
        default:
          title = getString(R.string.fail_signin);
          message = getString(R.string.error_signin_try_later);
      }
      showFailureDialog(title, message, error);
    }
  }

  @Override
  public void handleSignup(
      boolean success, ServiceErrorEnum error, boolean isPremium) {
    // Email sign-up result: success tracks the user id and the sign-up and always queues the
    // new-user steps; the two age-verification errors start the consent flow; other errors get a
    // dialog and track a sign-up attempt.
    Log.d(TAG, "handleSignup(" + success + ", " + error + ", " + isPremium + ")");
    loginState = STATE.NONE;
    if (success) {
      setUpGoogleTrackingWithUserId();
      trackEvent(EventCategory.LOGGED_OUT_VIEW, EventAction.SIGNUP_SUCCESS);
      startMainActivity(true, isPremium);
    } else if (error == ServiceErrorEnum.AGE_VERIFICATION_REQUIRED) {
      PreferenceUtils.saveEmailWaitingForConsent(signupEmailText
          .getText().toString());

      String waitingForConsentAddressFmt =
          getResources().getString(R.string.waitingForConsentAddressFmt);
      parentalConsentEmailLabel.setText(String.format(waitingForConsentAddressFmt, PreferenceUtils.getConsenterEmail()));
      viewFlipper.setDisplayedChild(viewFlipper
          .indexOfChild(parentalConsent));

      toggleProgressBar(false);
    } else if (error == ServiceErrorEnum.AGE_VERIFICATION_PENDING) {

      PreferenceUtils.saveEmailWaitingForConsent(signupEmailText
          .getText().toString());

      String waitingForConsentAddressFmt =
          getResources().getString(R.string.waitingForConsentAddressFmt);
      parentalConsentEmailLabel.setText(String.format(waitingForConsentAddressFmt, PreferenceUtils.getConsenterEmail()));
      viewFlipper.setDisplayedChild(viewFlipper
          .indexOfChild(parentalConsent));

      toggleProgressBar(false);
    } else {
      toggleProgressBar(false);
      String title = getString(R.string.error_signup);
      String message;
      switch (error) {
        case NO_DATA_CONNECTION:
          message = getString(R.string.error_data_connection);
          break;
        case SERVER_CONNECTION_TIMEOUT:
          message =  getString(R.string.error_server_try_again);
          break;
        case SERVER_RESPONSE_TIMEOUT:
          message =  getString(R.string.error_response_server_try_again);
          break;
        case OBSOLETE_CLIENT_ERROR:
          message = ErrorMessage.OBSOLETE_CLIENT_GENERIC_ERROR.getText();
          break;
        case INVALID_PARAMETERS:
          message = getString(R.string.error_enter_valid_email_add);
          signupEmailText.requestFocus();
          break;
        case DEACTIVATED_USER_ERROR:
          // These messages use the email still in the sign-up form, because email sign-up has no
          // separate email value in this callback.
          message = getString(R.string.error_deactivated_acct_exists) + signupEmailText.getText().toString() + getString(R.string.error_pass_reset_sent);
          break;
        case USER_ALREADY_EXISTS_ERROR:
          message = getString(R.string.error_acct_exists) + signupEmailText.getText().toString() + getString(R.string.choose_diff_email);
          break;
        case UNVERIFIED_USER_EXISTS_ERROR:
          message = getString(R.string.error_unverified_acct) + signupEmailText.getText().toString() + getString(R.string.error_choose_diff_email);
          break;
        default:
          message = getString(R.string.error_signup_later);
      }
      showFailureDialog(title, message, error);
      trackEvent(EventCategory.LOGGED_OUT_VIEW, EventAction.SIGNUP_ATTEMPT);
    }
  }

  public void setUpGoogleTrackingWithUserId(){
    tracker =
        GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
    // PreferenceUtils returns -1 when there is no user id; only a known id is set as the Analytics
    // user id ("&uid") and a "Sign In" event sent.
    if(PreferenceUtils.getUserId(this) != -1) {
      tracker.set("&uid", Integer.toString(PreferenceUtils.getUserId(this)));
      tracker.send(MapBuilder
          .createEvent("UX", "Sign In", null, null).build());
    }
  }

  /*
   * event callbacks
   */

  public
  void onEventMainThread(
      LoginFailureDialogDismissEvent event) {
    // Runs on the main thread whenever a failure dialog is dismissed; only the obsolete-client
    // error leads anywhere, opening the store.
    Log.d(TAG, "onEventMainThread(" + event + ")");
    if (event.getError() == ServiceErrorEnum.OBSOLETE_CLIENT_ERROR) {
      StoreUtils.openStore();
    }
  }

  public void onEvent(DatePickedEvent event) {
    // Fills the birth date field with the text from the picker; signup() later needs it to parse
    // as yyyy-MM-dd.
    signupBirthDateText.setText(event.getDateString());
  }

  /*
   * Other private methods
   */

  private void startMainActivity(boolean isNewUser, boolean isPremium) {
    // Builds the steps to take after login before leaving. For a new user who is not premium in a
    // build with billing, the queue becomes [ONBOARDING, PRO_AWARENESS]; for a premium new user it
    // is [ACCEPT_PRO_MODAL, ONBOARDING]; an existing user gets an empty queue and goes straight to
    // the main activity.
    loginState = STATE.POST_LOGIN;
    mIsNewUser = isNewUser;

    // Emptied first so steps left by an earlier login are not run again.
    resetPostLoginEventQueue();
    if (mIsNewUser) {

      // accept pro modal
      if (isPremium) {
        enqueuePostLoginEvent(PostLoginEvent.ACCEPT_PRO_MODAL);
      }

      // onboarding
      enqueuePostLoginEvent(PostLoginEvent.ONBOARDING);

      // pro awareness
      if (!isPremium && !Utils.isEduApp() && !Utils.isAmazon()) {
        enqueuePostLoginEvent(PostLoginEvent.PRO_AWARENESS);
      }
    }
    startMainActivity();
  }

  private void resetPostLoginEventQueue() {
    getSharedPreferences("sb_preferences", Context.MODE_PRIVATE)
        .edit().remove(KEY_POST_LOGIN_EVENT_QUEUE).commit();
  }

  /**
   * Reads the stored array, appends the enum name and writes it back, so entries keep the order
   * they were added in.
   */
  private void enqueuePostLoginEvent(PostLoginEvent event) {
    SharedPreferences prefs =
        getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
    JSONArray queue =
        prefs.getJSONArray(KEY_POST_LOGIN_EVENT_QUEUE, new JSONArray());
    queue.put(event.name());
    prefs.edit().putJSONArray(KEY_POST_LOGIN_EVENT_QUEUE, queue).commit();
  }

  /**
   * Returns the head of the stored queue and writes back the rest, or null when the queue is empty
   * or its first entry cannot be read.
   */
  private PostLoginEvent dequeuePostLoginEvent() {
    PostLoginEvent event = null;
    SharedPreferences prefs =
        getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
    JSONArray queue =
        prefs.getJSONArray(KEY_POST_LOGIN_EVENT_QUEUE, new JSONArray());
    String eventName = null;
    if (queue.length() > 0) {
      try {
        eventName = queue.getString(0);
      } catch (JSONException e) {
        // ignore
      }
    }
    if (eventName != null) {
      // Names are stored with name() and read back with valueOf, so renaming a PostLoginEvent
      // constant would make a stored entry throw here.
      event = PostLoginEvent.valueOf(eventName);
      prefs.edit()
          .putJSONArray(KEY_POST_LOGIN_EVENT_QUEUE, removeFirstElement(queue)).commit();
    }
    return event;
  }

  /**
   * Copies every element after index 0 into a new array: [A, B, C] becomes [B, C], and an array of
   * length 0 or 1 becomes empty.
   */
  private static JSONArray removeFirstElement(JSONArray source) {
    JSONArray array = new JSONArray();
    int length = source.length();
    for (int i = 1; i < length; ++i) {
      try {
        array.put(source.get(i));
      } catch (JSONException e) {
        // ignored
      }
    }
    return array;
  }


  /**
   * Check the event queue. If empty, launch main activity. Otherwise, launch
   * the next thing.
   */
  private void startMainActivity() {
    // Re-entered after each step ends (the onboarding or pro-awareness result in onActivityResult,
    // or dismissal of the accept-pro dialog), so each call runs exactly one queued step until none
    // are left.
    PostLoginEvent event = dequeuePostLoginEvent();
    if (event == null) {
      Log.d(TAG, "startMainActivity: event queue is empty - launching SbMainActivity");
      /* GCM */
      handleGcm();
      /* Main activity */
      Intent intent = new Intent(this, SbMainActivity.class);
      // The main activity gets the new-user flag and a flag to open its sliding menu, and
      // CLEAR_TOP removes any copy of it below this one in the stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("SLIDING_MENU_OPEN", true);
      intent.putExtra("EXTRA_IS_NEW_USER", mIsNewUser);
      // When either onboarding sticky event is present, the caller gets ONBOARD_LOGIN_DONE with
      // the same intent as result data.
      if (EventBus.getDefault().getStickyEvent(InterestAddedEvent.class) != null) {
        setResult(Results.ONBOARD_LOGIN_DONE, intent);
      }
      if (EventBus.getDefault().getStickyEvent(ClassAddedEvent.class) != null) {
        setResult(Results.ONBOARD_LOGIN_DONE, intent);
      }
      // A data URI this activity was launched with is passed on so the main activity can handle
      // it.
      if (getIntent() != null && getIntent().getData() != null) {
        intent.setData(getIntent().getData());
      }
      startActivity(intent);
      // This activity closes itself only after the last step, so it stays underneath while the
      // queued screens are open.
      finish();
    } else {
      Log.d(TAG, "startMainActivity: event = " + event);
      switch (event) {
        case ACCEPT_PRO_MODAL:
          showAcceptProModal();
          break;
        case ONBOARDING:
          showOnboarding();
          break;
        case PRO_AWARENESS:
          showProAwareness();
          break;
      }
    }
  }

  private void showAcceptProModal() {
    // Shows the dialog only after the price loads; PriceLoaderCallbacksSilver creates it when the
    // load finishes.
    getSupportLoaderManager().initLoader(ID_PRICE_LOADER, null, new PriceLoaderCallbacksSilver());
  }

  private void showOnboarding() {
    Intent intent = new Intent(this, OnboardUserTypeActivity.class);
    // Started for a result so that its return, with any result code, moves the queue forward.
    startActivityForResult(intent, GET_USER_TYPE);
  }

  private void showProAwareness() {
    Intent intent = new Intent();
    intent.setClass(this, ProAwarenessActivity.class);
    startActivityForResult(intent, REQ_PRO_AWARENESS);
  }

  @Override
  public void onAcceptProDialogDismiss() {
    startMainActivity();
  }

  /**
   * Registers with GCM only when no key is stored and no registration is marked pending; the
   * pending flag is set before register() so later logins do not register again, and any exception
   * is only logged.
   */
  private void
      handleGcm() {
    try {
      GCMRegistrar.checkDevice(this);
      String key = PreferenceUtils.getGcmRegistrationKey(this);
      if (key != null) {
        Log.d(TAG, "Got gcm key from prefs");
      } else if (!PreferenceUtils.isGcmRegistrationPending(this)) {
        Log.d(TAG, "Registering for gcm");
        PreferenceUtils.setGcmRegistrationPending(this, true);
        GCMRegistrar.register(this, GCM_ID);
      }

    } catch (Exception e) {
      Log.d(TAG, "gcm exception", e);
    }

  }

  private void showFailureDialog(String title, String message) {
    showFailureDialog(title, message, ServiceErrorEnum.UNKNOWN);
  }

  /**
   * Failure dialogs carry a ServiceErrorEnum so the dismiss event can act on it; if showing the
   * fragment throws, the message is shown as a long toast.
   */
  private void showFailureDialog(
      String title, String message, ServiceErrorEnum error) {
    try {
      LoginFailureDialogFragment dialog = LoginFailureDialogFragment
          .newInstance(title, message, error);
      dialog.show(this);
    } catch (Exception e) {
      Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
    }
  }

  @SuppressLint("NewApi")
  void getAndUseGoogleAuthTokenBlocking(String username) {

    try {
      // The scope string asks for the account's email and profile; on success the token and
      // account name start the OAuth login task.
      String token =
          GoogleAuthUtil
              .getToken(SbApplication.getAppContext(), username,
                  "oauth2:https://www.googleapis.com/auth/userinfo.email  "
                      + "https://www.googleapis.com/auth/userinfo.profile");

      loginAsyncTask =
          new Oauth2LoginTask(LoginActivity.this, token, username, true);
      loginState = STATE.OAUTH_SIGNIN;
      // The Facebook path calls execute() with no arguments, while this path passes "google" as
      // the task's single parameter.
      loginAsyncTask.execute("google");

    } catch (final GooglePlayServicesAvailabilityException playEx) {
      loginState = STATE.OAUTH_PENDING_PERMISSIONS;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Dialog alert =
              GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(), LoginActivity.this,
                  GET_GOOGLE_AUTHORIZATION);
          alert.show();
        }
      });
    } catch (UserRecoverableAuthException userAuthEx) {
      loginState = STATE.OAUTH_PENDING_PERMISSIONS;
      startActivityForResult(userAuthEx.getIntent(), GET_GOOGLE_AUTHORIZATION);
    } catch (IOException transientEx) {
      onGoogleTokenFailure(transientEx);
    } catch (GoogleAuthException authEx) {
      onGoogleTokenFailure(authEx);
    }

  }

  private void onGoogleTokenFailure(Exception e) {
    Log.e(TAG, "google token failed", e);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        toggleProgressBar(false);
        loginState = STATE.NONE;
        showFailureDialog(getString(R.string.fail_signin), getString(R.string.error_signin_try_later));
      }
    });
  }

  @SuppressLint("NewApi")
  void getAndUseGoogleAuthTokenInAsyncTask(String username) {
    // The token request runs in doInBackground; the spinner is shown on the calling thread before
    // the task starts.
    AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
      @Override
      protected Void doInBackground(String... params) {
        getAndUseGoogleAuthTokenBlocking(username);
        return null;
      }
    };
    toggleProgressBar(true);
    task.execute(username);
  }

  /**
   * Forwards every SDK session change, with only its exception, to onFacebookSessionStateChange.
   */
  private class FacebookSessionStatusCallback implements Session.StatusCallback {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      onFacebookSessionStateChange(exception);
    }
  }

  /* login states */
  private enum STATE {
    /**
     * Flow states; the ordinal is saved in the bundle and read back with values(), so the order of
     * constants must not change between a save and a restore.
     */
    NONE,
    BASIC_SIGNIN,
    BASIC_SIGNUP,
    OAUTH_PENDING,
    OAUTH_SIGNIN,
    OAUTH_PENDING_PERMISSIONS,
    VERIFICATION_REQUIRED,
    VERIFICATION_PENDING,
    POST_LOGIN
  }

  enum PostLoginEvent {
    /**
     * Order here does not matter; the queue order is set by startMainActivity(boolean, boolean).
     */
    ACCEPT_PRO_MODAL,
    ONBOARDING,
    PRO_AWARENESS
  }

  private class PasswordResetTask extends AsyncTask<String, Void, Boolean> {
    @SuppressLint("NewApi")
    @Override
    protected Boolean doInBackground(String... params) {
      // Defaults to false, so a failed request, or one that throws SbException, shows the error
      // toast; either way the flipper goes back to the main page.
      Boolean response = false;
      String email = params[0];
      try {
        response = Login.passwordResetRequest(email);
      } catch (SbException e) {
        Log.e(TAG, "password reset failed", e);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        Toast.makeText(LoginActivity.this,
            getString(R.string.pass_reset),
            Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(LoginActivity.this,
            getString(R.string.error_pass_reset),
            Toast.LENGTH_LONG).show();
      }
      viewFlipper.setDisplayedChild(viewFlipper
          .indexOfChild(main));
    }
  }

  private class ParentalConsentTask extends
      AsyncTask<String, Void, Boolean> {
    @Override
    protected Boolean doInBackground(String... params) {
      // Success means sendConsentEmail returned without SbException; the user email comes first
      // and the parent email second, as ParentalConsentTask is called from initPages.
      Boolean response = false;
      String userEmail = params[0];
      String consentEmail = params[1];
      try {
        Login.sendConsentEmail(userEmail, consentEmail);
        response = true;
      } catch (SbException e) {
        Log.e(TAG, "password reset failed", e);
      }
      return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // On success the waiting page is shown and polling starts with the same logic as the resume
      // path in initPages; on failure only a toast is shown and the consent page stays.
      if (result) {
        Toast.makeText(LoginActivity.this,
            R.string.consent_request_sent,
            Toast.LENGTH_SHORT).show();

        String waitingForConsentAddressFmt =
            getResources().getString(R.string.waitingForConsentAddressFmt);
        parentalConsentEmailLabel.setText(String.format(waitingForConsentAddressFmt, PreferenceUtils.getConsenterEmail()));
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(waitingForConsent));

        if (parentalConsentTimer != null) {
          parentalConsentTimer.cancel();
        }

        parentalConsentTimer = new Timer("parentalConsentTimer");
        parentalConsentTimer.scheduleAtFixedRate(new TimerTask() {

          @Override
          public void run() {
            try {
              if (Login.checkConsentEmail(PreferenceUtils.getEmailWaitingForConsent()).equals("APPROVED")) {
                runOnUiThread(new Runnable() {

                  @Override
                  public void run() {
                    viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(signinEmail));
                    signinEmailText.setText(PreferenceUtils.getEmailWaitingForConsent());
                    PreferenceUtils.saveEmailWaitingForConsent("");
                    PreferenceUtils.saveConsenterEmail("");
                    parentalConsentTimer.cancel();
                  }
                });
                cancel();
              }
            } catch (SbException e) {
              Log.e(TAG, "failed getting email", e);
            }

          }
        }, 0, CONSENT_CHECK_PERIOD);

      } else {
        Toast.makeText(LoginActivity.this, R.string.error_consent_request, Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Attached as a TextWatcher: on each change it adds a zero-length white foreground span, marked
   * as composing, at the start of the change.
   */
  private class HTCEditTextFix implements TextWatcher {
    private EditText mEditText;

    public HTCEditTextFix(EditText editText) {
      mEditText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      mEditText.getText().setSpan(new ForegroundColorSpan(Color.WHITE), start, start,
          Spanned.SPAN_COMPOSING);
    }
  }

  private class PriceLoaderCallbacksSilver
      implements LoaderManager.LoaderCallbacks<SbLoaderResult<String>> {
    @Override
    public Loader<SbLoaderResult<String>> onCreateLoader(int id, Bundle args) {
      // Loads the price of "tier1.monthly"; the loader is started with ID_PRICE_LOADER in
      // showAcceptProModal.
      return new PriceLoader(LoginActivity.this, "tier1.monthly", 1);
    }

    @Override
    public void onLoadFinished(
        Loader<SbLoaderResult<String>> loader,
        SbLoaderResult<String> data) {
      String price = data.getData();
      // The loader is destroyed as soon as the price arrives so it does not deliver again, and the
      // dialog is shown from a posted runnable so it opens outside the loader callback.
      getSupportLoaderManager().destroyLoader(ID_PRICE_LOADER);
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          AcceptProDialogFragment.newInstance(price, 1).show(getSupportFragmentManager(), "AcceptProDialog");
        }
      });
    }

    @Override
    public void
    onLoaderReset(Loader<SbLoaderResult<String>> loader) {
    }
  }
}
