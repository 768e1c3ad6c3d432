package com.calnorel.deckactions;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the main screen as the user and Android do: start it, open a document from it, use a page's overflow header and dialogs. */
class Screens {

	/** Starts the launcher; Android would create the offline-sync service it binds, so its binder is handed over. */
	static SbMainActivity startMain(Intent intent) {
		StubServerRule.bindable(SyncServiceForOffline.class);
		StubServerRule.bindable(DocumentService.class);
		SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, intent).setup().get();
		StubServerRule.waitFor(() -> content(main) != null);
		return main;
	}

	static Fragment content(SbMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
	}

	/** Opens the document as the main screen's lists do, and waits for its page to show the given view (loaded details). */
	static <T extends Fragment> T open(SbMainActivity main, Class<T> page, int docId, String name, DocumentBase.DOC_TYPE type) {
		DocumentDisplay doc = new DocumentDisplay(docId);
		doc.setName(name);
		doc.setType(type);
		SbActivityHelper.getInstance().openDocument(main, doc);
		StubServerRule.waitFor(() -> page.isInstance(content(main)));
		return page.cast(content(main));
	}

	/** Waits for the page's details and its menu, then opens its overflow header through the toolbar's item. */
	static void overflow(SbMainActivity main, int header) {
		Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
		StubServerRule.waitFor(() -> {
			nextFrame();
			MenuItem item = toolbar.getMenu().findItem(R.id.action_overflow);
			return item != null && item.isVisible()
					&& (!(content(main) instanceof ListFragment) || ((ListFragment) content(main)).getListView().getHeaderViewsCount() > 1);
		});
		toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
		StubServerRule.waitFor(() -> main.findViewById(header) != null);
	}

	/** The toolbar builds its menu on the next animation frame. */
	static void nextFrame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static View view(SbMainActivity main, int id) {
		View v = main.findViewById(id);
		assertNotNull(v);
		return v;
	}

	/** The dialog fragment shown under its class name, once it is there. */
	static <T extends DialogFragment> T dialog(SbMainActivity main, Class<T> type) {
		StubServerRule.waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()))
				&& ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName())).getDialog() != null);
		return type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
	}

	/** Presses a dialog button: android.R.id.button1 (positive), button2 (negative) or button3 (neutral). */
	static void press(DialogFragment f, int button) {
		Dialog d = f.getDialog();
		d.findViewById(button).performClick();
		StubServerRule.waitFor(() -> true);
	}
}
