package com.calnorel.cardcreate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.view.View;
import android.widget.EditText;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.SaveDeckDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerAdapter;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calnorel.backpack.BackpackTest.content;
import static com.calnorel.backpack.BackpackTest.openDrawerRow;
import static com.calnorel.backpack.BackpackTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeckCreateTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private static CardEditAdapterView card(SbMainActivity main) {
        ViewPager pager = (ViewPager) content(main).getView().findViewById(R.id.card_viewpager);
        return ((CardCreateAdapter) pager.getAdapter()).getCurrentView();
    }

    private static void type(SbMainActivity main, String front, String back) {
        StubServerRule.waitFor(() -> card(main) != null);
        ((EditText) card(main).findViewById(R.id.card_front_text)).setText(front);
        ((EditText) card(main).findViewById(R.id.card_back_text)).setText(back);
    }

    private static void click(SbMainActivity main, int id) {
        content(main).getView().findViewById(id).performClick();
        StubServerRule.waitFor(() -> true);
    }

    @Test
    public void makeCardsSavesADeckWithItsCardsIntoAFolder() throws Exception {
        String token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        int spanish = rule.server.addFolder(token, "Spanish", null);
        rule.server.addFolder(token, "Chemistry", null);
        SbMainActivity main = start();
        openDrawerRow(main, main.getString(R.string.makecards));
        StubServerRule.waitFor(() -> content(main) instanceof DeckCreateFragment && rule.server.docIds(token).size() == 1);
        int deck = rule.server.docIds(token).get(0);

        type(main, "perro", "dog");
        click(main, R.id.card_add);
        type(main, "gato", "cat");
        StubServerRule.waitFor(() -> rule.server.cards(deck).size() == 1);
        // a picture from the gallery on the front
        card(main).findViewById(R.id.card_front_image_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        click(main, R.id.card_done);
        StubServerRule.waitFor(() -> rule.server.cards(deck).size() == 2);
        List<String> cards = plain(rule.server.cards(deck));
        assertEquals("perro|dog", cards.get(0));
        assertTrue(cards.get(1), cards.get(1).matches("gato@http://127\\.0\\.0\\.1:\\d+/media/\\d+\\.jpg\\|cat"));
        assertTrue(fetch(cards.get(1).replaceAll(".*@(.*)\\|.*", "$1")).length > 0);

        // the save dialog: name, folder from the picker, privacy (the unpaid user is offered the upgrade)
        DialogFragment save = dialog(main, SaveDeckDialogFragment.class);
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Animals");
        save.getDialog().findViewById(R.id.parentFolderRow).performClick();
        DialogFragment picker = dialog(main, FolderPickerDialogFragment.class);
        ListView folders = (ListView) picker.getDialog().findViewById(R.id.list);
        StubServerRule.waitFor(() -> position(folders, "Spanish") >= 0);
        folders.performItemClick(null, position(folders, "Spanish"), 0);
        save.getDialog().findViewById(R.id.privacyRow).performClick();
        Intent upgrade = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("account_page", upgrade.getStringExtra("SOURCE_TYPE"));
        save.getDialog().findViewById(R.id.saveButton).performClick();
        StubServerRule.waitFor(() -> "Animals saved PUBLIC".equals(rule.server.docSummary(deck)));
        assertEquals(Arrays.asList("Animals"), rule.server.folderContents(spanish));
    }

    private static File picture() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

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
            plain.add(card.replaceAll("<[^>]*>", ""));
        }
        return plain;
    }
}
