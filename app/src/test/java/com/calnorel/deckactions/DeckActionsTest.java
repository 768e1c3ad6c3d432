/*
 * Drives the deck page of the main screen end to end against the stub server, covering one
 * overflow-header action or dialog per test. The seed gives another user a two-card deck and then
 * signs in the user under test, so most tests act on a deck the signed-in user does not own. The
 * rename and long-press tests create their own deck instead. Each test presses through the UI with
 * the Screens helpers, then polls the stub server's records with waitFor until the expected change
 * shows, and checks the screen as well.
 */
package com.calnorel.deckactions;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.ChangeDocumentPrivacyDialogFragment;
import com.calnorel.ui.dialog.EditCardDialogFragment;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.document.DocumentInfoFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.sb.data.client.document.DocumentBase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.calnorel.deckactions.Screens.content;
import static com.calnorel.deckactions.Screens.dialog;
import static com.calnorel.deckactions.Screens.open;
import static com.calnorel.deckactions.Screens.overflow;
import static com.calnorel.deckactions.Screens.press;
import static com.calnorel.deckactions.Screens.startMain;
import static com.calnorel.deckactions.Screens.view;
import static com.calnorel.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeckActionsTest {

	@Rule
	public StubServerRule rule = new StubServerRule();

	/**
	 * These are the tokens of the deck's author and of the signed-in user; the server's per-user
	 * records, such as reminders and documents, are looked up by them.
	 */
	private String author, me;
	private int deck;

	@Before
	public void seed() {
		author = rule.server.addUser("bo@example.com", "secret1", "Bo", "Ray");
		// The optional parent folder (null here) is followed by the cards as front/back pairs, so
		// this deck has two cards.
		deck = rule.server.addDeck(author, "Cells", null, "cell", "unit of life", "atom", "unit of matter");
		// Signing in last leaves this user as the app's session, so the app acts as a reader of
		// the author's deck.
		me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
	}

	private SbMainActivity openDeck(int id) {
		SbMainActivity main = startMain(new Intent());
		open(main, DeckPageFragment.class, id, "Cells", DocumentBase.DOC_TYPE.DECK);
		// The header can only be reached once the page has loaded the deck's details and built its
		// toolbar menu, which overflow waits for.
		overflow(main, R.id.header_deck_overflow);
		return main;
	}

	// This is the edu build (Utils.isEduApp): the details loader unlocks every document that is no
	// study guide, so study later and copy & edit are open to an unpaid user.
	@Test
	public void studyLaterSetsAndCancelsAReminder() {
		SbMainActivity main = openDeck(deck);
		view(main, R.id.btn_study_later).performClick();
		// The positive button accepts the reminder; the server then records it as the deck id
		// followed by :PENDING, for example 7:PENDING for deck 7.
		press(dialog(main, SetReminderDialogFragment.class), android.R.id.button1);
		waitFor(() -> rule.server.reminders(me).equals(Collections.singletonList(deck + ":PENDING")));
		waitFor(() -> view(main, R.id.btn_view_reminder).getVisibility() == View.VISIBLE);

		view(main, R.id.btn_view_reminder).performClick();
		// The negative button of the view dialog cancels the reminder, and the page then shows the
		// study later button again.
		press(dialog(main, ViewReminderDialogFragment.class), android.R.id.button2);
		waitFor(() -> rule.server.reminders(me).isEmpty());
		waitFor(() -> view(main, R.id.btn_study_later).getVisibility() == View.VISIBLE);
	}

	@Test
	public void copyAndEditCopiesTheDeckAndOpensTheEditorOnTheCopy() {
		SbMainActivity main = openDeck(deck);
		view(main, R.id.btn_editacopy).performClick();
		waitFor(() -> content(main) instanceof DeckEditFragment);
		// The user starts with no documents, so a count of exactly one means the copy was made,
		// and the copy keeps the original's name.
		assertEquals(1, rule.server.docsOf(me).size());
		int copy = rule.server.docsOf(me).get(0);
		assertEquals("Cells", rule.server.docName(copy));
		// The editor must be opened on the new copy's id, not on the original deck's id.
		assertEquals(copy, content(main).getArguments().getInt("DOCUMENT_ID"));
	}

	@Test
	public void shareSendsTheLinkTheServerMade() {
		SbMainActivity main = openDeck(deck);
		view(main, R.id.btn_share).performClick();
		// Sharing goes through a chooser, so the started intent wraps the actual send intent under
		// EXTRA_INTENT.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The message argument shows the real text if the check fails; the link must start with
		// the server's share path for this deck plus a from parameter.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
				.startsWith(rule.server.baseUrl() + "share/deck/" + deck + "?from="));
	}

	@Test
	public void saveToAFolderBookmarksTheDeck() {
		// The folder is made before the page opens, so the picker's list already contains it when
		// it loads.
		int folder = rule.server.addFolder(me, "Biology", null);
		SbMainActivity main = openDeck(deck);
		view(main, R.id.btn_savethis).performClick();
		FolderPickerDialogFragment picker = dialog(main, FolderPickerDialogFragment.class);
		ListView list = (ListView) picker.getDialog().findViewById(R.id.list);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() > 0);
		int row = -1;
		// This finds the row whose item text names the folder; if none matches, the last row is
		// clicked and the server check below decides the outcome.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && String.valueOf(list.getAdapter().getItem(i)).contains("Biology")) {
				row = i;
			}
		}
		list.performItemClick(null, row < 0 ? list.getCount() - 1 : row, 0);
		// The server must hold exactly this deck in the folder, and the page then shows where the
		// deck was saved.
		waitFor(() -> rule.server.folderDocs(folder).equals(Collections.singletonList(deck)));
		waitFor(() -> view(main, R.id.lay_savedto).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aProtectedDeckOpensOnlyWithTheRightPassword() {
		// With a password set, opening the deck asks for the password before the details load.
		rule.server.protect(deck, "opensesame");
		SbMainActivity main = startMain(new Intent());
		open(main, DeckPageFragment.class, deck, "Cells", DocumentBase.DOC_TYPE.DECK);
		AuthorizeDocumentDialogFragment auth = dialog(main, AuthorizeDocumentDialogFragment.class);
		android.widget.EditText password = (android.widget.EditText) auth.getDialog().findViewById(R.id.password);

		password.setText("guess");
		press(auth, android.R.id.button1);
		// A wrong password shows the error toast and leaves the dialog open for another try.
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.error_password).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(auth.isAdded());

		password.setText("opensesame");
		press(auth, android.R.id.button1);
		// The right password dismisses the dialog and lets the details load, so the overflow
		// header with the save button becomes reachable.
		waitFor(() -> !auth.isAdded());
		overflow(main, R.id.header_deck_overflow);
		assertEquals(View.VISIBLE, view(main, R.id.btn_savethis).getVisibility());
	}

	@Test
	public void documentInfoRenamesTheDeckAndChangesItsPrivacy() {
		// This deck belongs to the signed-in user and sits in a folder of theirs, so the edit
		// button leads to its document info.
		int mine = rule.server.addDeck(me, "Draft name", rule.server.addFolder(me, "Chem", null), "a", "b");
		SbMainActivity main = openDeck(mine);
		view(main, R.id.btn_editthis).performClick();
		waitFor(() -> content(main) instanceof DocumentInfoFragment);
		((android.widget.EditText) view(main, R.id.title)).setText("Acids");
		view(main, R.id.privacyRow).performClick();
		ChangeDocumentPrivacyDialogFragment privacy = dialog(main, ChangeDocumentPrivacyDialogFragment.class);
		privacy.getDialog().findViewById(R.id.privacyPrivateButton).performClick();
		press(privacy, android.R.id.button1);
		// The privacy label changes on screen as soon as the dialog is confirmed, before anything
		// is saved.
		assertEquals("Private", ((android.widget.TextView) view(main, R.id.privacyTitle)).getText().toString());
		view(main, R.id.saveButton).performClick();
		waitFor(() -> "Acids".equals(rule.server.docName(mine)));
		// The server holds the privacy as the upper-case value, while the screen shows it
		// capitalised.
		assertEquals("PRIVATE", rule.server.docPrivacy(mine));
	}

	@Test
	public void aTeachersStudyStatsRequestIsAnsweredFromTheNotification() {
		// The class's group id is what both the requests and the answers refer to.
		int group = rule.server.groupOf(rule.server.addClass(me, "Lakeside", "Chemistry", "Park"));
		String teacher = rule.server.addUser("park@example.com", "secret1", "Jo", "Park");
		String other = rule.server.addUser("kim@example.com", "secret1", "Al", "Kim");
		// Two requesters ask about the same group, so answering the first one must leave the
		// second still waiting.
		rule.server.requestStudyStats(teacher, me, group);
		rule.server.requestStudyStats(other, me, group);
		// The extras carry what the app reads from a study stats notification; the group and
		// requester ids are passed as strings.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SbMainActivity.class);
		intent.putExtra("STUDY_STATS", true);
		intent.putExtra("GROUP_ID", String.valueOf(group));
		intent.putExtra("REQUESTOR_ID", String.valueOf(rule.server.userId(teacher)));
		intent.putExtra("TITLE", "Jo Park asks to see your study stats");
		intent.putExtra("COURSE", "Chemistry");
		SbMainActivity main = startMain(intent);
		// the answer opens the class from the drawer, so the drawer is built first
		waitFor(() -> ((android.widget.ListView) main.findViewById(R.id.left_drawer)).getCount() > 0);

		press(dialog(main, StudyStatsInviteDialogFragment.class), android.R.id.button1);
		// The server logs an answer as type;group;requester;flag, with 1 for approve and 0 for
		// deny, for example STUDY_STATS_SHARING;5;2;1.
		String approved = "STUDY_STATS_SHARING;" + group + ";" + rule.server.userId(teacher) + ";1";
		waitFor(() -> rule.server.activity(me).contains(approved));
		// the other teacher's request that is still waiting is asked next
		waitFor(() -> {
			StudyStatsInviteDialogFragment next = (StudyStatsInviteDialogFragment) main.getSupportFragmentManager()
					.findFragmentByTag(StudyStatsInviteDialogFragment.class.getSimpleName());
			return next != null && next.getArguments().getString("REQUESTOR_ID").equals(String.valueOf(rule.server.userId(other)));
		});
		press(dialog(main, StudyStatsInviteDialogFragment.class), android.R.id.button2);
		String denied = "STUDY_STATS_SHARING;" + group + ";" + rule.server.userId(other) + ";0";
		waitFor(() -> rule.server.activity(me).contains(denied));
	}

	@Test
	public void aLongPressOnACardOffersHidingToProUsersOnlyAndRemovesItFromOnesOwnDeck() {
		// With two cards, the loaded list holds the header views plus two card rows.
		int mine = rule.server.addDeck(me, "Mine", null, "one", "1", "two", "2");
		SbMainActivity main = openDeck(mine);
		ListView list = ((DeckPageFragment) content(main)).getListView();
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
		// Positions include the header views, so the first card sits directly after them.
		int row = list.getHeaderViewsCount();
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		// For a user without Pro, the neutral button opens the pricing screen instead of hiding
		// the card.
		press(dialog(main, EditCardDialogFragment.class), android.R.id.button3);
		assertEquals(ProPricingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		// The positive button removes the card from the user's own deck, which leaves one card on
		// the server.
		press(dialog(main, EditCardDialogFragment.class), android.R.id.button1);
		waitFor(() -> rule.server.cardCount(mine) == 1);
	}
}
