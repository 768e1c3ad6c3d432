/*
 * Drives the main launcher screen in Robolectric against the stub server that StubServerRule
 * supplies. Each test signs a user in, builds SbMainActivity and waits on the rule until the
 * navigation drawer has loaded. It then acts on the drawer, the Back key, the profile header or an
 * incoming link and checks what the screen does. rows reads the drawer's adapter into a list of
 * names and is the condition most waits poll. startWithBackpack seeds one class and one folder,
 * then clears the activity starts that loading queued, so later checks see only what the test
 * itself causes.
 */
package com.calnorel.start;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Returns the drawer's row names in adapter order. An adapter not yet set gives an empty list
     * rather than an error, so waits can poll this from the first frame, and a null item becomes a
     * null entry.
     */
    private static List<String> rows(SbMainActivity main) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item == null ? null : ((com.calnorel.ui.navdrawer.NavDrawerListItem) item).getItemName());
        }
        return names;
    }

    private SbMainActivity startWithBackpack() {
        // The class and folder are added after signIn because both calls take the token it
        // returns; the wait then holds until both rows and the "Ann Lee" profile name are on
        // screen.
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addClass(token, "State University", "Biology 101", "Smith");
        rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> rows(main).contains("Spanish") && rows(main).contains("Biology 101")
                && "Ann Lee".equals(((TextView) main.findViewById(R.id.sb_text_name)).getText().toString()));
        // getNextStartedActivity removes each queued intent as it returns it, so this empty loop
        // empties the queue.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the suggested-classes interstitial a first class list asks for
        }
        return main;
    }

    @Test
    public void drawerListsTheUsersClassesAndFoldersAndATapOpensOne() {
        SbMainActivity main = startWithBackpack();
        List<String> rows = rows(main);
        // The drawer's fixed rows frame the user's own items: recents leads, the class comes after
        // the make-cards row, and the folder comes before the invite row.
        assertEquals(main.getString(R.string.recents), rows.get(0));
        assertTrue(rows.toString(), rows.indexOf(main.getString(R.string.makecards)) < rows.indexOf("Biology 101"));
        assertTrue(rows.toString(), rows.indexOf("Spanish") < rows.indexOf(main.getString(R.string.invitefriends)));
        assertTrue(rows.contains(main.getString(R.string.upgrade)));

        ListView drawer = main.findViewById(R.id.left_drawer);
        int spanish = rows.indexOf("Spanish");
        // Position and id are both the row index of "Spanish", and the row view is passed as null;
        // the content area must then switch to an InterestFragment.
        drawer.performItemClick(null, spanish, spanish);
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof InterestFragment);
    }

    @Test
    public void backAtTheRootOpensTheDrawerThenAsksToExit() {
        SbMainActivity main = startWithBackpack();
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // At the root screen the first Back release opens the drawer rather than leaving.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The drawer slides open frame by frame (computeScroll is what each drawn frame calls).
        for (int i = 0; i < 30 && !layout.isDrawerOpen(main.findViewById(R.id.drawerlist_layout)); i++) {
            // Each pass advances the main looper 50 ms and then steps the drawer's scroller, for
            // at most 30 passes, or 1.5 s of animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.computeScroll();
        }
        assertTrue(layout.isDrawerOpen(main.findViewById(R.id.drawerlist_layout)));
        // With the drawer open, a second Back release brings up the exit dialog instead.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sb_exit_dialog_title), shadowOf(exit).getTitle().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is run so any work the positive button posted is done before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDrawerReloadThatCannotReachTheServerKeepsTheCachedFolders() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        // The controller is kept, unlike in the other tests, so the same activity can be paused
        // and resumed later.
        ActivityController<SbMainActivity> screen = Robolectric.buildActivity(SbMainActivity.class).setup();
        SbMainActivity main = screen.get();
        StubServerRule.waitFor(() -> rows(main).contains("Spanish"));
        // the server goes away while the phone still has a network; coming back reloads the drawer
        rule.server.stop();
        screen.pause().resume();
        // Waits until no loader is running, so the check below sees the result of the failed
        // reload rather than the state before it.
        StubServerRule.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        assertTrue(rows(main).contains("Spanish"));
    }

    @Test
    public void longPressOnTheProfileHeaderLogsOutToTheLoginScreen() {
        SbMainActivity main = startWithBackpack();
        // A long press on the profile header asks to log out, and confirming must clear the saved
        // token.
        main.findViewById(R.id.profile_text_btn_lay).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PreferenceUtils.getToken(RuntimeEnvironment.getApplication()));
        // The intent the logout starts is replayed as a new SbMainActivity; with no token, that
        // launch must start SignUpLoginActivity.
        Intent restart = shadowOf(main).getNextStartedActivity();
        SbMainActivity again = Robolectric.buildActivity(SbMainActivity.class, restart).setup().get();
        assertEquals(SignUpLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A signed-in user opens the app from the link: the main screen loads its drawer and stays open. */
    private void assertTheMainScreenStaysOpenOn(String uri) {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, link).setup().get();
        // The recents row appearing marks the drawer as loaded; the link must not have made the
        // activity finish by then.
        StubServerRule.waitFor(() -> rows(main).contains(main.getString(R.string.recents)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aStudyLinkWithANonNumericIdLeavesTheMainScreenOpen() {
        // The study-document link carries a non-numeric id and an extra from parameter.
        assertTheMainScreenStaysOpenOn("calnorel://open/studydoc?id=abc&from=mail");
    }

    @Test
    public void anAddClassLinkWithANonNumericNetworkLeavesTheMainScreenOpen() {
        // The network id in this add-class link is letters, not a number.
        assertTheMainScreenStaysOpenOn("calnorel://add_class?networkID=abc");
    }

    @Test
    public void aRelativeLinkLeavesTheMainScreenOpen() {
        // The link has no scheme or host, only a relative path.
        assertTheMainScreenStaysOpenOn("classes/biology");
    }

    @Test
    public void aSearchLinkOfflineLeavesTheMainScreenOpen() {
        rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // With the active network info set to null, the connectivity service reports no network
        // while the search link is handled.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("calnorel://open/searchanswers"));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, link).setup().get();
        // Runs the main looper until idle; the drawer must then lack a search row and the screen
        // must stay open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows(main).contains(main.getString(R.string.search_title)));
        assertFalse(main.isFinishing());
    }
}
