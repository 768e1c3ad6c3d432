/*
 * Opens a file document on the main screen and checks its web page and the two downloads offered
 * in the overflow header. The seed gives another user a csv file together with an HTML page and
 * marks shared storage as mounted. openFile waits until the WebView has been given data, and page
 * reads that data back through the shadow. Downloads are counted as requests recorded by the
 * shadow DownloadManager.
 */
package com.calnorel.deckactions;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.dialog.FileDownloadDialogFragment;
import com.calnorel.ui.dialog.FileDownloadOverwriteDialogFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.util.FileUtils;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.billing.PremiumLevel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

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
public class FileViewTest {

	@Rule
	public StubServerRule rule = new StubServerRule();

	private String me;
	private int file;

	@Before
	public void seed() {
		String author = rule.server.addUser("bo@example.com", "secret1", "Bo", "Ray");
		// The bytes form the original file, and the HTML is the page the viewer shows.
		file = rule.server.addFile(author, "Lab data", "DOC", "csv", "t,v\n0,1\n".getBytes(StandardCharsets.UTF_8),
				"<html><body><p>Titration results</p></body></html>", 1);
		me = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's shared storage
	}

	private SbMainActivity openFile() {
		SbMainActivity main = startMain(new Intent());
		open(main, FileViewFragment.class, file, "Lab data", DocumentBase.DOC_TYPE.FILE);
		// The loaded page stays empty until the fragment has put its page into the WebView.
		waitFor(() -> !page(main).isEmpty());
		return main;
	}

	private String page(SbMainActivity main) {
		WebView web = (WebView) view(main, R.id.webView);
		// This value is null before any loadDataWithBaseURL call, so it is mapped to an empty
		// string that callers can test with contains and isEmpty.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private void paid() {
		// Premium is set in both places: on the server account and in the locally saved premium
		// flag and level.
		rule.server.setPremium(me);
		PreferenceUtils.savePremium(true);
		PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
	}

	// This is the edu build (Utils.isEduApp): the details loader unlocks every file document, so the
	// page itself is never blurred; the PDF download still needs a Pro subscription.
	@Test
	public void aFileDocumentShowsItsPageFromTheServer() {
		SbMainActivity main = openFile();
		// The served HTML reaches the WebView, so its paragraph text appears in the loaded data.
		waitFor(() -> page(main).contains("Titration results"));
	}

	@Test
	public void theOriginalIsDownloadedAfterAskingBeforeOverwriting() throws Exception {
		SbMainActivity main = openFile();
		overflow(main, R.id.header_doc_overflow);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));

		view(main, R.id.btn_download).performClick();
		press(dialog(main, FileDownloadDialogFragment.class), android.R.id.button1);
		// The positive button downloads the original file, and its request points under the
		// server's media path.
		assertEquals(1, downloads.getRequestCount());
		String url = rule.server.baseUrl() + "media/";
		assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().startsWith(url));

		// the file is there now: the overwrite question comes first, and "yes" downloads it again
		File saved = new File(FileUtils.getDownloadDirectory(), shadowOf(downloads.getRequest(0)).getUri().getLastPathSegment());
		saved.getParentFile().mkdirs();
		assertTrue(saved.createNewFile());
		view(main, R.id.btn_download).performClick();
		press(dialog(main, FileDownloadDialogFragment.class), android.R.id.button1);
		// With the file present, confirming the first dialog only raises the overwrite question,
		// so no new request is made yet.
		assertEquals(1, downloads.getRequestCount());
		press(dialog(main, FileDownloadOverwriteDialogFragment.class), android.R.id.button1);
		// Confirming the overwrite enqueues the second request.
		assertEquals(2, downloads.getRequestCount());
	}

	@Test
	public void thePdfIsDownloadedForAProUserAndOffersTheUpgradeToOthers() {
		SbMainActivity main = openFile();
		overflow(main, R.id.header_doc_overflow);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
		view(main, R.id.btn_download).performClick();
		// The neutral button asks for the PDF; without Pro it enqueues nothing and opens the
		// pricing screen.
		press(dialog(main, FileDownloadDialogFragment.class), android.R.id.button3);
		assertEquals(0, downloads.getRequestCount());
		assertEquals(ProPricingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// After the user is made premium, the same press is allowed.
		paid();
		view(main, R.id.btn_download).performClick();
		press(dialog(main, FileDownloadDialogFragment.class), android.R.id.button3);
		assertEquals(1, downloads.getRequestCount());
		// This is the first request made in this test, hence index 0.
		assertTrue(shadowOf(downloads.getRequest(0)).getUri().toString().endsWith(".pdf"));
	}
}
