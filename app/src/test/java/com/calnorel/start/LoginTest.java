/*
 * Robolectric tests of sign-in and sign-up against the stub server, starting from the login screen
 * the main screen requests when no token is stored. loginScreen reaches that screen and is reused
 * by other tests, signUpScreen fills the sign-up form, and shown idles the main looper before
 * reading the displayed fragment so that pending fragment changes are committed. Outcomes are read
 * from recorded started intents, the token and user id in preferences, toasts, and dialogs. A
 * stored token the server rejects must send the user back to the login form.
 */
package com.calnorel.start;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.dialog.LoginFailureDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.IntroFragment;
import com.calnorel.ui.onboarding.LoginFragment;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.SignUpFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A new stub server for each test; addUser returns the token the server will issue for that
     * account.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The login screen as the launcher opens it for a user with no stored token. */
    public static SignUpLoginActivity loginScreen() {
        // With no stored token the main screen starts SignUpLoginActivity; its first recorded
        // intent is kept.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent login = shadowOf(main).getNextStartedActivity();
        // The loop body is empty; it only drains later recorded starts, and the first intent is
        // the one used.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // onResume checks the token again and asks for the login screen a second time
        }
        return Robolectric.buildActivity(SignUpLoginActivity.class, login).setup().get();
    }

    /**
     * Idles the main looper so pending fragment transactions commit before fragment_container is
     * read.
     */
    private static Fragment shown(SignUpLoginActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void type(SignUpLoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The stored session token, which the tests expect to be null after a failed login or a
     * rejected session.
     */
    private static String token() {
        return PreferenceUtils.getToken(RuntimeEnvironment.getApplication());
    }

    /**
     * The failure dialog is looked up by its class's simple name as tag, and its title comes from
     * its TITLE argument.
     */
    private static String failureTitle(SignUpLoginActivity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        LoginFailureDialogFragment f = (LoginFailureDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(LoginFailureDialogFragment.class.getSimpleName());
        return f.getArguments().getString("TITLE");
    }

    /**
     * A one-element array lets the lambda keep the intent it polled, since each
     * getNextStartedActivity call takes the intent off the queue.
     */
    private static Intent waitForNext(SignUpLoginActivity a) {
        Intent[] next = new Intent[1];
        StubServerRule.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void theIntroOpensLogInAndSignUp() {
        SignUpLoginActivity a = loginScreen();
        assertTrue(shown(a) instanceof IntroFragment);
        // log_in shows the login form, back returns to the intro, and more_options shows the
        // sign-up form.
        a.findViewById(R.id.log_in).performClick();
        assertTrue(shown(a) instanceof LoginFragment);
        a.onBackPressed();
        assertTrue(shown(a) instanceof IntroFragment);
        a.findViewById(R.id.more_options).performClick();
        assertTrue(shown(a) instanceof SignUpFragment);
    }

    @Test
    public void theLogInFormStaysShownAfterARotation() {
        // The launcher's login screen once more, under a controller that can rotate it.
        ActivityController<SignUpLoginActivity> c = Robolectric.buildActivity(SignUpLoginActivity.class, loginScreen().getIntent()).setup();
        c.get().findViewById(R.id.log_in).performClick();
        assertTrue(shown(c.get()) instanceof LoginFragment);
        // recreate runs the full destroy-and-create cycle, so the login form must come back from
        // saved state, not from a new intro.
        c.recreate();
        assertTrue(shown(c.get()) instanceof LoginFragment);
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheMainScreen() {
        String token = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        SignUpLoginActivity a = loginScreen();
        a.findViewById(R.id.log_in).performClick();
        // Called only for its looper idle, so the form's fields exist before they are typed into.
        shown(a);
        type(a, R.id.login_email, "ann@example.com");
        type(a, R.id.login_password, "secret1");
        a.findViewById(R.id.login_button).performClick();
        Intent next = waitForNext(a);
        assertEquals(SbMainActivity.class.getName(), next.getComponent().getClassName());
        // Login stores the server's token and the matching user id locally before opening the main
        // screen.
        assertEquals(token, token());
        assertEquals(rule.server.userId(token), PreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, next).setup().get();
        // Started with the login's intent and a stored token, the main screen asks for no further
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theFacebookButtonStartsTheSdksSignInScreen() {
        SignUpLoginActivity a = loginScreen();
        a.findViewById(R.id.log_in).performClick();
        shown(a);
        a.findViewById(R.id.facebook_login_button).performClick();
        // The button starts the SDK's activity for a result; building it from the recorded intent
        // checks that it can be created.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", next.getComponent().getClassName());
        Robolectric.buildActivity(com.facebook.FacebookActivity.class, next).setup();
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() {
        rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        SignUpLoginActivity a = loginScreen();
        a.findViewById(R.id.log_in).performClick();
        shown(a);
        // With the password left empty, the click shows the failure dialog with the empty-password
        // title.
        type(a, R.id.login_email, "ann@example.com");
        a.findViewById(R.id.login_button).performClick();
        assertEquals(a.getString(R.string.error_empty_pass), failureTitle(a));

        type(a, R.id.login_password, "wrong-one");
        // A wrong password instead gets a toast with the password error, and no token is stored.
        a.findViewById(R.id.login_button).performClick();
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.error_password), ShadowToast.getTextOfLatestToast());
        assertNull(token());
    }

    /**
     * Sends an ACTION_UP to the birthday field, which opens a DatePickerDialog, sets the date
     * yearsAgo years back from today and confirms; for 13 the date keeps today's month and day.
     */
    private static void pickBirthday(SignUpLoginActivity a, int yearsAgo) {
        // MotionEvent.obtain takes a down time and an event time; the same uptime is used for
        // both.
        long now = SystemClock.uptimeMillis();
        a.findViewById(R.id.sign_up_birthday).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Fills every sign-up field but the birthday, so each test picks one or leaves it out.
     */
    private static SignUpLoginActivity signUpScreen(String email) {
        SignUpLoginActivity a = loginScreen();
        a.findViewById(R.id.more_options).performClick();
        shown(a);
        type(a, R.id.sign_up_first_name, "Bob");
        type(a, R.id.sign_up_last_name, "Ray");
        type(a, R.id.sign_up_email, email);
        type(a, R.id.sign_up_password, "secret2");
        return a;
    }

    @Test
    public void signUpChecksTheAgeThenOpensOnboarding() {
        SignUpLoginActivity a = signUpScreen("bob@example.com");
        // Twelve years back is refused with an alert and the invalid-birthday label; thirteen
        // years back hides the label, so the limit falls between these two dates.
        pickBirthday(a, 12);
        assertEquals(a.getString(R.string.sign_up_invalid_birthday_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.invalid_birthday_label).getVisibility());
        pickBirthday(a, 13);
        assertEquals(View.GONE, a.findViewById(R.id.invalid_birthday_label).getVisibility());
        a.findViewById(R.id.sign_up_button).performClick();
        Intent next = waitForNext(a);
        assertEquals(LoginOnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The onboarding intent carries SIGN_UP as LOGIN_TYPE, and the new account's id is stored
        // locally.
        assertEquals("SIGN_UP", next.getStringExtra("LOGIN_TYPE"));
        assertEquals(rule.server.userId(token()), PreferenceUtils.getUserId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPickedBirthdayCanStillBeMovedLater() {
        SignUpLoginActivity a = signUpScreen("bob@example.com");
        pickBirthday(a, 30);
        // The bound is 13 years and one day back, so a max date at the 13-year line or later
        // passes, while one held at the date picked 30 years back fails.
        Calendar thirteenYearsAgo = Calendar.getInstance();
        thirteenYearsAgo.add(Calendar.YEAR, -13);
        thirteenYearsAgo.add(Calendar.DAY_OF_YEAR, -1);
        // Reopened, the picker still reaches up to 13 years ago, not just the date picked.
        long now = SystemClock.uptimeMillis();
        a.findViewById(R.id.sign_up_birthday).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.getDatePicker().getMaxDate() >= thirteenYearsAgo.getTimeInMillis());
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenEmail() {
        rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        SignUpLoginActivity a = signUpScreen("ann@example.com");
        // The first click, with no birthday, gets the birthday error title in the failure dialog.
        a.findViewById(R.id.sign_up_button).performClick();
        assertEquals(a.getString(R.string.error_bday), failureTitle(a));

        pickBirthday(a, 20);
        // With a birthday 20 years back the taken email reaches the server and gets the sign-up
        // error toast, and no token is stored.
        a.findViewById(R.id.sign_up_button).performClick();
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.sign_up_error), ShadowToast.getTextOfLatestToast());
        assertNull(token());
    }

    @Test
    public void resetPasswordForAStoredAndAnUnknownEmail() {
        rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        SignUpLoginActivity a = loginScreen();
        a.findViewById(R.id.log_in).performClick();
        shown(a);
        a.findViewById(R.id.forgot_password).performClick();
        shown(a);
        // An email with no account gets the reset-error toast.
        type(a, R.id.password_reset_email, "nobody@example.com");
        a.findViewById(R.id.password_reset_button).performClick();
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.error_pass_reset), ShadowToast.getTextOfLatestToast());

        // A stored email gets an alert whose title must match the reset string; the wait checks
        // both the dialog and its title, since the latest alert could be a different one.
        type(a, R.id.password_reset_email, "ann@example.com");
        a.findViewById(R.id.password_reset_button).performClick();
        StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && a.getString(R.string.pass_reset).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    @Test
    public void anExpiredSessionOpensTheSignInForm() {
        // A token the stub server will not accept, stored as if left by an earlier session.
        PreferenceUtils.saveToken("expired");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent[] restart = new Intent[1];
        // The main screen restarts itself once the token is rejected, and the stored token is
        // cleared.
        StubServerRule.waitFor(() -> (restart[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertNull(token());
        // The restarted main screen, now with no token, starts the sign-in screen, which must open
        // on the login form rather than the intro.
        SbMainActivity again = Robolectric.buildActivity(SbMainActivity.class, restart[0]).setup().get();
        SignUpLoginActivity a = Robolectric.buildActivity(SignUpLoginActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(shown(a) instanceof LoginFragment);
    }
}
