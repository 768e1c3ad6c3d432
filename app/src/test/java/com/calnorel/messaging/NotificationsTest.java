/*
 * Checks the notifications screen against the stub server: sending, reading, archiving and
 * deleting messages, a failed reload, and the reminders list. openNotifications stores a user's
 * session in preferences, starts a fresh main activity, runs the badge service the app asked for
 * and opens the notifications fragment, replacing the main field on each call. section switches
 * the fragment through the action bar's navigation index; the tests use 0 for the feed, 1 for the
 * inbox, 3 for the archive and 4 for reminders. The static helpers read server state through the
 * app's own v1 calls, so the waits can compare what the screen shows with what the server holds.
 */
package com.calnorel.messaging;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.badge.BadgesService;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Badge;
import com.calnorel.openapi.Messages;
import com.calnorel.openapi.Reminders;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.notifications.ViewMessageFragment;
import com.calnorel.ui.notifications.ViewMessageV2Fragment;
import com.calnorel.util.PreferenceUtils;

import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.notifications.NotificationsV2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * This is the activity of the latest openNotifications call; content, badge and the menu
     * clicks all act on it.
     */
    private SbMainActivity main;

    /** Starts the main screen for the user and opens the notifications button in the drawer header. */
    private NotificationsFragment openNotifications(String token) throws Exception {
        // The session is saved before the activity is built, so the activity starts already signed
        // in as this user.
        PreferenceUtils.saveToken(token);
        PreferenceUtils.saveUserId(rule.server.userId(token));
        // The sync service is made bindable before setup, because the main activity binds it while
        // it starts.
        StubServerRule.bindSyncService();
        main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> content() != null);
        // The badge service that the start asked for runs here, before the notifications button is
        // used.
        runBadgesService(token);
        main.findViewById(R.id.notifications_button).performClick();
        StubServerRule.waitFor(() -> content() instanceof NotificationsFragment
                && ((NotificationsFragment) content()).getListAdapter() != null);
        return (NotificationsFragment) content();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Android runs the services the app starts; here the badge service runs once for each start. */
    private void runBadgesService(String token) {
        Intent i;
        // This drains every started-service intent but runs only BadgesService starts that carry
        // this token, so starts with another user's token are dropped.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(BadgesService.class.getName())
                    && token.equals(i.getStringExtra("TOKEN"))) {
                Robolectric.buildIntentService(BadgesService.class, i).create().handleIntent();
            }
        }
        StubServerRule.waitFor(() -> true);
    }

    private String badge() {
        return ((Button) main.findViewById(R.id.notifications_button)).getText().toString();
    }

    /** Picks a section in the action bar's spinner and waits for its rows. */
    private ListView section(NotificationsFragment f, int index, int rows) {
        // The wait needs the adapter count to match rows exactly, so callers must pass the precise
        // number they expect.
        main.getSupportActionBar().setSelectedNavigationItem(index);
        StubServerRule.waitFor(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == rows);
        return f.getListView();
    }

    private static void click(ListView list, int position) {
        // The row view is built from the adapter, so the click listener receives a real view, as
        // it would from a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static int unread(String token) {
        try {
            return Badge.getBadges(token).getUnreadMessages();
        } catch (SbException e) {
            // The checked SbException is rethrown unchecked so these helpers can be called inside
            // the waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private static List<MessageThreadContainer> threads(String token, boolean sent) {
        try {
            // The sent flag chooses the sender's sent threads instead of the inbox threads.
            return sent ? Messages.findSentThreads(token) : Messages.findThreads(token);
        } catch (SbException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aMessageIsSentReadAndArchived() throws Exception {
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        String bob = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        // Both users join the same class, with the same school, course and teacher, so they are
        // classmates when the message is written.
        rule.server.addClass(ann, "State U", "Biology 101", "Smith");
        rule.server.addClass(bob, "State U", "Biology 101", "Smith");

        // Bob writes to his classmate Ann from the notifications menu.
        openNotifications(bob);
        shadowOf(main).clickMenuItem(R.id.add_message);
        StubServerRule.waitFor(() -> content() instanceof NewMessageFragment
                && main.findViewById(R.id.main).getVisibility() == android.view.View.VISIBLE);
        ((EditText) main.findViewById(R.id.newMessageRecipient)).setText("Ann Lee");
        // The typed name becomes a recipient only when the add button is pressed.
        main.findViewById(R.id.newMessageAddButton).performClick();
        ((EditText) main.findViewById(R.id.newMessageSubject)).setText("Lab notes");
        ((EditText) main.findViewById(R.id.newMessageContent)).setText("See you at the lab");
        main.findViewById(R.id.sendButton).performClick();
        // The sender's sent threads are polled until the send has gone through, and the
        // recipient's inbox then lists the message first.
        StubServerRule.waitFor(() -> !threads(bob, true).isEmpty());
        assertEquals("Lab notes", threads(ann, false).get(0).getSubject());

        // Ann sees it unread in her inbox; reading it lowers the badge count.
        NotificationsFragment f = openNotifications(ann);
        // The badge text is the unread count, which the badge service run in openNotifications
        // provides.
        StubServerRule.waitFor(() -> "1".equals(badge()));
        // Section 1 is the inbox, and it is expected to hold one row.
        ListView inbox = section(f, 1, 1);
        assertEquals("Bob Ray", ((TextView) inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.sender)).getText().toString());
        click(inbox, 0);
        // Opening the thread marks it read on the server, and the badge then drops to zero.
        StubServerRule.waitFor(() -> content() instanceof ViewMessageFragment
                && unread(ann) == 0);
        assertEquals("0", badge());

        // Archived, it leaves the inbox for the archive.
        shadowOf(main).clickMenuItem(R.id.archive);
        // Archiving returns to the list and removes the thread from the inbox threads the server
        // reports.
        StubServerRule.waitFor(() -> content() instanceof NotificationsFragment && threads(ann, false).isEmpty());
        ListView archive = section((NotificationsFragment) content(), 3, 1);
        assertEquals("Lab notes", ((MessageThreadContainer) archive.getAdapter().getItem(0)).getSubject());
        // The inbox section must now show no rows at all.
        assertEquals(0, section((NotificationsFragment) content(), 1, 0).getCount());
    }

    @Test
    public void theFeedListsItsItemsAndAnItemCanBeDeleted() throws Exception {
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        String bob = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        // Both messages are added directly on the server, so the badge starts at two unread.
        rule.server.addMessage(bob, ann, "First", "one");
        rule.server.addMessage(bob, ann, "Second", "two");

        NotificationsFragment f = openNotifications(ann);
        StubServerRule.waitFor(() -> "2".equals(badge()));
        ListView feed = section(f, 0, 2);
        // The subject of the row that is not opened is kept, so the test can later check which
        // message survived the delete.
        String kept = ((NotificationsV2) feed.getAdapter().getItem(1)).getSubject();
        click(feed, 0);
        // Opening the first feed item marks only that item read, which leaves one message unread.
        StubServerRule.waitFor(() -> content() instanceof ViewMessageV2Fragment && unread(ann) == 1);
        shadowOf(main).clickMenuItem(R.id.delete);
        StubServerRule.waitFor(() -> content() instanceof NotificationsFragment && threads(ann, false).size() == 1);
        assertEquals(kept, threads(ann, false).get(0).getSubject());
        // After the delete, the feed must reload to a single row.
        section((NotificationsFragment) content(), 0, 1);
    }

    @Test
    public void aFeedThatFailsToReloadStopsTheRefreshAndSaysSo() throws Exception {
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        String bob = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        rule.server.addMessage(bob, ann, "First", "one");

        // Ann opens an item of her feed; the network goes away before she goes Up to the reloading feed.
        NotificationsFragment f = openNotifications(ann);
        click(section(f, 0, 1), 0);
        StubServerRule.waitFor(() -> content() instanceof ViewMessageV2Fragment);
        // The server is stopped only after the item is shown, so the failure falls on the reload
        // that happens when going Up.
        rule.server.stop();
        shadowOf(main).clickMenuItem(android.R.id.home);
        // Up returns to the same fragment instance, which then tries to reload.
        StubServerRule.waitFor(() -> content() == f && f.getView() != null);
        SwipeRefreshLayout refresh = f.getView().findViewById(R.id.swipeRefreshLayout);
        // The refresh indicator must stop even though the reload failed, and the server error
        // toast must be shown.
        StubServerRule.waitFor(() -> !refresh.isRefreshing());
        assertEquals(main.getString(R.string.error_server_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRemindersListShowsAReminderSetOnADeck() throws Exception {
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        int deck = rule.server.addDeck(ann, "Cell parts", null, "nucleus", "core");
        // The reminder is set through the v1 call before the screen opens, so the reminders list
        // includes it when it first loads.
        Reminders.setReminder(ann, deck, 60, false);

        NotificationsFragment f = openNotifications(ann);
        // Section 4 is the reminders list.
        ListView reminders = section(f, 4, 1);
        TextView row = reminders.getAdapter().getView(0, null, reminders).findViewById(R.id.text);
        assertEquals("Cell parts", row.getText().toString());
    }

    @Test
    public void aReminderCancelledFromItsDeckLeavesTheRemindersListItWasShownIn() throws Exception {
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        int deck = rule.server.addDeck(ann, "Cell parts", null, "nucleus", "core");
        Reminders.setReminder(ann, deck, 60, false);

        // Ann opens the deck from her reminders and views its reminder in the deck's overflow header.
        NotificationsFragment f = openNotifications(ann);
        // Clicking the reminder row opens the page of its deck.
        click(section(f, 4, 1), 0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        StubServerRule.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the toolbar builds its menu on the next frame
            MenuItem overflow = toolbar.getMenu().findItem(R.id.action_overflow);
            // The wait holds until the deck page is shown, its overflow item is visible and its
            // list has more than one header view, meaning the details are in.
            return content() instanceof DeckPageFragment && overflow != null && overflow.isVisible()
                    && ((DeckPageFragment) content()).getListView().getHeaderViewsCount() > 1;
        });
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        StubServerRule.waitFor(() -> main.findViewById(R.id.btn_view_reminder) != null
                && main.findViewById(R.id.btn_view_reminder).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_view_reminder).performClick();
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ViewReminderDialogFragment.TAG) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ViewReminderDialogFragment.TAG)).getDialog() != null);
        Dialog reminder = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ViewReminderDialogFragment.TAG)).getDialog();

        // She cancels it and goes Up to her reminders. The app's background tasks are still busy, so
        // the cancel is sent only once the list is back and has finished reloading.
        CountDownLatch busy = new CountDownLatch(1);
        // This task occupies the serial executor until the latch opens, so any AsyncTask started
        // in the meantime queues behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            reminder.findViewById(android.R.id.button2).performClick();
            StubServerRule.waitFor(() -> !reminder.isShowing());
            shadowOf(main).clickMenuItem(android.R.id.home);
            SwipeRefreshLayout refresh = f.getView().findViewById(R.id.swipeRefreshLayout);
            // One drawn row shows that the reloaded list still displays the reminder before the
            // cancel reaches the server.
            StubServerRule.waitFor(() -> content() == f && !refresh.isRefreshing() && f.getListView().getChildCount() == 1);
        } finally {
            // The latch is released in finally so the executor is freed even if a wait above
            // fails; otherwise the tasks queued behind it would stay blocked.
            busy.countDown();
        }

        // Once the server has cancelled it, the list on screen no longer shows its row.
        ListView reminders = f.getListView();
        // Once the latch opens, the queued cancel runs; the server then holds no reminders for
        // this user and the adapter reports no rows.
        StubServerRule.waitFor(() -> rule.server.reminders(ann).isEmpty() && reminders.getAdapter().getCount() == 0);
        // The number of drawn rows must drop to zero as well, not only the adapter's count.
        assertEquals("rows still drawn", 0, reminders.getChildCount());
    }
}
