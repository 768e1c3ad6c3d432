/*
 * Robolectric tests of class pages on a 480×1600 dp screen configuration, run against the stub
 * server in StubServerRule. Each test seeds users, classes and decks, opens a class from the
 * drawer or from Search, and checks page text with the Ui helpers see, tap and text. The join test
 * also drives the class-picking activity by hand and hands its result back to the main activity.
 */
package com.calnorel.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.search.Ui;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.calnorel.search.Ui.see;
import static com.calnorel.search.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ClassesTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void theClassPageListsItsDecksAndClassmates() {
        String bo = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        // Both users add "Biology 101" with the same school and instructor, and the page is
        // expected to list both users' decks.
        rule.server.addDeck(bo, "Genes", rule.server.addClass(bo, "State U", "Biology 101", "Smith"), "gene", "unit of heredity");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addDeck(me, "Cells", rule.server.addClass(me, "State U", "Biology 101", "Smith"), "cell", "unit of life");
        rule.server.addDeck(me, "Poems", rule.server.addClass(me, "State U", "Art 100", "Lee"), "haiku", "short poem");

        SbMainActivity main = Ui.start();
        Ui.drawer(main, "Biology 101");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof ClassFragment);
        View page = Ui.shown(main).getView();
        see(page, "Cells");
        see(page, "Genes");
        // Ui.text returns null when no view shows the text, so the other class's deck must be
        // absent.
        assertNull(Ui.text(page, "Poems"));
        tap(page, "Classmates");
        see(page, "Bo Park");
        see(page, "Ann Lee");
    }

    @Test
    public void aClassOpenedFromSearchWithoutJoiningFiltersByInstructor() {
        String bo = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addDeck(bo, "Genes", rule.server.addClass(bo, "State U", "Biology 101", "Smith"), "gene", "unit of heredity");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The signed-in user has joined only the other class, so "Biology 101" is reached from
        // Search without membership.
        rule.server.addClass(me, "State U", "Art 100", "Lee");

        SbMainActivity main = openBiologyFromSearch();
        View page = Ui.shown(main).getView();
        see(page, "Genes");

        page.findViewById(R.id.filter_button).performClick();
        tap(page, "My class");
        // Under "My class" the other user's deck disappears, and "Other instructors" brings it
        // back.
        StubServerRule.waitFor(() -> Ui.text(page, "Genes") == null);
        page.findViewById(R.id.filter_button).performClick();
        tap(page, "Other instructors");
        see(page, "Genes");
    }

    @Test
    public void joinsAClassThroughItsInstructorsThenArchivesAndUnarchivesIt() {
        String bo = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addClass(bo, "State U", "Biology 101", "Smith");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addClass(me, "State U", "Art 100", "Lee");

        SbMainActivity main = openBiologyFromSearch();

        View join = main.findViewById(R.id.toolbar_btn);
        // The toolbar's join button is only waited on until visible; the page decides when to show
        // it.
        StubServerRule.waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestedClassesActivity.class.getName(), pick.getComponent().getClassName());
        // Robolectric does not launch the started activity, so the test builds it from the
        // captured intent and later passes its result code and intent back by hand.
        ActivityController<SuggestedClassesActivity> joining = Robolectric.buildActivity(SuggestedClassesActivity.class, pick).setup();
        tap(joining.get().findViewById(R.id.content_layout), "Smith");
        joining.get().findViewById(R.id.join_class_button).performClick();
        StubServerRule.waitFor(() -> joining.get().isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(joining.get()).getResultCode(), shadowOf(joining.get()).getResultIntent());
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof ClassFragment && Ui.text(Ui.shown(main).getView(), "Instructed by Smith") != null);
        // classFolder gives the id of the folder the server made for the joined class; a positive
        // id means it exists.
        int folder = rule.server.classFolder(me, "Biology 101");
        assertTrue(folder > 0);

        // A new activity is started so its drawer lists the class just joined.
        SbMainActivity again = Ui.start();
        Ui.drawer(again, "Biology 101");
        StubServerRule.waitFor(() -> Ui.shown(again) instanceof ClassFragment);
        shadowOf(again).clickMenuItem(R.id.archive);
        // Archiving asks first; the positive button of the latest dialog confirms it.
        StubServerRule.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> rule.server.isArchived(folder));

        // Archived classes are reached through the archive row in the drawer, where the class can
        // be opened and unarchived.
        Ui.drawer(again, again.getString(R.string.archive));
        tap(Ui.shown(again).getView(), "Biology 101");
        StubServerRule.waitFor(() -> Ui.shown(again) instanceof ClassFragment);
        shadowOf(again).clickMenuItem(R.id.unarchive);
        StubServerRule.waitFor(() -> !rule.server.isArchived(folder));
        assertFalse(rule.server.isArchived(folder));
    }

    /** Starts the launcher and opens "Biology 101" from the Search screen's Classes tab. */
    private static SbMainActivity openBiologyFromSearch() {
        SbMainActivity main = Ui.start();
        Ui.drawer(main, "Search");
        View search = Ui.shown(main).getView();
        tap(search, "Classes");
        // setQuery with submit true runs the search at once, filling the Classes tab that the next
        // tap reads.
        Ui.find(main.getWindow().getDecorView(), SearchView.class).setQuery("biology", true);
        tap(search, "Biology 101");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof ClassFragment);
        return main;
    }
}
