/*
 * Tests the quiz and the review sheet reached from the deck page's study options, reusing
 * FlipperStudyTest's helpers to seed a four-card deck and open it. startFromOptions taps a mode
 * button and returns the intent the deck page starts. The tests build QuizActivity or
 * ReviewSheetActivity from that intent, answer each pager page through answer, and pass results
 * back to the main screen to read its stats dialog. BACKS is built once from CARDS and lets answer
 * pick right or wrong replies by matching each page's question to its card's back. Leaving and
 * resuming a quiz go through leaveAQuizAfter and resumeFromMain, and the analytics check reaches
 * Amplitude's worker threads by reflection.
 */
package com.calnorel.study;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.deckpage.StudyOptionsDialogFragment;
import com.calnorel.ui.deckpage.StudyStatsDialogFragment;
import com.calnorel.ui.dialog.ResumeStudySessionDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.reviewsheet.ReviewSheetActivity;
import com.calnorel.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quiz built from the deck and scored, and the review sheet of the deck's cards. */
@RunWith(RobolectricTestRunner.class)
public class QuizReviewTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Fronts and backs alternate: feline/cat, canine/dog, star/sun, azure/sky. That makes four
     * cards, and every back is three letters long.
     */
    private static final String[] CARDS = {"feline", "cat", "canine", "dog", "star", "sun", "azure", "sky"};

    private static final Map<String, String> BACKS = new HashMap<>();
    static {
        // Steps two at a time, mapping each front to the string after it, for example "feline" to
        // "cat".
        for (int i = 0; i < CARDS.length; i += 2) {
            BACKS.put(CARDS[i], CARDS[i + 1]);
        }
    }

    /**
     * The main screen of the current step; resumeFromMain replaces it with the one it starts.
     */
    private SbMainActivity main;

    private Intent startFromOptions(int modeButton) {
        SbMainActivity[] out = new SbMainActivity[1];
        FlipperStudyTest.openDeck(rule, out, CARDS);
        main = out[0];
        main.findViewById(modeButton).performClick();
        StudyOptionsDialogFragment options = FlipperStudyTest.dialog(main, StudyOptionsDialogFragment.class);
        options.getDialog().findViewById(R.id.studyButton).performClick();
        ShadowActivity shadow = shadowOf(main);
        // Waits for the start that the study button causes, then takes that intent off the queue.
        StubServerRule.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    /** The page the quiz pager shows. */
    private static View currentPage(ViewPager pager) throws Exception {
        // ViewPager also keeps the pages beside the current one as children, so the page shown is
        // found by comparing the private position field of each child's layout params with
        // getCurrentItem.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (position.getInt(child.getLayoutParams()) == pager.getCurrentItem()) {
                return child;
            }
        }
        // If no child sits at the current position, the test fails.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Answers the question on the page, rightly or not, the way a user does. */
    private static void answer(View page, Map<String, String> backs, boolean right) {
        if (page.findViewById(R.id.true_false_question_text) != null) {
            // On a true/false page, pairs says whether the shown answer is the question's back;
            // the true button is tapped when that equals the wanted outcome, so "feline" shown
            // with "dog" and right set to true taps false.
            boolean pairs = backs.get(text(page, R.id.true_false_question_text)).equals(text(page, R.id.true_false_answer_text));
            page.findViewById(pairs == right ? R.id.true_button : R.id.false_button).performClick();
        } else if (page.findViewById(R.id.multiple_choice_question_text) != null) {
            String back = backs.get(text(page, R.id.multiple_choice_question_text));
            // The four options are checked in order, and the first one that is the back (for a
            // right reply) or is not the back (for a wrong one) is tapped.
            int[] ids = {R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_four};
            for (int id : ids) {
                if (text(page, id).equals(back) == right) {
                    page.findViewById(id).performClick();
                    return;
                }
            }
        } else {
            // Otherwise the page is fill-in: there is one box per letter of the back, with ids
            // counting up from 100, and each box is focused and given one character.
            String back = backs.get(text(page, R.id.question_text));
            // The wrong reply "xyz" has three letters, the length of every back in CARDS, so
            // charAt never runs past it.
            String typed = right ? back : "xyz";
            for (int i = 0; i < back.length(); i++) {
                EditText box = page.findViewById(100 + i);
                box.requestFocus();
                box.setText(String.valueOf(typed.charAt(i)));
            }
            page.findViewById(R.id.fill_in_blank_submit).performClick();
        }
    }

    @Test
    public void aQuizOfEachKindIsAnsweredWithOneMistakeAndScored() throws Exception {
        Intent intent = startFromOptions(R.id.quizButton);
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        QuizActivity quiz = controller.get();
        ViewPager pager = quiz.findViewById(R.id.quizPager);
        StubServerRule.waitFor(() -> pager.getAdapter() != null);
        // Counts of multiple-choice, true/false and fill-in pages; all three must end above zero,
        // so every kind has appeared.
        int mc = 0, tf = 0, sa = 0;
        for (int q = 0; q < 4; q++) {
            View page = currentPage(pager);
            mc += page.findViewById(R.id.multiple_choice_question_text) != null ? 1 : 0;
            tf += page.findViewById(R.id.true_false_question_text) != null ? 1 : 0;
            sa += page.findViewById(R.id.fill_in_blank_submit) != null ? 1 : 0;
            // q != 1 makes only the second of the four questions wrong.
            answer(page, BACKS, q != 1);
            // Five seconds of looper time let the page's delay pass before the next page is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertTrue(mc > 0 && tf > 0 && sa > 0);
        assertTrue(quiz.isFinishing());
        ShadowActivity shadow = shadowOf(quiz);
        // The quiz must finish with result code 3, which is then passed on to the main screen as
        // its activity result.
        assertEquals(3, shadow.getResultCode());
        shadowOf(main).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());

        StudyStatsDialogFragment stats = FlipperStudyTest.dialog(main, StudyStatsDialogFragment.class);
        StubServerRule.waitFor(() -> stats.getDialog() != null);
        // Three right and one wrong, matching the single mistake made above.
        assertTrue(((TextView) stats.getDialog().findViewById(R.id.score_right)).getText().toString().startsWith("3"));
        assertTrue(((TextView) stats.getDialog().findViewById(R.id.score_wrong)).getText().toString().startsWith("1"));
        uploadsAnalytics();
    }

    /** Amplitude's upload of the quiz's event, sent to this machine, runs through on its upload thread. */
    private void uploadsAnalytics() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on Amplitude's own threads don't reach the test thread, so the default
        // handler collects them; the previous handler is kept so it can be restored.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Events go to the stub server's analytics path.
        AmplitudeClient amplitude = Amplitude.getInstance().setServerUrl(rule.server.baseUrl() + "analytics");
        amplitude.uploadEvents();
        // logThread and httpThread are private fields holding HandlerThreads, and reflection gives
        // access to their loopers.
        Field log = AmplitudeClient.class.getDeclaredField("logThread"), http = AmplitudeClient.class.getDeclaredField("httpThread");
        log.setAccessible(true);
        http.setAccessible(true);
        Looper uploads = ((HandlerThread) http.get(amplitude)).getLooper();
        AtomicBoolean done = new AtomicBoolean();
        // the log thread hands the upload to the upload thread; this marker follows it there
        new Handler(((HandlerThread) log.get(amplitude)).getLooper()).post(() -> new Handler(uploads).post(() -> done.set(true)));
        // Waits until the marker has run on the upload thread, or until some thread has thrown.
        StubServerRule.waitFor(() -> done.get() || !uncaught.isEmpty());
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(Collections.emptyList(), uncaught);
    }

    /** Answers the pages in turn (true = right), letting each page's delay run out. */
    private static void answerAll(ViewPager pager, boolean... rights) throws Exception {
        for (boolean right : rights) {
            // Each page is found again after the delay, since the pager has moved on.
            answer(currentPage(pager), BACKS, right);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void aQuizLeftHalfwayIsResumedWhereItStopped() throws Exception {
        // The first page is answered right and the second wrong before leaving.
        leaveAQuizAfter(true, false);

        Intent resumed = resumeFromMain();
        // Taken after resumeFromMain, so this shadow belongs to the new main screen that must
        // receive the result.
        ShadowActivity shadow = shadowOf(main);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, resumed).setup().get();
        ViewPager pager2 = quiz.findViewById(R.id.quizPager);
        // Two pages were answered, so the resumed pager opens at index 2, the third question.
        assertEquals(2, pager2.getCurrentItem());
        // Answering the last two right gives 3 right and 1 wrong over the whole quiz.
        answerAll(pager2, true, true);
        assertTrue(quiz.isFinishing());
        shadow.receiveResult(resumed, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        StudyStatsDialogFragment stats = FlipperStudyTest.dialog(main, StudyStatsDialogFragment.class);
        StubServerRule.waitFor(() -> stats.getDialog() != null);
        assertTrue(((TextView) stats.getDialog().findViewById(R.id.score_right)).getText().toString().startsWith("3"));
        assertTrue(((TextView) stats.getDialog().findViewById(R.id.score_wrong)).getText().toString().startsWith("1"));
    }

    /** Starts a quiz from the deck's options, answers the pages given, then leaves the app mid-quiz. */
    private void leaveAQuizAfter(boolean... rights) throws Exception {
        Intent intent = startFromOptions(R.id.quizButton);
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.quizPager);
        StubServerRule.waitFor(() -> pager.getAdapter() != null);
        answerAll(pager, rights);
        // A wait whose condition is already met comes before pause, stop and destroy, which stand
        // for the user leaving the app.
        StubServerRule.waitFor(() -> true);
        controller.pause().stop().destroy();
    }

    /** Starts the main screen again and takes its offer to resume the session; returns the study intent it starts. */
    private Intent resumeFromMain() {
        main = FlipperStudyTest.startMain();
        ResumeStudySessionDialogFragment resume = FlipperStudyTest.dialog(main, ResumeStudySessionDialogFragment.class);
        ((AlertDialog) resume.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity shadow = shadowOf(main);
        StubServerRule.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void aQuizResumedOnADeviceThatSavedNoneOfItIsLoadedAgain() throws Exception {
        leaveAQuizAfter(true);
        // the server keeps the session, but this device holds no saved quiz of it (as one the user never quizzed on)
        main.getSharedPreferences("sb_preferences", 0).edit().remove("QUIZ_CAROUSEL").remove("CURRENT_SESSION_INDEX").commit();

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, resumeFromMain()).setup().get();
        ViewPager pager2 = quiz.findViewById(R.id.quizPager);
        // Even so, the resumed quiz must still fill its pager with at least one page.
        StubServerRule.waitFor(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() > 0);
    }

    @Test
    public void theReviewSheetListsTheDecksCards() {
        Intent intent = startFromOptions(R.id.reviewsheetButton);
        assertEquals(ReviewSheetActivity.class.getName(), intent.getComponent().getClassName());
        ReviewSheetActivity review = Robolectric.buildActivity(ReviewSheetActivity.class, intent).setup().get();
        ViewGroup layout = review.findViewById(R.id.main_layout);
        // The sheet's WebView is the last child of the main layout, and its HTML is the data of
        // the last loadDataWithBaseURL call.
        WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        for (String side : CARDS) {
            // Every front and back string must appear in the HTML.
            assertTrue(side, html.contains(side));
        }
        String token = PreferenceUtils.getToken();
        // The entry the server's activity log holds while the sheet is open, for example
        // "REVIEW_SESSION;DOCUMENT;42" when deckId is 42.
        String opened = "REVIEW_SESSION;DOCUMENT;" + FlipperStudyTest.deckId;
        StubServerRule.waitFor(() -> rule.server.userActivity(token).contains(opened));
        review.finish();
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Finishing the sheet and returning RESULT_CANCELED must log the end entry
        // ("REVIEW_SESSION_END;DOCUMENT;42" in that example), after which the open entry must be
        // gone.
        StubServerRule.waitFor(() -> rule.server.userActivity(token).contains(opened.replace("SESSION;", "SESSION_END;")));
        assertFalse(rule.server.userActivity(token).contains(opened));
    }

    @Test
    public void audioTheReviewSheetCannotPlayIsReported() throws Exception {
        Intent intent = startFromOptions(R.id.reviewsheetButton);
        ReviewSheetActivity review = Robolectric.buildActivity(ReviewSheetActivity.class, intent).setup().get();
        ViewGroup layout = review.findViewById(R.id.main_layout);
        WebView web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        // The object the page registered under the name "AndroidFunction" is the one its script
        // calls.
        ReviewSheetActivity.JavaScriptInterface page = (ReviewSheetActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidFunction");
        // a play button's tap, which the WebView hands over on its own thread; Android can't play Flash audio
        Thread bridge = new Thread(() -> page.playAudio(rule.server.baseUrl() + "media/1.flv"));
        bridge.start();
        // join makes the call finish before the main looper runs, so any dialog it posted is there
        // to be shown.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shown must carry the audio-problem title.
        assertEquals(review.getString(R.string.audio_file_problem), shadowOf(shown).getTitle().toString());
    }
}
