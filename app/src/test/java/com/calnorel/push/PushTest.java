/*
 * Robolectric tests that drive push and background paths end to end against the stub server from
 * StubServerRule. The first two tests act through broadcasts to the app: a reminder push becomes a
 * notification whose tap intent opens the deck page and marks the reminder done, and an install
 * referrer is later reported as the user's activity. The third runs an offline sync, then cuts the
 * server and the network, and opens the deck anyway. The last logs in through the real form with
 * Play services reported present and checks that a device id reaches the server and local
 * preferences. Each test seeds server data first and then polls the UI or the server with waitFor.
 */
package com.calnorel.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.start.LoginTest;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.openapi.Reminders;
import com.calnorel.ui.activity.SbActivityHelper;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.util.PreferenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A new rule for each test; rule.server is the stub the tests seed and query, and the string
     * rule.signIn returns is passed back to that server's queries to name the user.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * The Robolectric application, so broadcasts sent to it reach the app's manifest receivers,
     * and its system services are the shadowed ones the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fragment in the main screen's content container, or null before one is attached; the
     * waits below poll it until the deck page appears.
     */
    private static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    @Test
    public void aReminderPushShowsANotificationWhoseTapOpensTheDeck() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The trailing strings pair up as front and back, so this deck has two cards, and the deck
        // page's adapter count of 2 below checks for both; null leaves the deck outside any
        // folder.
        int deck = rule.server.addDeck(token, "Cells", null, "nucleus", "the core", "ribosome", "makes proteins");
        // The reminder is made through the app's own API with this token, and its numeric id goes
        // into the push extras as a string, like the deck id.
        int reminder = Reminders.setReminder(token, deck, 0, false).getReminderKey().getId();
        // The push service hands the app's receiver a GCM receive intent.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", "REMINDER").putExtra("documentKey", Integer.toString(deck))
                .putExtra("reminderKey", Integer.toString(reminder))
                .putExtra("documentType", "DECK").putExtra("alertText", "StudyReminder: Cells"));
        // The condition is always true, so this call does only what waitFor does before its first
        // check.
        StubServerRule.waitFor(() -> true);
        // Reads every notification posted through the shadowed NotificationManager; a size of 1
        // means the push posted exactly one.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Reminder", shadowOf(n).getContentTitle().toString());
        assertEquals(2, n.actions.length); // View and Study

        // The intent saved inside the content PendingIntent is what a tap would fire, and
        // launching the main activity with it plays the tap.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, tap).setup().get();
        // The deck page counts as loaded once its view exists and its adapter holds both cards;
        // the null check on the adapter comes first so the count is read only once there is one.
        StubServerRule.waitFor(() -> content(main) instanceof DeckPageFragment && content(main).getView() != null
                && ((DeckPageFragment) content(main)).getListAdapter() != null
                && ((DeckPageFragment) content(main)).getListAdapter().getCount() == 2);
        // Opening the deck this way must also reach the server, whose reminder list for the user
        // then holds deck id and status joined by a colon, e.g. deck 7 gives 7:COMPLETED.
        StubServerRule.waitFor(() -> rule.server.reminders(token).equals(Collections.singletonList(deck + ":COMPLETED")));
    }

    @Test
    public void anInstallReferrerReachesTheServerAfterSignUp() throws Exception {
        // A fresh process: no attribution manager yet.
        Field instance = SbAttributionManager.class.getDeclaredField("sInstance");
        // The private static field sInstance holds the singleton; clearing it keeps a manager left
        // by an earlier test from meeting the checks below.
        instance.setAccessible(true);
        instance.set(null, null);
        // The referrer is two key=value pairs joined by an ampersand, and each pair must reach the
        // server as its own ATTRIBUTION entry.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=campus&utm_campaign=fall"));
        StubServerRule.waitFor(() -> true);

        // The sign-up screen reports a new user once the account exists.
        String token = rule.signIn("bob@example.com", "secret2", "Bob", "Ray");
        // True marks this login as a new sign-up, matching the comment above; the referrer
        // received before any account existed is expected on the server after this call.
        SbAttributionManager.getInstance().onLoginSuccess(true);
        // Waits on one pair and then asserts the other, so both pairs must be reported separately
        // under this user.
        StubServerRule.waitFor(() -> rule.server.userActivity(token).contains("ATTRIBUTION;utm_campaign=fall"));
        assertTrue(rule.server.userActivity(token).contains("ATTRIBUTION;utm_source=campus"));
    }

    @Test
    public void afterOfflineSyncADeckOpensWithTheNetworkOff() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int deck = rule.server.addDeck(token, "Cells", null, "nucleus", "the core", "ribosome", "makes proteins");
        // The deck is added to the user's recent list, which the offline sync is expected to
        // cover.
        rule.server.addRecent(token, deck);
        // Android creates the sync service for the signed-in user when the main screen binds it.
        StubServerRule.bindSyncService();
        // A one-element array, so the anonymous receiver can set a flag that the lambda below
        // reads, since neither may reassign a captured local.
        boolean[] done = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast whose startstop extra is false sets done, and the OR keeps it set
                // through later broadcasts; one without the extra defaults to true and leaves done
                // as it is.
                done[0] |= !intent.getBooleanExtra("startstop", true);
            }
        }, new IntentFilter("com.calnorel.SYNC_FOR_OFFLINE"));
        // Setting up the main screen starts the sync through the service bound above, and the wait
        // blocks until a broadcast reports it stopped.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> done[0]);

        // The network goes away: the server can't be reached and Android says so.
        rule.server.stop();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StubServerRule.waitFor(() -> true);

        // The document is built by hand with id, name, deck type and creator and opened directly,
        // since with the server down no list can be fetched to pick it from.
        DocumentDisplay doc = new DocumentDisplay(deck);
        doc.setName("Cells");
        doc.setType(DocumentBase.DOC_TYPE.DECK);
        doc.setCreatorKey(new UserKey(rule.server.userId(token)));
        SbActivityHelper.getInstance().openDocument(main, doc);
        // With the server stopped, two cards on the page can only come from what the sync stored.
        StubServerRule.waitFor(() -> content(main) instanceof DeckPageFragment && content(main).getView() != null
                && ((DeckPageFragment) content(main)).getListAdapter() != null
                && ((DeckPageFragment) content(main)).getListAdapter().getCount() == 2);
    }

    /** A device with Play services installed, which Robolectric's has not. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesInstalled {
        /**
         * Replaces the static check so any code asking whether Play services exist gets SUCCESS
         * for every context.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * instrumentedPackages lets Robolectric rewrite classes in the Play services common package;
     * without it, the shadow above would not apply to GooglePlayServicesUtil.
     */
    @Test
    @Config(shadows = PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
    public void logInWithPlayServicesRegistersTheDeviceForPush() {
        // addUser only seeds the account, so no token is stored and the main screen sends the app
        // to the login screen.
        String token = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        SignUpLoginActivity login = LoginTest.loginScreen();
        login.findViewById(R.id.log_in).performClick();
        // Idling the main looper commits the fragment change that shows the login form, so its
        // fields exist before they are filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // The server lists a device for the user once the app registers it after login; the first
        // one listed is kept.
        StubServerRule.waitFor(() -> !rule.server.devices(token).isEmpty());
        String regId = rule.server.devices(token).get(0);
        // Waits until the registration key stored in preferences equals the id the server
        // recorded.
        StubServerRule.waitFor(() -> regId.equals(PreferenceUtils.getGcmRegistrationKey(app)));
    }
}
