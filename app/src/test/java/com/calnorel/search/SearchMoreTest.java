/*
 * Robolectric tests of the wider search area, each seeding the stub server as another user and as
 * the signed-in user, starting the main screen with Ui.start and driving the screens by visible
 * text through Ui's see, tap and text helpers. The qualifier gives a tall screen, so lists have
 * room to lay out more of their rows as views, which the text helpers walk. Activities that the
 * code only records as started, such as the save, suggested-class and join-class screens, are
 * built by hand from their recorded intents. Results are checked on the server's stored state or
 * on which fragment or activity comes next.
 */
package com.calnorel.search;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.classes.JoinClassActivity;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.search.AnswersDeckCreateDialogFragment;
import com.calnorel.ui.search.SaveCardToDeckActivity;
import com.calnorel.ui.search.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import static com.calnorel.search.Ui.see;
import static com.calnorel.search.Ui.tap;
import static com.calnorel.search.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search's recent and popular searches, saving an answer into a new deck, the interest page, suggested classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SearchMoreTest {

    /**
     * A new stub server for each test; the strings returned by addUser and signIn name the users
     * in later server calls.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Opens Search from the drawer, waits until the content fragment is a SearchFragment, and
     * returns its root view for the text lookups.
     */
    private View openSearch(SbMainActivity main) {
        Ui.drawer(main, "Search");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof SearchFragment);
        return Ui.shown(main).getView();
    }

    @Test
    public void searchOpensOnRecentAndPopularSearches() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        // A search by another user, expected among the popular searches; the signed-in user's own
        // searches below each carry a type, DOCUMENTS or PEOPLE.
        rule.server.addSearch(other, "ANSWERS", "mitosis");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addSearch(me, "DOCUMENTS", "biology");
        rule.server.addSearch(me, "PEOPLE", "park");

        SbMainActivity main = Ui.start();
        View page = openSearch(main);
        see(page, main.getString(R.string.trending_questions_title));
        see(page, "mitosis");
        // On the Decks tab the DOCUMENTS search shows, while the PEOPLE one must not; Ui.text
        // returns null when no visible TextView has exactly that text.
        tap(page, "Decks");
        see(page, "biology");
        assertNull(text(page, "park"));
    }

    @Test
    public void savesAnAnswerCardIntoANewDeck() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addDeck(other, "Cells", null, "mitosis", "cell division");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The user's only folder, whose title the create-deck dialog must show and which must hold
        // the new deck afterwards.
        int folder = rule.server.addFolder(me, "Biology", null);

        SbMainActivity main = Ui.start();
        View page = openSearch(main);
        tap(page, "Answers");
        // The SearchView is found from the window's decor view, not from the fragment's view;
        // submitting with true runs the query.
        Ui.find(main.getWindow().getDecorView(), android.support.v7.widget.SearchView.class).setQuery("mitosis", true);
        View row = see(page, "cell division");
        // Climbs from the matched answer text to the nearest ancestor that holds the save button,
        // which is that result's row.
        while (row.findViewById(R.id.search_save_to_deck) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.search_save_to_deck).performClick();
        // Robolectric records started activities without launching them, so the save screen is
        // built from the recorded intent.
        Intent save = shadowOf(main).getNextStartedActivity();
        ActivityController<SaveCardToDeckActivity> saving = Robolectric.buildActivity(SaveCardToDeckActivity.class, save).setup();
        saving.get().findViewById(R.id.create_deck_button).performClick();
        // The dialog helper returns null until the create-deck dialog fragment has been added.
        StubServerRule.waitFor(() -> dialog(saving.get()) != null);
        Dialog dialog = dialog(saving.get()).getDialog();
        ((EditText) dialog.findViewById(R.id.deckTitle)).setText("Biology words");
        // Looks for the folder name anywhere in the dialog's root view.
        see(dialog.findViewById(R.id.parentFolderTitle).getRootView(), "Biology");
        dialog.findViewById(R.id.saveButton).performClick();
        // The save screen finishing marks that the deck was created and the card saved.
        StubServerRule.waitFor(() -> saving.get().isFinishing());

        List<Integer> decks = rule.server.docIds(me);
        // The user owns one document after the save, the new deck; its summary string must read as
        // the stub server formats it, it holds only the copied card's front, and the folder lists
        // it by name.
        assertEquals(1, decks.size());
        assertEquals("Biology words saved PUBLIC", rule.server.docSummary(decks.get(0)));
        assertEquals(Arrays.asList("mitosis"), rule.server.cardFronts(decks.get(0)));
        assertEquals(Arrays.asList("Biology words"), rule.server.folderContents(folder));
    }

    /**
     * Scans the save screen's fragments for the create-deck dialog and returns null until it is
     * there, which the wait above relies on.
     */
    private static DialogFragment dialog(SaveCardToDeckActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswersDeckCreateDialogFragment) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    @Test
    public void theInterestPageListsItsDecksAndRelatedOnes() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        // The other user's decks sit in folders named Astronomy and Spanish; only the one sharing
        // the signed-in user's folder name is expected as related.
        rule.server.addDeck(other, "Planets", rule.server.addFolder(other, "Astronomy", null), "Mars", "red planet");
        rule.server.addDeck(other, "Verbs", rule.server.addFolder(other, "Spanish", null), "ser", "to be");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addDeck(me, "Stars", rule.server.addFolder(me, "Astronomy", null), "Sun", "our star");

        SbMainActivity main = Ui.start();
        // Clicks the drawer row with that label, which must open an InterestFragment, as the wait
        // below checks.
        Ui.drawer(main, "Astronomy");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof InterestFragment);
        View page = Ui.shown(main).getView();
        see(page, "Stars");
        // On the related-materials tab the other user's Astronomy deck shows and the Spanish one
        // must not.
        tap(page, main.getString(R.string.relatedmaterials_viewpager_tab));
        see(page, "Planets");
        assertNull(text(page, "Verbs"));
    }

    @Test
    public void suggestsClassesAtTheUsersSchoolAndJoinsOne() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        // Two classes by another user, one at the same school as the signed-in user's class and
        // one elsewhere; only the first is expected among the suggestions.
        rule.server.addClass(other, "State U", "Chemistry 110", "Jones");
        rule.server.addClass(other, "Other College", "Physics 200", "Bell");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addClass(me, "State U", "Biology 101", "Smith");

        SbMainActivity main = Ui.start();
        // Several activities may start with the main screen; this drains the recorded intents
        // until the suggested-classes one, and prompt ends null if none came.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        while (prompt != null && !SuggestedClassesActivity.class.getName().equals(prompt.getComponent().getClassName())) {
            prompt = shadowOf(main).getNextStartedActivity();
        }
        ActivityController<SuggestedClassesActivity> joining = Robolectric.buildActivity(SuggestedClassesActivity.class, prompt).setup();
        View list = joining.get().findViewById(R.id.content_layout);
        // Picking the class and continuing leads to a list that shows the instructor name, which
        // is picked before joining.
        tap(list, "Chemistry 110");
        assertNull(text(list, "Physics 200"));
        joining.get().findViewById(R.id.continue_button).performClick();
        StubServerRule.waitFor(() -> true);
        tap(list, "Jones");
        joining.get().findViewById(R.id.join_class_button).performClick();
        StubServerRule.waitFor(() -> joining.get().isFinishing());
        // The message prints the user's classes if the check fails; entries are course and
        // instructor joined by a slash.
        assertTrue(rule.server.classesOf(me).toString(), rule.server.classesOf(me).contains("Chemistry 110 / Jones"));
    }

    @Test
    public void aNewStudentWithNoClassIsPromptedToJoinOne() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // What onboarding leaves for a new student who picked no class.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("EXTRA_SHOW_JOIN_CLASS", true).apply();

        SbMainActivity main = Ui.start();
        // The main screen clears the flag once it acts on it; the default of true makes a missing
        // key count as not yet cleared.
        StubServerRule.waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(main).getBoolean("EXTRA_SHOW_JOIN_CLASS", true));
        // The join prompt is started for a result, so it is read from the for-result queue and its
        // target class checked.
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(JoinClassActivity.class.getName(), prompt.intent.getComponent().getClassName());
        JoinClassActivity join = Robolectric.buildActivity(JoinClassActivity.class, prompt.intent).setup().get();
        // Clicking join without picking a class still finishes the screen, as the next line
        // asserts.
        join.findViewById(R.id.join_class_button).performClick();
        assertTrue(join.isFinishing());
        // Robolectric does not pass results between activities built separately, so the join
        // screen's result code and intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(prompt.intent, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        // The returned result leads the main screen to show the school-picking step of onboarding.
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof LoginOnboardSchoolsFrag);
    }
}
