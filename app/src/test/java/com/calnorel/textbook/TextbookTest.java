/*
 * Robolectric tests that drive the main screen through the textbook-solutions flow against the
 * rule's stub server. Each test seeds books, chapters and questions, opens the picker activity for
 * a result and hands the picker's result back to the main screen by hand, then walks from the
 * book's page to a chapter's solutions. Activities are built by Robolectric instead of being
 * started by the system, so intents and results pass between them through shadows. Loads finish
 * asynchronously and are awaited with the rule's polling waitFor. Lists are measured and laid out
 * explicitly so their child rows exist before getChildAt is called.
 */
package com.calnorel.textbook;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.classes.ChapterFragment;
import com.calnorel.ui.classes.TextbookFragment;
import com.calnorel.ui.classes.TxtBkSolutnsInterstlActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

    /**
     * The rule's server holds all seeded content; signIn returns the token that per-user seeding
     * such as addDeck needs.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void pickedBookOpensItsPageAndAChaptersSolutionsAreBehindThePaywall() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The token makes the deck belong to the signed-in user, which lets it be attached to a
        // book below.
        int deck = rule.server.addDeck(token, "Cell terms", null, "cell", "unit of life");
        // Seeded only so the picker has something to leave out: the list must still hold exactly
        // one book, "Biology".
        rule.server.addTextbook("Old Biology", "Ray", "OLD", null);
        // The trailing deck id attaches the deck to the book, and it shows up as the single
        // material counted below.
        int book = rule.server.addTextbook("Biology", "Campbell", "NEW", null, deck);
        int cells = rule.server.addChapter(book, "Cells");
        // The three answer strings become three solution steps, which the step list later counts.
        rule.server.addQuestion(cells, "What is a cell?", "<p>first</p>", "<p>second</p>", "<p>third</p>");
        int genes = rule.server.addChapter(book, "Genes");
        // The "DNA" chapter is nested under "Genes", yet the book page counts only two chapters,
        // so nested chapters are not listed at the top level.
        rule.server.addQuestion(rule.server.addChapter(genes, "DNA"), "What is DNA?", "<p>a molecule</p>");

        // Android runs the offline-sync service the main screen binds to.
        StubServerRule.bindSyncService();
        // setup() takes the activity through create, start, resume and visible before the test
        // touches it.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The picker is opened only once a content fragment is attached.
        StubServerRule.waitFor(() -> content(main) != null);

        // The picker lists only the books with new solutions; its choice goes back as request 732.
        TxtBkSolutnsInterstlActivity picker = openPicker(main);
        RecyclerView books = picker.findViewById(R.id.suggested_class_recyc_view);
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals("Biology", ((TextView) books.getChildAt(0).findViewById(com.calnorel.edu.R.id.textbook_title)).getText().toString());
        // Tapping the row's holder makes the picker set its result and finish, which the next
        // lines check and read.
        books.getChildAt(0).findViewById(R.id.mainHolder).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        // The picker was built separately, so Robolectric does not deliver its result on its own;
        // receiveResult matches the picker's intent to the earlier request and calls the main
        // screen's result handling.
        shadowOf(main).receiveResult(picker.getIntent(), pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        // The main screen shows the book's page: its materials and its two chapters.
        StubServerRule.waitFor(() -> content(main) instanceof TextbookFragment && content(main).getView() != null);
        View page = content(main).getView();
        assertEquals("Biology", ((TextView) page.findViewById(R.id.textbook_title)).getText().toString());
        RecyclerView chapters = find(page, "TextBookSolutionsChaptsAdapter");
        RecyclerView materials = find(page, "TextBookMatlsAdapter");
        // Both adapters fill after loads finish, so the counts are polled for, not asserted at
        // once.
        StubServerRule.waitFor(() -> chapters.getAdapter().getItemCount() == 2 && materials.getAdapter().getItemCount() == 1);
        // Without a layout pass the list has no child views and getChildAt(1) would return null.
        layOut(chapters);
        assertEquals("Genes", ((TextView) chapters.getChildAt(1).findViewById(R.id.secondItemText1)).getText().toString());

        // A chapter's solutions: step one shown, later steps blurred for an unpaid user.
        chapters.getChildAt(0).findViewById(R.id.searchItemRelativeLayout2).performClick();
        // The tap replaces the book page with a chapter fragment, and the wait ends only once that
        // fragment's view exists.
        StubServerRule.waitFor(() -> content(main) instanceof ChapterFragment && content(main).getView() != null);
        RecyclerView answers = content(main).getView().findViewById(R.id.chapter_outer_recyc_view);
        // layOut runs inside the condition so that each poll lays the list out again, and rows
        // appear as soon as the adapter has data.
        StubServerRule.waitFor(() -> answers.getAdapter() != null && layOut(answers).getChildCount() > 0);
        RecyclerView steps = answers.getChildAt(0).findViewById(R.id.answer_steps_recyc_view);
        // The nested step list inside the first answer row needs its own layout pass before its
        // rows can be read.
        layOut(steps);
        assertEquals(3, steps.getAdapter().getItemCount());
        // The first step's HTML is loaded as data through loadDataWithBaseURL, while a later step
        // loads a blurred image asset by URL.
        assertEquals("<p>first</p>", shadowOf(webView(steps, 0)).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/blur_text_block.jpg", shadowOf(webView(steps, 1)).getLastLoadedUrl());

        // Clears activities already recorded so the null check after the first tap only sees what
        // that tap started.
        shadowOf(main).clearNextStartedActivities();
        // A tap on step one opens nothing; a tap on a blurred step opens the upgrade screen.
        tap(steps, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(steps, 1);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());
        // getIntExtra returns 0 when the extra is absent, so this also proves the upgrade intent
        // carries the extra.
        assertEquals(6, upgrade.getIntExtra("EXTRA_PAGE_START", 0));
    }

    @Test
    public void theSecondChapterShowsItsNumberInTheToolbar() {
        // The token is not kept because this test seeds no deck.
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int book = rule.server.addTextbook("Biology", "Campbell", "NEW", null);
        rule.server.addQuestion(rule.server.addChapter(book, "Cells"), "What is a cell?", "<p>a unit</p>");
        rule.server.addQuestion(rule.server.addChapter(rule.server.addChapter(book, "Genes"), "DNA"), "What is DNA?", "<p>a molecule</p>");

        StubServerRule.bindSyncService();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> content(main) != null);
        TxtBkSolutnsInterstlActivity picker = openPicker(main);
        RecyclerView books = picker.findViewById(R.id.suggested_class_recyc_view);
        // Only one book is seeded, so row 0 is the book to pick.
        books.getChildAt(0).findViewById(R.id.mainHolder).performClick();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        StubServerRule.waitFor(() -> content(main) instanceof TextbookFragment && content(main).getView() != null);
        RecyclerView chapters = find(content(main).getView(), "TextBookSolutionsChaptsAdapter");
        StubServerRule.waitFor(() -> chapters.getAdapter().getItemCount() == 2);
        // Row 1 is the second chapter, and the toolbar title is expected to read "Chapter 2".
        layOut(chapters).getChildAt(1).findViewById(R.id.searchItemRelativeLayout2).performClick();
        StubServerRule.waitFor(() -> content(main) instanceof ChapterFragment && content(main).getView() != null);
        assertEquals("Chapter 2", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Opens the textbook-solutions picker over the main screen, as request 732, and waits for its books. */
    private static TxtBkSolutnsInterstlActivity openPicker(SbMainActivity main) {
        // Under Robolectric startActivityForResult only records the intent; the next line takes it
        // so the picker is built with that same intent and receiveResult can later match it to
        // this request.
        main.startActivityForResult(new Intent(main, TxtBkSolutnsInterstlActivity.class), 732);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        TxtBkSolutnsInterstlActivity picker = Robolectric.buildActivity(TxtBkSolutnsInterstlActivity.class, pick).setup().get();
        RecyclerView books = picker.findViewById(R.id.suggested_class_recyc_view);
        // Waits until the picker's adapter is set and a laid-out list has at least one row.
        StubServerRule.waitFor(() -> books.getAdapter() != null && layOut(books).getChildCount() > 0);
        return picker;
    }

    /**
     * Returns null until a fragment is attached to the content container.
     */
    private static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /**
     * Measures with exact 1080 by 1920 specs and lays out at that size, then returns the list so
     * the call can sit inside waitFor conditions and call chains.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Depth-first search that returns the first RecyclerView, in child order, whose adapter's
     * simple class name equals adapterName, or null. A list whose adapter is not set yet never
     * matches. Matching by name means this test needs no access to the adapter classes.
     */
    private static RecyclerView find(View view, String adapterName) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getSimpleName().equals(adapterName)) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i), adapterName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView webView(RecyclerView steps, int position) {
        // The position is a child index among the laid-out rows, not an adapter position.
        return steps.getChildAt(position).findViewById(R.id.section_step_webview);
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getChildAt(position);
        // One pixel inside the child's top-left corner, in the list's coordinates, so the touch
        // lands on that child and not on its neighbour.
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        long now = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 10 ms later at the same point forms one tap for the list's
        // touch handling.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // A waitFor whose condition is already true is used here, as in the other tests, after an
        // action and before its effects are checked.
        StubServerRule.waitFor(() -> true);
    }
}
