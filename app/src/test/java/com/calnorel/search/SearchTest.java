/*
 * Robolectric tests of the search screen, each seeding the stub server as another user, signing
 * in, opening Search from the drawer and submitting a query on a chosen tab through the toolbar
 * SearchView. They check which matches show by exact visible text and that tapping a class or a
 * person opens its page in the content area. An unmatched query must show the no-results message.
 * An answer card saved into an existing deck must be added on the server, and a second click on
 * the same row's button must remove it.
 */
package com.calnorel.search;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.search.SaveCardToDeckActivity;
import com.calnorel.ui.search.SearchFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static com.calnorel.search.Ui.see;
import static com.calnorel.search.Ui.tap;
import static com.calnorel.search.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SearchTest {

    /**
     * A new stub server for each test; the strings returned by addUser and signIn name the users
     * in later server calls.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by openSearch and read by search and the tests, so each test calls openSearch before
     * anything that uses it.
     */
    private SbMainActivity main;

    /**
     * Starts the main screen, opens Search from the drawer, waits for the SearchFragment and
     * returns its root view.
     */
    private View openSearch() {
        main = Ui.start();
        Ui.drawer(main, "Search");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof SearchFragment);
        return Ui.shown(main).getView();
    }

    /**
     * Picks the tab before typing, so the query runs as that tab's kind of search; true submits it
     * at once.
     */
    private void search(View page, String tab, String query) {
        tap(page, tab);
        SearchView box = Ui.find(main.getWindow().getDecorView(), SearchView.class);
        box.setQuery(query, true);
        StubServerRule.waitFor(() -> true);
    }

    @Test
    public void findsDecksAndClassesThatMatchAndOpensAClass() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        // Matches come from titles and card text: the first deck matches by title, the second only
        // by its back text, and the third not at all.
        rule.server.addDeck(other, "Biology basics", null, "cell", "unit of life");
        rule.server.addDeck(other, "Plants", null, "photosynthesis", "light to sugar in biology");
        rule.server.addDeck(other, "Roman history", null, "Caesar", "consul");
        rule.server.addClass(other, "State U", "Biology 101", "Smith");
        rule.server.addClass(other, "State U", "Chemistry 110", "Jones");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The signed-in user's own class at the same school, besides the other user's two.
        rule.server.addClass(me, "State U", "Art 100", "Lee");

        View page = openSearch();
        search(page, "Decks", "biology");
        see(page, "Biology basics");
        see(page, "Plants");
        assertNull(text(page, "Roman history"));

        tap(page, "Classes");
        // Tapping the class must not also surface the non-matching class, and must open a
        // ClassFragment whose page shows the other user's full name.
        tap(page, "Biology 101");
        assertNull(text(page, "Chemistry 110"));
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof ClassFragment);
        see(Ui.shown(main).getView(), "Bo Park");
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addDeck(other, "Biology basics", null, "cell", "unit of life");
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");

        View page = openSearch();
        search(page, "Decks", "astronomy");
        // An unmatched query shows the no-results string, and the seeded deck must not appear.
        see(page, main.getString(R.string.search_no_search_results));
        assertNull(text(page, "Biology basics"));
    }

    @Test
    public void findsAPersonAndOpensTheirProfile() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addClass(other, "State U", "Biology 101", "Smith");
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");

        View page = openSearch();
        // A People search on the last name alone must list the other user by full name.
        search(page, "People", "park");
        tap(page, "Bo Park");
        StubServerRule.waitFor(() -> Ui.shown(main) instanceof ClassmateFragment);
        // The profile page lists the person's class by its name.
        see(Ui.shown(main).getView(), "Biology 101");
    }

    @Test
    public void savesAnAnswerCardIntoADeckAndUndoesIt() {
        String other = rule.server.addUser("bo@example.com", "secret1", "Bo", "Park");
        rule.server.addDeck(other, "Cells", null, "mitosis", "cell division");
        String me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int mine = rule.server.addDeck(me, "My deck", null, "atom", "smallest unit");

        View page = openSearch();
        search(page, "Answers", "mitosis");
        View row = see(page, "cell division");
        // Climbs from the answer text to the nearest ancestor holding the save button, that
        // result's row.
        while (row.findViewById(R.id.search_save_to_deck) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.search_save_to_deck).performClick();
        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveCardToDeckActivity.class.getName(), save.getComponent().getClassName());

        ActivityController<SaveCardToDeckActivity> saving = Robolectric.buildActivity(SaveCardToDeckActivity.class, save).setup();
        // Tapping an existing deck adds the card and finishes the save screen; the new front
        // follows the deck's existing one.
        tap(saving.get().findViewById(R.id.content_fragment), "My deck");
        StubServerRule.waitFor(() -> saving.get().isFinishing());
        assertEquals(Arrays.asList("atom", "mitosis"), rule.server.cardFronts(mine));
        // Hands the save screen's result back to the main screen by hand, since Robolectric does
        // not; the second click on the same row's button then removes the card again, leaving only
        // the original front.
        shadowOf(main).receiveResult(save, shadowOf(saving.get()).getResultCode(), shadowOf(saving.get()).getResultIntent());
        StubServerRule.waitFor(() -> true);

        row.findViewById(R.id.search_save_to_deck).performClick();
        StubServerRule.waitFor(() -> rule.server.cardFronts(mine).size() == 1);
        assertEquals(Collections.singletonList("atom"), rule.server.cardFronts(mine));
    }
}
