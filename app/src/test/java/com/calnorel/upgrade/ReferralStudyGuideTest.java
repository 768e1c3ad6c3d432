/*
 * Robolectric tests of the referral-credit dialog shown over the main screen and of the
 * study-guide purchase screen, with billing options, users and referrals seeded on the rule's stub
 * server. The dialog tests wait for the dialog fragment by its tag, compare its text with
 * formatted string resources, tap its button and then ask the server whether the referrals were
 * credited. The study-guide test builds its screen directly from an intent carrying a document and
 * checks that, without a paying store, both purchase buttons only show disabled toasts and leave
 * the user unpaid.
 */
package com.calnorel.upgrade;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.studyguides.StudyGuideInterstitialActivity;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.DocumentBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReferralStudyGuideTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Polls until the fragment tagged "AcceptProDialog" exists and its dialog is showing, then
     * returns that dialog; the tag must match the one the app shows the fragment under.
     */
    private static Dialog acceptPro(SbMainActivity main) {
        StubServerRule.waitFor(() -> {
            AcceptProDialogFragment f = (AcceptProDialogFragment) main.getSupportFragmentManager().findFragmentByTag("AcceptProDialog");
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        return ((AcceptProDialogFragment) main.getSupportFragmentManager().findFragmentByTag("AcceptProDialog")).getDialog();
    }

    @Test
    public void referralCreditsShowTheDialogAndAreCreditedWhenItIsDismissed() {
        // The monthly option's price sets the value of each credited month shown in the dialog.
        rule.server.addBillingOption("tier1.monthly", "pro.monthly", 1, "9.99");
        String ann = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        String bob = rule.server.addUser("bob@example.com", "secret2", "Bob", "Ray");
        String cat = rule.server.addUser("cat@example.com", "secret3", "Cat", "Poe");
        // Both referees are expected in the dialog's joined text in the order these referrals were
        // added.
        rule.server.addReferral(ann, bob);
        rule.server.addReferral(ann, cat);
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();

        Dialog dialog = acceptPro(main);
        // With two referees the two-name string resource is used, filled with their first names.
        assertEquals(main.getString(R.string.joined_two, "Bob", "Cat"), ((TextView) dialog.findViewById(R.id.joined)).getText().toString());
        // One month a referee, priced from the server's monthly option.
        assertEquals(main.getString(R.string.referral_credit, "$18", "2", "months"), ((TextView) dialog.findViewById(R.id.credit)).getText().toString());
        // Showing the dialog credits nothing; credit waits for the button.
        assertFalse(rule.server.referralCredited(bob));

        dialog.findViewById(R.id.button).performClick();
        // One button tap credits both referrals on the server.
        StubServerRule.waitFor(() -> rule.server.referralCredited(bob) && rule.server.referralCredited(cat));
        // Credited referrals are not offered again when the user is reloaded.
        StubServerRule.waitFor(() -> true);
        // After the reload, no fragment under that tag is present, so the dialog is not shown
        // again.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AcceptProDialog"));
    }

    @Test
    public void aRefereesCreditShowsTheDialogOnceAndCreditsNoOne() {
        rule.server.addBillingOption("tier1.monthly", "pro.monthly", 1, "9.99");
        String ann = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        // Here the signed-in user is the referee, not the referrer.
        String bob = rule.signIn("bob@example.com", "secret2", "Bob", "Ray");
        rule.server.addReferral(ann, bob);
        // Set as install attribution does for a user who joined through an invite.
        RuntimeEnvironment.getApplication().getSharedPreferences("sb_preferences", 0).edit()
                .putBoolean("USER_RECEIVED_REFEREE_CREDIT", true).apply();
        // The referee flag is already set in preferences before the main screen starts.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();

        Dialog dialog = acceptPro(main);
        // The referee form of the joined text carries no names.
        assertEquals(main.getString(R.string.joined_as_referee), ((TextView) dialog.findViewById(R.id.joined)).getText().toString());
        // One month at 9.99 is shown as $9 with the singular "month".
        assertEquals(main.getString(R.string.referral_credit, "$9", "1", "month"), ((TextView) dialog.findViewById(R.id.credit)).getText().toString());
        // The flag is removed once the dialog shows, which is what keeps the dialog to one
        // showing.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sb_preferences", 0).contains("USER_RECEIVED_REFEREE_CREDIT"));
        dialog.findViewById(R.id.button).performClick();
        StubServerRule.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("AcceptProDialog") == null);
        // Dismissing the referee's dialog leaves the referral uncredited on the server.
        assertFalse(rule.server.referralCredited(bob));
    }

    @Test
    public void theStudyGuideScreenShowsTheServersOptionsAndAPurchaseEndsUnpaid() {
        rule.server.addBillingOption("tier1.monthly", "pro.monthly", 1, "9.99");
        // Worked case: 60.00 over 12 months is shown as $60, with a per-month line of $5.
        rule.server.addBillingOption("tier1.annual", "pro.annual", 12, "60.00");
        String ann = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        // The document is built from the seeded deck's id; its name is set separately because the
        // screen's title shows that name.
        DocumentBase guide = new DocumentBase(rule.server.addDeck(ann, "Cell biology guide", null, "cell", "unit of life"));
        guide.setName("Cell biology guide");
        // Nothing in the app starts this screen: started as Android would, with its document.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyGuideInterstitialActivity.class)
                .putExtra(StudyGuideInterstitialActivity.EXTRA_DOCUMENT_BASE, guide);
        StudyGuideInterstitialActivity screen = Robolectric.buildActivity(StudyGuideInterstitialActivity.class, intent).setup().get();

        // The screen's second layout becomes visible only once its data has arrived.
        StubServerRule.waitFor(() -> screen.findViewById(R.id.layout_sg_interstitial2).getVisibility() == View.VISIBLE);
        assertEquals("Cell biology guide", ((TextView) screen.findViewById(R.id.title2)).getText().toString());
        // The button's tag is the option's first id ("tier1.annual"), not its second as on the
        // upgrade screen.
        assertEquals("tier1.annual", screen.findViewById(R.id.button_sb_pro_annual).getTag());
        assertEquals("$60", ((TextView) screen.findViewById(R.id.text_sb_pro_annual_price)).getText().toString());
        assertEquals("$5" + screen.getString(R.string.slash_month), ((TextView) screen.findViewById(R.id.text_sb_pro_annual_buy)).getText().toString());

        // The store answers unpaid: neither purchase goes through.
        screen.findViewById(R.id.button_sb_pro_annual).performClick();
        // The toast is already shown when performClick returns, so no wait comes before this
        // check.
        assertEquals(screen.getString(R.string.buyUpgradeDisabled), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.button_single_guide2).performClick();
        assertEquals(screen.getString(R.string.buyGuideDisabled), ShadowToast.getTextOfLatestToast());
        StubServerRule.waitFor(() -> true);
        assertFalse(PreferenceUtils.isPremium());
        assertFalse(screen.isFinishing());
        // The activity text is also passed as the failure message, so a failing run prints what
        // the server recorded.
        assertTrue(rule.server.userActivity(ann).toString(), !rule.server.userActivity(ann).toString().contains("UPGRADE"));
    }
}
