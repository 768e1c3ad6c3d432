/*
 * Checks the main screen's document lists (recents, drafts, unfiled, archive and folder pages)
 * against what the stub server holds. start() makes the services the launcher binds answer and
 * waits for a content fragment. Tests then switch the content through the drawer or helper calls
 * and wait until the list shows exactly the expected names in order. Where the server changes
 * mid-test, the test usually calls the screen's refresh before waiting again.
 */
package com.calnorel.backpack;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.openapi.Documents;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.archive.ArchiveFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AddFolderDialogFragment;
import com.calnorel.ui.dialog.RemoveDocumentDialogFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.folder.FolderFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackpackTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Starts the launcher as Android does, with the services it binds (offline sync, documents) answering with its binder. */
    public static SbMainActivity start() {
        // Only the activity is returned; tests that need to drive its lifecycle use startScreen.
        return startScreen().get();
    }

    /** Starts the launcher as start() does, keeping its controller to send it away or turn it. */
    public static ActivityController<SbMainActivity> startScreen() {
        // Both services must be bindable before setup, because the launcher binds them as it
        // starts.
        StubServerRule.bindable(SyncServiceForOffline.class);
        StubServerRule.bindable(DocumentService.class);
        ActivityController<SbMainActivity> screen = Robolectric.buildActivity(SbMainActivity.class).setup();
        // Returns only once a content fragment is attached, which comes from work posted back to
        // the main looper.
        StubServerRule.waitFor(() -> content(screen.get()) != null);
        return screen;
    }

    public static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Taps the drawer row with that text once the drawer shows it. */
    public static void openDrawerRow(SbMainActivity main, String text) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // A one-element array lets the lambda hand out the found position; -1 means not found yet.
        int[] pos = {-1};
        StubServerRule.waitFor(() -> {
            // The adapter may still be null while the drawer fills, so every pass checks it; if
            // several rows match, the last one wins.
            for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
                if (text.equals(((NavDrawerListItem) drawer.getAdapter().getItem(i)).getItemName())) {
                    pos[0] = i;
                }
            }
            return pos[0] >= 0;
        });
        // The position is passed as the item id too.
        drawer.performItemClick(null, pos[0], pos[0]);
    }

    /** Waits until the content screen is of that class and its list shows these names. */
    private static ListView waitForList(SbMainActivity main, Class<?> screen, String... names) {
        // The names must match exactly and in order; a subset or another order keeps waiting until
        // the timeout.
        StubServerRule.waitFor(() -> screen.isInstance(content(main)) && content(main).getView() != null
                && names(((android.support.v4.app.ListFragment) content(main)).getListView()).equals(Arrays.asList(names)));
        return ((android.support.v4.app.ListFragment) content(main)).getListView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each item is read as a ContentNode; a null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((ContentNode) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * The dialog fragment must already show its AlertDialog; clicking the positive button runs its
     * action.
     */
    private static void clickPositive(DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recentsListsTheDecksLastOpenedAndRefreshes() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // addDeck returns the deck id, which addRecent marks as recently opened for this user.
        rule.server.addRecent(token, rule.server.addDeck(token, "Biology", null, "cell", "unit of life"));
        rule.server.addRecent(token, rule.server.addDeck(token, "Chemistry", null, "H2O", "water"));
        SbMainActivity main = start();
        // Newest first: Chemistry was added after Biology.
        waitForList(main, RecentsFragment.class, "Chemistry", "Biology");

        rule.server.addRecent(token, rule.server.addDeck(token, "Physics", null, "F", "ma"));
        ((SbSwipeRefreshLayout.OnRefreshListener) content(main)).onRefresh();
        // After the refresh, Physics, added last, comes first.
        waitForList(main, RecentsFragment.class, "Physics", "Chemistry", "Biology");
    }

    @Test
    public void recentsEmptiedOnTheServerShowEmptyAfterARefresh() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int biology = rule.server.addDeck(token, "Biology", null, "cell", "unit of life");
        rule.server.addRecent(token, biology);
        SbMainActivity main = start();
        ListView list = waitForList(main, RecentsFragment.class, "Biology");

        // the deck is deleted elsewhere, so the server's recents are now empty
        Documents.removeBookmark(token, biology);
        ((SbSwipeRefreshLayout.OnRefreshListener) content(main)).onRefresh();
        // The create button appears with the empty view, so once it is there the refresh has
        // landed.
        StubServerRule.waitFor(() -> content(main).getView().findViewById(R.id.button_create) != null);
        // The list kept earlier is the same ListView, now without rows.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, content(main).getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void emptyRecentsOffersANewUserToAddAnInterest() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        SbMainActivity main = start();
        // The fragment's view may not exist yet, so it is checked before the lookups.
        StubServerRule.waitFor(() -> content(main).getView() != null && content(main).getView().findViewById(R.id.button_create) != null
                && content(main).getView().findViewById(android.R.id.empty).getVisibility() == android.view.View.VISIBLE);
        content(main).getView().findViewById(R.id.button_create).performClick();
        // Tapping create replaces the content with the interests screen.
        StubServerRule.waitFor(() -> content(main) instanceof LoginOnboardInterestsFrag);
    }

    @Test
    public void draftsUnfiledAndArchiveListTheServersDocumentsFromTheDrawer() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addDraft(token, "Half done");
        rule.server.addDraft(token, "Just started");
        rule.server.addDeck(token, "Loose one", null, "a", "b");
        rule.server.addDeck(token, "Loose two", null, "c", "d");
        int old = rule.server.addFolder(token, "Old hobby", null);
        rule.server.addDeck(token, "Knots", old, "reef", "square");
        // Two folders end up archived, one holding a deck and one empty, and the archive lists
        // both by name.
        rule.server.archiveFolder(old);
        rule.server.archiveFolder(rule.server.addFolder(token, "Older hobby", null));
        SbMainActivity main = start();

        // The drafts row shows the number of drafts in its text, here 2.
        openDrawerRow(main, main.getString(R.string.drafts) + " (2)");
        waitForList(main, DraftsFragment.class, "Half done", "Just started");
        openDrawerRow(main, main.getString(R.string.unfiled));
        waitForList(main, UnfiledFragment.class, "Loose one", "Loose two");
        openDrawerRow(main, main.getString(R.string.archive));
        ListView archive = waitForList(main, ArchiveFragment.class, "Old hobby", "Older hobby");

        // an archived top-level folder opens as the interest page it was, listing what it holds
        archive.performItemClick(null, 0, 0);
        StubServerRule.waitFor(() -> content(main) instanceof InterestFragment);
    }

    @Test
    public void draftsWithNoneLeftGoBackToRecents() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = start();
        // Opening drafts when the server has none sends the screen back to recents; the wait also
        // requires that fragment to be resumed.
        main.replaceFragment(new com.calnorel.ui.NavigationItem(DraftsFragment.class, "Drafts"));
        StubServerRule.waitFor(() -> content(main) instanceof RecentsFragment && content(main).isResumed());
    }

    @Test
    public void folderPageAddsAFolderAndRemovesADeckOnTheServer() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int spanish = rule.server.addFolder(token, "Spanish", null);
        int verbs = rule.server.addFolder(token, "Verbs", spanish);
        rule.server.addDeck(token, "Ser", verbs, "soy", "I am");
        rule.server.addDeck(token, "Estar", verbs, "estoy", "I am");
        SbMainActivity main = start();
        // A folder node built by hand, keyed by the server's folder id, opens the folder page as a
        // tap in the app would.
        FolderContentNode node = new FolderContentNode();
        node.setFolderKey(new FolderKey(verbs));
        node.setName("Verbs");
        // Size 2 matches the two decks in the folder.
        node.setSize(2);
        SbActivityHelper.getInstance().openFolder(main, node, true, false, false);
        ListView list = waitForList(main, FolderFragment.class, "Ser", "Estar");
        FolderFragment folder = (FolderFragment) content(main);

        // Only the item id matters here; the fragment shows its dialog under the dialog class's
        // simple name as tag.
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.add_folder));
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(AddFolderDialogFragment.class.getSimpleName()) != null);
        DialogFragment add = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AddFolderDialogFragment.class.getSimpleName());
        ((EditText) add.getDialog().findViewById(R.id.title)).setText("Irregular");
        clickPositive(add);
        StubServerRule.waitFor(() -> rule.server.folderContents(verbs).contains("Irregular"));
        // The page is refreshed by hand before the new folder is expected in the list.
        folder.onRefresh();
        // On the page the new folder comes ahead of the two decks.
        waitForList(main, FolderFragment.class, "Irregular", "Ser", "Estar");

        // long-press "remove" on the deck Ser
        RoboMenuItem remove = new RoboMenuItem(R.id.remove_this) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // Position and id 1 point at Ser, the row after Irregular.
                return new AdapterView.AdapterContextMenuInfo(null, 1, 1);
            }
        };
        folder.onContextItemSelected(remove);
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(RemoveDocumentDialogFragment.class.getSimpleName()) != null);
        clickPositive((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(RemoveDocumentDialogFragment.class.getSimpleName()));
        // The removal shows on the page without a refresh call.
        waitForList(main, FolderFragment.class, "Irregular", "Estar");
        // The server's own listing, in its own order, must no longer hold Ser.
        assertEquals(Arrays.asList("Estar", "Irregular"), rule.server.folderContents(verbs));

        // Study lists the cards of the folder's decks
        folder.onOptionsItemSelected(new RoboMenuItem(R.id.study));
        // Study opens a deck page; its one card comes from Estar, the only deck left in the
        // folder.
        StubServerRule.waitFor(() -> content(main) instanceof DeckPageFragment && ((DeckPageFragment) content(main)).getListAdapter() != null
                && ((DeckPageFragment) content(main)).getListAdapter().getCount() == 1);
    }

    @Test
    public void anEmptyFolderSaysSo() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int spanish = rule.server.addFolder(token, "Spanish", null);
        // A sub-folder with nothing in it.
        int empty = rule.server.addFolder(token, "Nouns", spanish);
        SbMainActivity main = start();
        FolderContentNode node = new FolderContentNode();
        node.setFolderKey(new FolderKey(empty));
        node.setName("Nouns");
        SbActivityHelper.getInstance().openFolder(main, node, true, false, false);
        // The empty view must be attached and shown, not only present.
        StubServerRule.waitFor(() -> content(main) instanceof FolderFragment && content(main).getView() != null
                && ((FolderFragment) content(main)).getListView().getEmptyView() != null
                && ((FolderFragment) content(main)).getListView().getEmptyView().isShown());
        // The adapter must hold no rows as well.
        assertTrue(((FolderFragment) content(main)).getListView().getAdapter().isEmpty());
    }
}
