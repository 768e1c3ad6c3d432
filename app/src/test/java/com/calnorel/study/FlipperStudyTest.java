/*
 * Tests the deck page and the flip-card study flow end to end. openDeckOf seeds a deck on the stub
 * server, starts SbMainActivity and opens the deck through SbActivityHelper. The tests then tap
 * mode buttons, build the FlipperActivity the deck page starts for a result, mark cards and pass
 * the result back with receiveResult so the main screen shows its stats dialog. The static helpers
 * openDeck, openDeckOf, startMain and dialog are shared with QuizReviewTest, and deckId is static
 * state that the last opened deck leaves behind. A local HTTP relay records which requests the app
 * sends when a resume prompt is dismissed.
 */
package com.calnorel.study;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.deckpage.StudyOptionsDialogFragment;
import com.calnorel.ui.deckpage.StudyStatsDialogFragment;
import com.calnorel.ui.dialog.ErrorDialogFragment;
import com.calnorel.ui.dialog.ResumeStudySessionDialogFragment;
import com.calnorel.ui.flipper.FlipperActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.util.ScorePieChart;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.user.UserKey;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deck page, flip-card study with right/wrong scores, the session result, and resuming a session. */
@RunWith(RobolectricTestRunner.class)
public class FlipperStudyTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by each test from the out array and replaced when a test starts the app again, so
     * helpers such as nextFlipper act on the current main screen.
     */
    private SbMainActivity main;
    /**
     * Server id of the deck most recently added by openDeckOf; QuizReviewTest reads it to match
     * the deck in the server's activity log.
     */
    static int deckId;

    /** Signs in, adds a deck of three cards, starts the app and opens the deck as the app does. */
    static DeckPageFragment openDeck(StubServerRule rule, SbMainActivity[] out, String... cards) {
        // Cards are given as alternating front and back strings, so six strings make three cards;
        // the deck belongs to the user signed in here.
        return openDeckOf(rule, out, rule.signIn("ann@example.com", "secret1", "Ann", "Lee"), cards);
    }

    /** As above, with a deck of the given owner's, for the user signed in. */
    static DeckPageFragment openDeckOf(StubServerRule rule, SbMainActivity[] out, String token, String... cards) {
        // The id goes into both the local and the static field, so code run after this call can
        // still name the deck.
        int deck = deckId = rule.server.addDeck(token, "Biology", null, cards);
        SbMainActivity main = startMain();
        out[0] = main;
        // The deck is opened only once the main screen has put a fragment in its content area.
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) != null);
        // The DocumentDisplay is built by hand with the deck's id, name, deck type and creator
        // before it is handed to openDocument.
        DocumentDisplay doc = new DocumentDisplay(deck);
        doc.setName("Biology");
        doc.setType(DocumentBase.DOC_TYPE.DECK);
        doc.setCreatorKey(new UserKey(rule.server.userId(token)));
        SbActivityHelper.getInstance().openDocument(main, doc);
        StubServerRule.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            // The page counts as ready once its view and adapter exist, the adapter holds at least
            // one row per card (six strings need three), and both list headers are attached.
            return f instanceof DeckPageFragment && f.getView() != null
                    && ((DeckPageFragment) f).getListAdapter() != null
                    && ((DeckPageFragment) f).getListAdapter().getCount() >= cards.length / 2
                    && ((DeckPageFragment) f).getListView().getHeaderViewsCount() == 2; // the mode header is in
        });
        return (DeckPageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Starts the launcher; as Android would, binding the offline-sync service hands over the binder it returns. */
    static SbMainActivity startMain() {
        StubServerRule.bindSyncService();
        return Robolectric.buildActivity(SbMainActivity.class).setup().get();
    }

    static <T extends DialogFragment> T dialog(SbMainActivity main, Class<T> type) {
        // Dialogs are found by a tag that is their class's simple name; the wait ends once the
        // manager holds one, and the cast gives the caller the concrete type.
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** Waits for the deck page to start the next study activity, and builds it. */
    private ActivityController<FlipperActivity> nextFlipper() {
        ShadowActivity shadow = shadowOf(main);
        // peek leaves the intent queued while the wait polls; get then takes it off, so each call
        // consumes exactly one start.
        StubServerRule.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(FlipperActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the deck page's intent.
        return Robolectric.buildActivity(FlipperActivity.class, intent).setup();
    }

    /** Marks the cards in turn (true = right), then Done; hands the result back to the main screen. */
    private void study(ActivityController<FlipperActivity> controller, boolean... marks) {
        FlipperActivity flipper = controller.get();
        for (boolean right : marks) {
            // Each mark taps thumbs up or thumbs down on the current card, and a wait whose
            // condition is already met follows each tap before the next.
            flipper.findViewById(right ? R.id.thumbs_up_button : R.id.thumbs_down_button).performClick();
            StubServerRule.waitFor(() -> true);
        }
        flipper.findViewById(R.id.done_button).performClick();
        // Done must finish the activity; its result code and data are then delivered to the main
        // screen as the result for the intent the flipper was started with.
        assertTrue(flipper.isFinishing());
        ShadowActivity shadow = shadowOf(flipper);
        shadowOf(main).receiveResult(flipper.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private StudyStatsDialogFragment stats() {
        StudyStatsDialogFragment stats = dialog(main, StudyStatsDialogFragment.class);
        // The fragment can be found before its dialog exists, so a second wait holds until
        // getDialog returns one.
        StubServerRule.waitFor(() -> stats.getDialog() != null);
        return stats;
    }

    private static String text(DialogFragment d, int id) {
        return ((TextView) d.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void studyTwoRightOneWrongThenTheWrongOnly() {
        SbMainActivity[] out = new SbMainActivity[1];
        openDeck(rule, out, "cell", "unit of life", "atom", "unit of matter", "gene", "unit of heredity");
        main = out[0];
        main.findViewById(R.id.flipperButton).performClick();
        StudyOptionsDialogFragment options = dialog(main, StudyOptionsDialogFragment.class);
        options.getDialog().findViewById(R.id.studyButton).performClick();

        ActivityController<FlipperActivity> flipper = nextFlipper();
        // Six strings give three cards, and all three are in the session's card order.
        assertEquals(3, ScoringSession.getActiveSession().getCardOrder().size());
        // Marks right, right, wrong, so the stats show 2 right and 1 wrong, and the one wrong card
        // is the third, whose front is "gene".
        study(flipper, true, true, false);

        StudyStatsDialogFragment stats = stats();
        assertTrue(text(stats, R.id.score_right).startsWith("2"));
        assertTrue(text(stats, R.id.score_wrong).startsWith("1"));
        assertFalse(stats.getDialog().<ScorePieChart>findViewById(R.id.score_piechart).willNotDraw());   // the score pie is drawn

        // Studying the wrong ones starts a new flipper whose session holds only that card.
        stats.getDialog().findViewById(R.id.study_wrongs).performClick();
        nextFlipper();
        ScoringSession wrongs = ScoringSession.getActiveSession();
        assertEquals(1, wrongs.getCardOrder().size());
        assertEquals("gene", ((InputChunk) wrongs.getCardOrder().get(0).getChunks().get(0)).getText());
    }

    @Test
    public void studyingTheWrongOnesOfADeckWithNoneSaysSo() {
        SbMainActivity[] out = new SbMainActivity[1];
        openDeck(rule, out, "cell", "unit of life");
        main = out[0];
        main.findViewById(R.id.flipperButton).performClick();
        StudyOptionsDialogFragment options = dialog(main, StudyOptionsDialogFragment.class);
        // The two strings make one card with no wrong score, so choosing wrong ones only and then
        // studying shows the error dialog instead of a flipper.
        options.getDialog().findViewById(R.id.buttonStudyWrongs).performClick();
        options.getDialog().findViewById(R.id.studyButton).performClick();
        ErrorDialogFragment error = dialog(main, ErrorDialogFragment.class);
        StubServerRule.waitFor(() -> error.getDialog() != null);
        assertEquals(main.getString(R.string.error_sb_encountered), shadowOf((AlertDialog) error.getDialog()).getTitle().toString());
        assertEquals(main.getString(R.string.no_wrong_cards_found), shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
    }

    /** This is the edu build (com.calnorel.edu): the deck loader unlocks every deck but study guides, so the five-card preview does not apply. */
    @Test
    public void anotherUsersDeckOpensInFullForAnUnpaidUser() {
        // Bob owns the deck while Ann is signed in, so the deck that is opened is another user's.
        String bob = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        SbMainActivity[] out = new SbMainActivity[1];
        // Fourteen strings make seven cards.
        DeckPageFragment page = openDeckOf(rule, out, bob, "a", "1", "b", "2", "c", "3", "d", "4", "e", "5", "f", "6", "g", "7");
        main = out[0];
        page.getListView().performItemClick(null, 8, 0);   // the seventh card (after the two headers)
        StudyOptionsDialogFragment options = dialog(main, StudyOptionsDialogFragment.class);
        // getNextStartedActivity gives null when nothing was started, so the card tap led only to
        // the options dialog.
        assertNull(shadowOf(main).getNextStartedActivity());   // no upgrade screen
        options.getDialog().findViewById(R.id.studyButton).performClick();
        nextFlipper();
        // The session must hold all seven cards.
        assertEquals(7, ScoringSession.getActiveSession().getCardOrder().size());
    }

    /** Studies one card of a three-card deck wrong and leaves the app; the main screen, started again, offers to resume. */
    private ResumeStudySessionDialogFragment leaveMidSession() {
        SbMainActivity[] out = new SbMainActivity[1];
        openDeck(rule, out, "cell", "unit of life", "atom", "unit of matter", "gene", "unit of heredity");
        main = out[0];
        main.findViewById(R.id.flipperButton).performClick();
        dialog(main, StudyOptionsDialogFragment.class).getDialog().findViewById(R.id.studyButton).performClick();
        ActivityController<FlipperActivity> flipper = nextFlipper();
        // One card is marked wrong, then the flipper is destroyed without Done, so no result
        // reaches the main screen.
        flipper.get().findViewById(R.id.thumbs_down_button).performClick();
        StubServerRule.waitFor(() -> true);
        flipper.pause().stop().destroy();   // the app is left mid-session

        // A fresh main screen replaces the field, and it must show the resume prompt.
        main = startMain();
        return dialog(main, ResumeStudySessionDialogFragment.class);
    }

    @Test
    public void anInterruptedSessionIsResumedFromTheMainScreen() {
        ResumeStudySessionDialogFragment resume = leaveMidSession();
        AlertDialog alert = (AlertDialog) resume.getDialog();
        // Accepting resumes the session; the new flipper keeps the earlier wrong mark and shows
        // the deck's total of 3.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<FlipperActivity> resumed = nextFlipper();
        ScoringSession session = ScoringSession.getActiveSession();
        assertEquals(1, session.getIncorrectCards().size());
        assertEquals("3", resumed.get().<TextView>findViewById(R.id.card_total_label).getText().toString());
        // One more right mark makes the stats show 1 right together with the earlier 1 wrong.
        study(resumed, true);
        StudyStatsDialogFragment stats = stats();
        assertTrue(text(stats, R.id.score_right).startsWith("1"));
        assertTrue(text(stats, R.id.score_wrong).startsWith("1"));
    }

    @Test
    public void backOnTheResumePromptEndsTheSessionOnce() throws Exception {
        ResumeStudySessionDialogFragment resume = leaveMidSession();
        // The session id comes from the prompt's arguments and names the one request expected
        // below.
        String session = resume.getArguments().getString("SESSION_ID");
        List<String> sent = new CopyOnWriteArrayList<>();
        // Requests go through the relay so they can be recorded, and the API server setting points
        // at it only while Back is handled.
        HttpServer relay = relay(rule.server.baseUrl(), sent);
        try {
            PreferenceUtils.saveApiServer(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + relay.getAddress().getPort() + "/");
            // Back is sent as a down event then an up event, the pair a dialog needs before it
            // treats the key as Back.
            resume.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            resume.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // AsyncTask's serial executor runs its tasks one at a time in submission order, which
            // makes the marker below a barrier.
            AtomicBoolean ran = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));   // runs once the tasks Back started have run
            StubServerRule.waitFor(ran::get);
        } finally {
            // Restores the stub server's URL whatever happened, so the relay's port is not left in
            // preferences, then stops the relay without delay.
            PreferenceUtils.saveApiServer(RuntimeEnvironment.getApplication(), rule.server.baseUrl());
            relay.stop(0);
        }
        // Exactly one request must have been sent, the session's DELETE; ending the session twice
        // would add a second entry.
        assertEquals(Collections.singletonList("DELETE /session/" + session + ".json"), sent);
    }

    /** A loopback relay to the server for requests without a body; it notes each one the app sends through it as "METHOD path". */
    private static HttpServer relay(String server, List<String> sent) throws IOException {
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        relay.createContext("/", ex -> {
            // The raw path is recorded before forwarding, without any query string, for example
            // "DELETE /session/7.json".
            sent.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
            // Leading slashes are removed so the path joins the base URL, which ends in a slash,
            // without doubling it; only the method is copied, with no request headers or body.
            HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI().toString().replaceFirst("^/+", "")).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            byte[] body;
            try (InputStream in = c.getInputStream()) {
                body = in.readAllBytes();
            }
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked
            // body, so an empty upstream reply stays empty.
            ex.sendResponseHeaders(c.getResponseCode(), body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        relay.start();
        return relay;
    }
}
