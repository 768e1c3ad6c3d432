/*
 * Robolectric tests drive the card-making and draft-editing screens of SbMainActivity against the
 * stub server in StubServerRule, then check what that server stored. Each test signs in, seeds
 * folders, drafts or decks, starts the activity, clicks through the views and polls with
 * StubServerRule.waitFor until the server or the screen reaches the expected state. Helpers find
 * the current card editor, type into it, click by view id, wait for a dialog fragment of a given
 * class and strip HTML tags so stored cards compare as "front|back" strings. Order matters: a card
 * view must exist before typing, and a dialog is looked up only after the click that shows it.
 */
package com.calnorel.cardcreate;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.ui.cardcreate.AudioRecordDialogFragment;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.ui.cardcreate.SaveDeckDialogFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.folderpicker.FolderPickerAdapter;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calnorel.backpack.BackpackTest.content;
import static com.calnorel.backpack.BackpackTest.openDrawerRow;
import static com.calnorel.backpack.BackpackTest.start;
import static com.calnorel.backpack.BackpackTest.startScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeckCreateTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * The pager is looked up again on each call, so this follows whichever fragment is shown now.
     * The adapter's current view can be null before a page is laid out, which is why type() waits
     * on it first.
     */
    private static CardEditAdapterView card(SbMainActivity main) {
        ViewPager pager = (ViewPager) content(main).getView().findViewById(R.id.card_viewpager);
        return ((CardCreateAdapter) pager.getAdapter()).getCurrentView();
    }

    /**
     * setText goes through each EditText, so the fields' text listeners see the change just as
     * they would see typing.
     */
    private static void type(SbMainActivity main, String front, String back) {
        StubServerRule.waitFor(() -> card(main) != null);
        ((EditText) card(main).findViewById(R.id.card_front_text)).setText(front);
        ((EditText) card(main).findViewById(R.id.card_back_text)).setText(back);
    }

    /**
     * The trailing waitFor has a condition that is always true, so it gives the rule one pass of
     * its waiting step before the test goes on.
     */
    private static void click(SbMainActivity main, int id) {
        content(main).getView().findViewById(id).performClick();
        StubServerRule.waitFor(() -> true);
    }

    /** Opens Make cards from the drawer and waits for the editor and its new, only deck. */
    private void makeCards(SbMainActivity main, String token) {
        openDrawerRow(main, main.getString(R.string.makecards));
        // Both checks are needed: the fragment can show before the server has made the deck, and
        // callers read docIds(token).get(0) as the deck id, so exactly one document must exist.
        StubServerRule.waitFor(() -> content(main) instanceof DeckCreateFragment && rule.server.docIds(token).size() == 1);
    }

    /** Taps the only draft in Drafts, which opens it in the deck editor. */
    private static void openDraft(SbMainActivity main) {
        // The drawer row's label carries the draft count, so this row is found only while exactly
        // one draft exists.
        openDrawerRow(main, main.getString(R.string.drafts) + " (1)");
        // The list must hold its one row before performItemClick, or position 0 would point at
        // nothing.
        StubServerRule.waitFor(() -> content(main) instanceof DraftsFragment && content(main).getView() != null
                && ((DraftsFragment) content(main)).getListView().getCount() == 1);
        ((DraftsFragment) content(main)).getListView().performItemClick(null, 0, 0);
    }

    /**
     * Used as a waitFor condition, so card(main) is checked for null before its front field is
     * read.
     */
    private static boolean editorShows(SbMainActivity main, String front) {
        return content(main) instanceof DeckEditFragment && card(main) != null
                && ((EditText) card(main).findViewById(R.id.card_front_text)).getText().toString().equals(front);
    }

    @Test
    public void makeCardsSavesADeckWithItsCardsIntoAFolder() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The id is kept for the final folderContents check; the second folder means the picker
        // has to find this one by name.
        int spanish = rule.server.addFolder(token, "Spanish", null);
        rule.server.addFolder(token, "Chemistry", null);
        SbMainActivity main = start();
        makeCards(main, token);
        // makeCards waited for exactly one document, so index 0 is the deck being made.
        int deck = rule.server.docIds(token).get(0);

        type(main, "perro", "dog");
        click(main, R.id.card_add);
        type(main, "gato", "cat");
        // Only the first card is on the server at this point; the second is still open in the
        // editor.
        StubServerRule.waitFor(() -> rule.server.cards(deck).size() == 1);
        // a picture from the gallery on the front
        card(main).findViewById(R.id.card_front_image_button).performClick();
        // Item 0 of the image source list is chosen; the next lines require it to have started an
        // ACTION_PICK activity for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // picture() writes a real PNG, and its file Uri is handed back as the picker's result.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // a recording on the back, once the user allowed the microphone; then played back
        ((DeckCreateFragment) content(main)).onRequestPermissionsResult(200,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The permission result above is delivered straight to the fragment with request code 200,
        // granting both microphone and camera, before the audio button is tapped.
        card(main).findViewById(R.id.card_back_audio_button).performClick();
        DialogFragment recorder = dialog(main, AudioRecordDialogFragment.class);
        // Record, stop, then save is the order the recorder dialog is driven in.
        recorder.getDialog().findViewById(R.id.button_record).performClick();
        recorder.getDialog().findViewById(R.id.button_stop).performClick();
        recorder.getDialog().findViewById(R.id.button_save).performClick();
        // The play button becomes visible once the saved recording is attached to the card's back.
        StubServerRule.waitFor(() -> card(main).findViewById(R.id.card_back_play_audio_button).getVisibility() == View.VISIBLE);
        // Each media source is given a 1000 ms duration and a 0 ms preparation delay, so
        // ShadowMediaPlayer can prepare and play the recording.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        card(main).findViewById(R.id.card_back_play_audio_button).performClick();
        // The player field is private, so reflection reads it to reach the MediaPlayer and wait
        // until it reports playing.
        Field player = DeckCreateFragment.class.getDeclaredField("mAudioPlayer");
        player.setAccessible(true);
        MediaPlayer media = ((SbAudioPlayer) player.get(content(main))).getActiveMediaPlayer();
        StubServerRule.waitFor(media::isPlaying);
        click(main, R.id.card_done);
        // card_done saves the second card; the count reaches two only once its media are uploaded
        // and stored.
        StubServerRule.waitFor(() -> rule.server.cards(deck).size() == 2);
        List<String> cards = plain(rule.server.cards(deck));
        assertEquals("perro|dog", cards.get(0));
        assertTrue(cards.get(1), cards.get(1).matches("gato@http://127\\.0\\.0\\.1:\\d+/media/\\d+\\.jpg\\|cat@http://127\\.0\\.0\\.1:\\d+/media/\\d+\\.m4a"));
        // For "gato@U1|cat@U2" the greedy pattern can only end at the pipe, so $1 is U1, the front
        // image; fetch asserts HTTP 200 and the body must be non-empty.
        assertTrue(fetch(cards.get(1).replaceAll(".*@(.*)\\|.*", "$1")).length > 0);
        // Removing everything up to the last @ after the pipe leaves U2, the back recording; fetch
        // still asserts a 200 response.
        fetch(cards.get(1).replaceAll(".*\\|.*@", ""));

        // the save dialog: name, folder from the picker, privacy (the unpaid user is offered the upgrade)
        DialogFragment save = dialog(main, SaveDeckDialogFragment.class);
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Animals");
        // Tapping the folder row opens the folder picker as a second dialog over the save dialog.
        save.getDialog().findViewById(R.id.parentFolderRow).performClick();
        DialogFragment picker = dialog(main, FolderPickerDialogFragment.class);
        ListView folders = (ListView) picker.getDialog().findViewById(R.id.list);
        // The folder list loads from the server, and position() returns -1 until the named folder
        // is listed.
        StubServerRule.waitFor(() -> position(folders, "Spanish") >= 0);
        folders.performItemClick(null, position(folders, "Spanish"), 0);
        save.getDialog().findViewById(R.id.privacyRow).performClick();
        // For this account the privacy row starts the upgrade screen for result; the save below is
        // still recorded as PUBLIC.
        Intent upgrade = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("account_page", upgrade.getStringExtra("SOURCE_TYPE"));
        save.getDialog().findViewById(R.id.saveButton).performClick();
        // docSummary reports the deck's title, "saved" and its privacy.
        StubServerRule.waitFor(() -> "Animals saved PUBLIC".equals(rule.server.docSummary(deck)));
        // The picked folder now holds exactly this deck.
        assertEquals(Arrays.asList("Animals"), rule.server.folderContents(spanish));
    }

    @Test
    public void aCardAddedWhileThePreviousOneIsStillSavingKeepsItsPlace() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = start();
        makeCards(main, token);
        int deck = rule.server.docIds(token).get(0);

        // the server answers nothing until both cards have been added
        synchronized (rule.server) {
            type(main, "perro", "dog");
            click(main, R.id.card_add);
            type(main, "gato", "cat");
            click(main, R.id.card_add);
        }
        // Once the lock is released both card saves finish; the order check shows the second card
        // stored after the first.
        StubServerRule.waitFor(() -> rule.server.cards(deck).size() == 2);
        assertEquals(Arrays.asList("perro|dog", "gato|cat"), plain(rule.server.cards(deck)));
    }

    @Test
    public void editingADraftSavesTheChangedCard() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        // addDraft takes a title and then alternating front and back texts, giving a two-card
        // draft.
        int deck = rule.server.addDraft(token, "Verbs", "ser", "to be", "ir", "to go");
        SbMainActivity main = start();
        openDraft(main);
        StubServerRule.waitFor(() -> editorShows(main, "ir"));

        // the editor opens on the last card
        ((EditText) card(main).findViewById(R.id.card_back_text)).setText("to go away");
        // card_done saves the edited card and then brings up the save dialog.
        click(main, R.id.card_done);
        DialogFragment save = dialog(main, SaveDeckDialogFragment.class);
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Verbs");
        save.getDialog().findViewById(R.id.saveButton).performClick();
        StubServerRule.waitFor(() -> "Verbs saved PUBLIC".equals(rule.server.docSummary(deck)));
        // The first card is unchanged and only the second card's back carries the edit.
        assertEquals(Arrays.asList("ser|to be", "ir|to go away"), plain(rule.server.cards(deck)));
    }

    @Test
    public void aDraftEditorTurnedBeforeItsCardsArriveShowsThem() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        rule.server.addDraft(token, "Verbs", "ser", "to be", "ir", "to go");
        ActivityController<SbMainActivity> screen = startScreen();
        openDraft(screen.get());
        // the editor opens and starts loading the cards; the screen turns before they are delivered
        screen.get().getSupportFragmentManager().executePendingTransactions();
        // recreate() builds a new activity instance; the checks after it must use that instance,
        // not the old one.
        SbMainActivity turned = screen.recreate().get();
        StubServerRule.waitFor(() -> editorShows(turned, "ir"));
    }

    @Test
    public void makingCardsFromAFolderListedAfterOneWithSubfoldersSavesIntoIt() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // addFolder returns the new folder's id and takes a parent id, so the second folder is
        // nested in the first and the folder this test uses follows a folder with subfolders.
        rule.server.addFolder(token, "Cells", rule.server.addFolder(token, "Biology", null));
        int spanish = rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = start();
        openDrawerRow(main, "Spanish");
        StubServerRule.waitFor(() -> content(main) instanceof InterestFragment);
        // The add_deck menu item on the folder page starts card making from inside that folder.
        content(main).onOptionsItemSelected(new RoboMenuItem(R.id.add_deck));
        StubServerRule.waitFor(() -> content(main) instanceof DeckCreateFragment && rule.server.docIds(token).size() == 1);
        int deck = rule.server.docIds(token).get(0);
        type(main, "perro", "dog");
        click(main, R.id.card_done);

        DialogFragment save = dialog(main, SaveDeckDialogFragment.class);
        TextView folder = (TextView) save.getDialog().findViewById(R.id.parentFolderTitle);
        // The folder title is shown once it is loaded, and the save dialog must already name the
        // folder the deck was started from.
        StubServerRule.waitFor(() -> folder.getVisibility() == View.VISIBLE);
        assertEquals("Spanish", folder.getText().toString());
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Animals");
        save.getDialog().findViewById(R.id.saveButton).performClick();
        StubServerRule.waitFor(() -> "Animals saved PUBLIC".equals(rule.server.docSummary(deck)));
        assertEquals(Arrays.asList("Animals"), rule.server.folderContents(spanish));
    }

    @Test
    public void aSaveThatEndsWhileTheAppIsAwayOpensTheDeckWhenItComesBack() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        int deck = rule.server.addDraft(token, "Verbs", "ser", "to be");
        ActivityController<SbMainActivity> screen = startScreen();
        SbMainActivity main = screen.get();
        openDraft(main);
        StubServerRule.waitFor(() -> editorShows(main, "ser"));
        click(main, R.id.card_done);
        DialogFragment save = dialog(main, SaveDeckDialogFragment.class);
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Verbs");
        // Saving waits for the folder title so the dialog has its folder before the save begins.
        StubServerRule.waitFor(() -> save.getDialog().findViewById(R.id.parentFolderTitle).getVisibility() == View.VISIBLE);
        // the save runs only when the test lets it, which is after the app went to the background
        PausedExecutorService saving = new PausedExecutorService();
        // AsyncTasks now go to the paused executor, so the save task is queued but does not run
        // yet.
        ShadowPausedAsyncTask.overrideExecutor(saving);
        save.getDialog().findViewById(R.id.saveButton).performClick();
        // The activity is paused and stopped before the queued save runs, so the save finishes
        // while the app is in the background.
        screen.pause().stop();
        saving.runAll();
        // Passing null resets the executor so later async work runs as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        StubServerRule.waitFor(() -> "Verbs saved PUBLIC".equals(rule.server.docSummary(deck)));
        // When the activity comes back, the deck page must show and the save dialog must be gone.
        screen.restart().resume();
        StubServerRule.waitFor(() -> content(main) instanceof DeckPageFragment && save.getDialog() == null);
    }

    @Test
    public void anEmptyDeckIsDeletedAndALeftDeckCanBeDiscarded() {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = start();
        makeCards(main, token);
        // card_done with no cards deletes the new deck and shows the no_cards toast instead of a
        // save dialog.
        click(main, R.id.card_done);
        StubServerRule.waitFor(() -> rule.server.docIds(token).isEmpty());
        assertEquals(main.getString(R.string.no_cards), ShadowToast.getTextOfLatestToast());

        // docIds is empty again here, so makeCards' wait for one document finds the second new
        // deck.
        makeCards(main, token);
        type(main, "perro", "dog");
        // leaving for Recents asks first; "delete cards" discards the deck
        openDrawerRow(main, main.getString(R.string.recents));
        // The prompt shown on leaving is a support-library AlertDialog, so it is taken from
        // ShadowDialog rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog leave = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServerRule.waitFor(() -> rule.server.docIds(token).isEmpty() && content(main) instanceof RecentsFragment);
    }

    @Test
    public void typingATermShowsRecommendedCardsAndSuggestedTerms() {
        String other = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        // Two of the other user's three fronts start with "phot", which gives the two recommended
        // cards and two suggested terms checked below.
        rule.server.addDeck(other, "Botany", null, "photosynthesis", "light to sugar", "photon", "light quantum", "root", "anchor");
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.addFolder(token, "Spanish", null);
        SbMainActivity main = start();
        makeCards(main, token);
        StubServerRule.waitFor(() -> card(main) != null);
        ((EditText) card(main).findViewById(R.id.card_front_text)).setText("phot");
        RecyclerView cards = (RecyclerView) content(main).getView().findViewById(R.id.recom_recycler_vw);
        RecyclerView terms = (RecyclerView) content(main).getView().findViewById(R.id.sugg_terms_recycler_vw);
        StubServerRule.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2
                // the terms row starts with its "Suggested" label
                && terms.getAdapter() != null && terms.getAdapter().getItemCount() == 3);

        // "See more" names the card's author; dragging the card up drops it into the deck
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.see_more_btn).performClick();
        // The See more dialog names the card's author as "By " followed by the first and last
        // name.
        assertEquals("By Bob Ray", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.author_more)).getText().toString());
        // Both touch events share one time stamp; the move goes from y 300 up to y 100, dragging
        // the card 200 px upward.
        long now = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100, 0));
        View drawer = content(main).getView().findViewById(R.id.recom_drwr);
        // DragEvent has no public constructor, so ReflectionHelpers builds one and sets its
        // action; the drawer gets a start and then an end, after which the test expects the card
        // in the deck.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENDED}) {
            DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
            ReflectionHelpers.setField(event, "mAction", action);
            drawer.dispatchDragEvent(event);
        }
        // The deck id is read after the drag, when makeCards has already ensured exactly one
        // document exists.
        int deck = rule.server.docIds(token).get(0);
        StubServerRule.waitFor(() -> plain(rule.server.cards(deck)).contains("photosynthesis|light to sugar"));
    }

    /**
     * A 40×30 PNG is written to a temp file so the image picker result points to a real, decodable
     * image.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Fails unless the response is 200; it then reads the body in 4096-byte chunks until read
     * returns -1 and returns all of the bytes.
     */
    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Waits for the dialog of that class to show and returns it. */
    static DialogFragment dialog(SbMainActivity main, Class<?> type) {
        // A one-element array lets the lambda store its result; each poll rescans all fragments,
        // and the last matching fragment with a created dialog wins.
        DialogFragment[] found = {null};
        StubServerRule.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                    found[0] = (DialogFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns -1 while the adapter is null or the name is not listed, so it can serve as a waitFor
     * condition; the list must use a FolderPickerAdapter.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FolderPickerAdapter) list.getAdapter()).getItemContent(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The cards' text without the HTML the rich editor sends. */
    static List<String> plain(List<String> cards) {
        List<String> plain = new ArrayList<>();
        for (String card : cards) {
            // Everything between < and > is removed, so "<b>perro</b>|dog" becomes "perro|dog".
            plain.add(card.replaceAll("<[^>]*>", ""));
        }
        return plain;
    }
}
