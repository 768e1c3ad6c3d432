/*
 * Drives the profile screen of SbMainActivity end to end against the stub server from
 * StubServerRule: signing in, opening the profile from the drawer header, tapping preference rows
 * and answering their dialogs. Each test then checks the result both where the user sees it
 * (drawer header, preference values, toasts) and where the server keeps it (user record, login,
 * push settings). openProfile fills the two shared fields, so it must run before tap, pref or
 * passwordPreference, and running it again builds a fresh activity whose screen must reload what
 * was saved. Waits guard every step whose effect arrives asynchronously.
 */
package com.calnorel.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.Login;
import com.calnorel.openapi.Users;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.profile.PasswordPreference;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialPricingFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Both fields are replaced on every openProfile call, so helpers always act on the most
     * recently opened screen.
     */
    private SbMainActivity main;
    private ProfileFragment profile;

    /** Starts the main screen and opens the profile from the drawer's profile header. */
    private void openProfile() {
        StubServerRule.bindSyncService();
        main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Any content fragment being present means the main screen has finished its start-up, so
        // the header click is handled.
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        main.findViewById(R.id.profile_text_btn_lay).performClick();
        // The profile counts as ready only once its progress container exists and is GONE, that
        // is, after its loading finished; tapping earlier could miss rows.
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof ProfileFragment
                && main.findViewById(R.id.progressContainer) != null
                && main.findViewById(R.id.progressContainer).getVisibility() == View.GONE);
        profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Taps the preference's row in the profile list, as the user does. */
    private void tap(Preference preference) {
        // The profile is a list of preferences; android.R.id.list is the ListView that shows them.
        ListView list = (ListView) profile.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by identity, so only the very Preference object held by the fragment counts.
            if (list.getAdapter().getItem(i) == preference) {
                // Clicks the row with a view built by the adapter for that position, so the
                // preference's own click handling runs as for a user.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                // A wait on a condition that holds at once, run after the click and before
                // returning.
                StubServerRule.waitFor(() -> true);
                return;
            }
        }
        // Reached when the preference has no row in the current list, for example one that only
        // appears inside a nested screen not yet opened.
        fail("no row for " + preference);
    }

    /**
     * Preference keys are string resources, resolved through the activity.
     */
    private Preference pref(int key) {
        return profile.findPreference(main.getString(key));
    }

    /**
     * Found by type rather than key, scanning the current rows; throws an AssertionError when no
     * row is a PasswordPreference.
     */
    private PasswordPreference passwordPreference() {
        ListView list = (ListView) profile.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PasswordPreference) {
                return (PasswordPreference) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no password row");
    }

    /** Fills the open dialog's fields and presses OK. */
    private static void answerDialog(int[] ids, String... values) {
        // Takes the most recently shown dialog, which must be an AlertDialog for the cast and the
        // button lookup to work.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // ids and values are paired by index, so values needs at least as many entries as ids.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(values[i]);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Returning only once the dialog has closed keeps the next tap from finding this dialog as
        // the latest one.
        StubServerRule.waitFor(() -> !dialog.isShowing());
    }

    /**
     * Any SbException is read as a failed login, so both a null result and an error give false.
     */
    private static boolean logsIn(String email, String password) {
        try {
            return Login.findLogin(email, password) != null;
        } catch (SbException e) {
            return false;
        }
    }

    /**
     * Fetches the user record afresh from the server with the token; a failing lookup is rethrown
     * unchecked and fails the test.
     */
    private static String firstName(String token) {
        try {
            return Users.getUser(token).getUser().getUser().getFirstName();
        } catch (SbException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theNameChangesOnTheServerAndInTheDrawerHeader() {
        // The token is kept so the server-side first name can be read back below.
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        openProfile();
        TextView header = (TextView) main.findViewById(R.id.sb_text_name);
        assertEquals("Ann Lee", header.getText().toString());

        tap(pref(R.string.key_profile_user_info));
        // Only the first-name field is filled; the last name left as it was must still read "Lee"
        // in the header afterwards.
        answerDialog(new int[] {R.id.dialogProfileUserInfoFirstNameText}, "Anna");
        StubServerRule.waitFor(() -> "Anna".equals(firstName(token)));
        StubServerRule.waitFor(() -> "Anna Lee".equals(header.getText().toString()));
    }

    @Test
    public void theEmailsAreStoredAndShownOnReopening() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        openProfile();
        tap(pref(R.string.key_profile_contact_email));
        answerDialog(new int[] {android.R.id.edit}, "ann@work.example.com");
        tap(pref(R.string.key_profile_signup_email));
        answerDialog(new int[] {android.R.id.edit}, "ann@new.example.com");
        // The test waits for the second save to show before reopening, so the reopened screen
        // reads both stored emails.
        StubServerRule.waitFor(() -> "ann@new.example.com".equals(((EditTextPreference) pref(R.string.key_profile_signup_email)).getText()));

        // A new activity and fragment, so the values asserted next come from storage, not from the
        // preference objects just edited.
        openProfile();
        assertEquals("ann@work.example.com", ((EditTextPreference) pref(R.string.key_profile_contact_email)).getText());
        assertEquals("ann@new.example.com", ((EditTextPreference) pref(R.string.key_profile_signup_email)).getText());
        // The signup email is also the login, so signing in with the new address and the old
        // password must now succeed.
        assertTrue(logsIn("ann@new.example.com", "secret1"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldPassword() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        openProfile();
        // Order matters: answerDialog fills old, new and repeated new password in this order.
        int[] fields = {R.id.passwordOld, R.id.passwordNew, R.id.passwordNewRepeated};

        tap(passwordPreference());
        answerDialog(fields, "wrong", "secret2", "secret2");
        StubServerRule.waitFor(() -> main.getString(R.string.error_change_pass).equals(ShadowToast.getTextOfLatestToast()));
        // The failed change leaves the original password working.
        assertTrue(logsIn("ann@example.com", "secret1"));

        tap(passwordPreference());
        answerDialog(fields, "secret1", "secret2", "secret3");
        // Asserted right after the dialog closes, without a wait, when the two new passwords
        // differ.
        assertEquals(main.getString(R.string.make_sure_passwords), ShadowToast.getTextOfLatestToast());

        tap(passwordPreference());
        answerDialog(fields, "secret1", "secret2", "secret2");
        StubServerRule.waitFor(() -> main.getString(R.string.password_change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logsIn("ann@example.com", "secret2"));
        // The old password stops working once the change has succeeded.
        assertFalse(logsIn("ann@example.com", "secret1"));
    }

    @Test
    public void upgradeFromTheProfileTellsThePricingPageItsSource() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        openProfile();
        shadowOf(main).clickMenuItem(R.id.upgrade_account);
        // Builds the upgrade screen from the very intent the menu started for a result, so it gets
        // the same extras the app sent.
        UpgradeInterstitialActivity upgrade = Robolectric.buildActivity(UpgradeInterstitialActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // get() throws when no pricing fragment is attached, failing the test.
        Fragment pricing = upgrade.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpgradeInterstitialPricingFragment).findFirst().get();
        // The source travels as the enum constant's name under the "SOURCE_TYPE" argument.
        assertEquals(SourceType.account_page.name(), pricing.getArguments().getString("SOURCE_TYPE"));
    }

    @Test
    public void aPushSwitchIsSavedAndReadBack() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        openProfile();
        // The push row opens a nested screen, whose switches then become rows that tap and pref
        // can reach.
        tap(pref(R.string.key_notifications_push));
        SwitchPreference messages = (SwitchPreference) pref(R.string.key_notifications_push_messages);
        // The starting state is read first, so the test holds whatever the default is.
        boolean before = messages.isChecked();
        tap(messages);
        StubServerRule.waitFor(() -> messages.isChecked() != before);
        // Reads the server's push settings with a blocking call; the "MESSAGE" entry must hold the
        // flipped value.
        Map<?, ?> stored = (Map<?, ?>) ApiV2RestClient.getApiV2Client().getPushNotificationsSettingsV2Rx().toBlocking().first();
        assertEquals(!before, stored.get("MESSAGE"));

        // Read back: with the local value reset, a fresh profile screen shows what the server keeps.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.key_notifications_push_messages), before).commit();
        openProfile();
        tap(pref(R.string.key_notifications_push));
        // The reopened screen shows the server's value even though the local one was set back to
        // the original.
        assertEquals(!before, ((SwitchPreference) pref(R.string.key_notifications_push_messages)).isChecked());
    }
}
