/*
 * Robolectric tests of the upgrade paths: the pricing page, the kill-switch page, the money-back
 * form, invite sharing, and a purchase through a fake billing service. Most tests start the main
 * screen against the stub server, pull the activity it launched off the shadow's queue of started
 * intents, and build that activity from the recorded intent. System pieces such as package-manager
 * entries, a bound billing service and connectivity are set up through shadows before the code
 * that queries them runs. PaidStore records buy and consume calls, so the last test can check that
 * a purchase signed with a different RSA key is consumed and never registered.
 */
package com.calnorel.upgrade;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Base64;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.billing.util.BillingService;
import com.calnorel.ui.classes.MoneyBackInterstitialActivity;
import com.calnorel.ui.dialog.LoginFailureDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.referral.InviteFragment;
import com.calnorel.ui.upgrade.KillSwitchActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Set by startMain and by the purchase test; the invite test reads it to build the expected
     * referral link.
     */
    private String token;

    private SbMainActivity startMain() {
        // Signing in before the build makes the main screen start as a signed-in user.
        token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        return Robolectric.buildActivity(SbMainActivity.class).setup().get();
    }

    private static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Taps the drawer row with the given name once the drawer lists it. */
    private static void openRow(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        // A one-element array because the lambda below cannot assign a local variable; it holds -1
        // until the row is found.
        int[] row = {-1};
        StubServerRule.waitFor(() -> {
            ListAdapter adapter = drawer.getAdapter();
            // The adapter may still be null or short while the drawer loads, so each poll checks
            // again.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item != null && name.equals(((NavDrawerListItem) item).getItemName())) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        // A null view is passed because the drawer's click handling is expected to act on the
        // position and id only.
        drawer.performItemClick(null, row[0], row[0]);
    }

    /** Waits for the main screen to start the given activity and returns its intent. */
    private static Intent started(SbMainActivity main, String type) {
        // Drops started intents with no component or of another class from the queue until one of
        // the wanted class is next. Peeking first leaves the wanted intent in place for the final
        // getNextStartedActivity.
        StubServerRule.waitFor(() -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !type.equals(i.getComponent().getClassName()))) {
                shadowOf(main).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void pricingListsTheServersOptionsAndAnUnpaidTapEndsUnpaid() {
        rule.server.addBillingOption("tier1.monthly", "pro.monthly", 1, "9.99");
        rule.server.addBillingOption("tier1.annual", "pro.annual", 12, "79.99");
        SbMainActivity main = startMain();
        openRow(main, main.getString(R.string.upgrade));
        Intent upgrade = started(main, UpgradeInterstitialActivity.class.getName());
        UpgradeInterstitialActivity screen = Robolectric.buildActivity(UpgradeInterstitialActivity.class, upgrade).setup().get();
        // Page 1 is the one holding the pricing buttons.
        screen.switchPage(1);
        // Polls until the annual button exists and is tagged, since the tags arrive with the
        // server's options.
        StubServerRule.waitFor(() -> screen.findViewById(R.id.interstitial_pricing_annual) != null
                && "pro.annual".equals(screen.findViewById(R.id.interstitial_pricing_annual).getTag()));
        assertEquals("pro.monthly", screen.findViewById(R.id.interstitial_pricing_monthly).getTag());
        // No semester option was seeded, so its button stays untagged.
        assertNull(screen.findViewById(R.id.interstitial_pricing_semester).getTag());

        screen.findViewById(R.id.interstitial_pricing_annual).performClick();
        // The toast comes after the tap's work finishes, so it is polled for.
        StubServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.buyUpgradeDisabled), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.isPremium());
    }

    @Test
    public void theKillSwitchOpensItsPageWhoseButtonOpensTheStorePage() throws Exception {
        String page = "https://updates.example.com/calnorel";
        String t = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        rule.server.setKillSwitch(t, page, "com.calnorel.next");
        // Saving the token and user id directly makes the main screen start signed in, without
        // calling signIn.
        PreferenceUtils.saveToken(t);
        PreferenceUtils.saveUserId(rule.server.userId(t));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent kill = started(main, KillSwitchActivity.class.getName());
        KillSwitchActivity screen = Robolectric.buildActivity(KillSwitchActivity.class, kill).setup().get();
        // Gives the kill-switch page's loading a pass before its WebView is read.
        StubServerRule.waitFor(() -> true);
        assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.killswitch_webView)).getLastLoadedUrl());
        // the page's button calls the app through its JavaScript interface
        Object js = shadowOf((WebView) screen.findViewById(R.id.killswitch_webView)).getJavascriptInterface("JsInterface");
        // getMethod finds only public methods; setAccessible lets invoke run even when the
        // interface object's class is not public.
        java.lang.reflect.Method button = js.getClass().getMethod("onClickJavascriptButton");
        button.setAccessible(true);
        button.invoke(js);
        // The store URI is built from the package name given to setKillSwitch.
        assertEquals("market://details?id=com.calnorel.next", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMoneyBackFormReachesTheServer() {
        String t = rule.server.addUser("ann@example.com", "secret1", "Ann", "Lee");
        // With this flag set, the main screen is expected to open the money-back form.
        rule.server.setRefundEligible(t);
        PreferenceUtils.saveToken(t);
        PreferenceUtils.saveUserId(rule.server.userId(t));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent refund = started(main, MoneyBackInterstitialActivity.class.getName());
        MoneyBackInterstitialActivity form = Robolectric.buildActivity(MoneyBackInterstitialActivity.class, refund).setup().get();
        // Offline, the form says so and sends nothing.
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        form.findViewById(R.id.get_money_button).performClick();
        StubServerRule.waitFor(() -> true);
        // The failure dialog is found by the tag equal to its class's simple name.
        assertTrue(form.getSupportFragmentManager().findFragmentByTag(LoginFailureDialogFragment.class.getSimpleName()) != null);
        shadowOf(cm).setActiveNetworkInfo(online);
        ((EditText) form.findViewById(R.id.first_name_editxt)).setText("Ann");
        ((EditText) form.findViewById(R.id.last_name_editxt)).setText("Lee");
        ((EditText) form.findViewById(R.id.address_editxt)).setText("1 Main St");
        ((EditText) form.findViewById(R.id.city_editxt)).setText("Springfield");
        ((EditText) form.findViewById(R.id.zip_editxt)).setText("12345");
        form.findViewById(R.id.get_money_button).performClick();
        // With text filled in but no state picked, tapping sends nothing.
        assertNull(rule.server.refundRequest(t)); // no state picked yet
        Spinner state = form.findViewById(R.id.state_spinner);
        // Laid out as on screen, so the spinner holds the view of the picked row.
        state.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        // Without this layout pass the spinner holds no view for the picked row.
        state.layout(0, 0, 400, 80);
        // Picks index 2 without animation; the test then checks only that some state was sent.
        state.setSelection(2, false);
        StubServerRule.waitFor(() -> true);
        form.findViewById(R.id.get_money_button).performClick();
        // The confirmation layout appears only after the send, so the request is read after it is
        // visible.
        StubServerRule.waitFor(() -> form.findViewById(R.id.confirm_lay).getVisibility() == View.VISIBLE);
        Map<String, String> sent = rule.server.refundRequest(t);
        assertEquals("1 Main St", sent.get("address1"));
        assertEquals("Springfield", sent.get("city"));
        assertEquals("12345", sent.get("zip"));
        assertFalse(sent.get("state").isEmpty());
    }

    @Test
    public void anInviteLinkFromTheServerIsSharedToTheChosenApp() {
        rule.server.addBillingOption("tier1.monthly", "pro.monthly", 1, "9.99");
        // A fake share target: the package manager returns it for plain-text sends, so the invite
        // list shows exactly one app, labelled "Notes".
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "org.example.notes";
        notes.activityInfo.name = "org.example.notes.Share";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "org.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
        SbMainActivity main = startMain();
        openRow(main, main.getString(R.string.invitefriends));
        StubServerRule.waitFor(() -> content(main) instanceof InviteFragment && content(main).getView() != null
                && ((ListView) content(main).getView().findViewById(android.R.id.list)).getCount() == 1);
        ListView apps = content(main).getView().findViewById(android.R.id.list);
        // Tapping the only row shares to that app; the next line waits for the matching intent.
        apps.performItemClick(null, 0, 0);
        Intent share = started(main, "org.example.notes.Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("org.example.notes.Share", share.getComponent().getClassName());
        // The expected link joins the server's base URL, the referral path and the signed-in
        // user's id.
        String link = rule.server.baseUrl() + "share/referral/" + rule.server.userId(token);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    /** The store's billing service, set to paid by this test: it sells every SKU and nothing is owned yet. */
    static class PaidStore extends Binder implements BillingService {
        /**
         * One entry per buy call, in the form sku;type;payload.
         */
        final List<String> bought = new ArrayList<>();
        /**
         * Purchase tokens the app asked the store to consume.
         */
        final List<String> consumed = new ArrayList<>();

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Hands back this object only for the billing service's own descriptor, so an
            // interface lookup on the binder yields the store directly.
            return DESCRIPTOR.equals(descriptor) ? this : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the in-app billing success code, so every billing type counts as supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            // Only "inapp" queries get details, each priced $79.99; a subscription query gets an
            // empty list.
            ArrayList<String> details = new ArrayList<>();
            // Sold as one-time items, not as subscriptions.
            for (String sku : "inapp".equals(type) ? skus.getStringArrayList("ITEM_ID_LIST") : new ArrayList<String>()) {
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"$79.99\"}");
            }
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Recorded before the intent is built, so the test can check the SKU, type and payload
            // that were requested.
            bought.add(sku + ";" + type + ";" + payload);
            Bundle b = new Bundle();
            // The pending intent points at a placeholder action; the test never runs it and
            // delivers the store's answer itself.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) {
            // A replacement purchase is handled as a plain purchase.
            return getBuyIntent(apiVersion, packageName, sku, type, payload);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Empty purchase and signature lists mean the user owns nothing yet.
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            return 0;
        }
    }

    @Test
    public void aPaidStoresPurchaseIsCheckedAgainstTheAppsKeyBeforeItIsRegistered() throws Exception {
        rule.server.addBillingOption("tier1.annual", "pro.annual", 12, "79.99");
        token = rule.signIn("ann@example.com", "secret1", "Ann", "Lee");
        PaidStore store = new PaidStore();
        // The bind intent is given a resolve entry and mapped to this store, so the app's
        // bindService gets PaidStore.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "com.android.vending";
        service.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name), store);
        // Marks billing as supported in preferences.
        PreferenceUtils.saveBillingSupported(true);

        // Built directly with a source extra instead of through the drawer.
        UpgradeInterstitialActivity screen = Robolectric.buildActivity(UpgradeInterstitialActivity.class,
                new Intent().putExtra("SOURCE_TYPE", "sliding_menu")).setup().get();
        screen.switchPage(1);
        StubServerRule.waitFor(() -> "pro.annual".equals(screen.findViewById(R.id.interstitial_pricing_annual).getTag()));
        screen.findViewById(R.id.interstitial_pricing_annual).performClick();
        StubServerRule.waitFor(() -> !store.bought.isEmpty());
        // The payload must end with the signed-in user's id, which the signed purchase data below
        // also carries.
        assertTrue(store.bought.get(0), store.bought.get(0).startsWith("pro.annual;inapp;") && store.bought.get(0).endsWith(";" + rule.server.userId(token)));

        // The store answers with a purchase signed by a key that is not the app's: the check refuses it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair other = generator.generateKeyPair();
        // Purchase data for the annual SKU, with the user id as payload and "t1" as the token the
        // store should later be asked to consume.
        String data = "{\"productId\":\"pro.annual\",\"purchaseState\":0,\"developerPayload\":\""
                + rule.server.userId(token) + "\",\"purchaseToken\":\"t1\"}";
        // Signed with SHA1withRSA and Base64-encoded without line wraps for the response extras.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(other.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        // The store's answer is delivered straight to the screen as a successful activity result
        // for request code 10003.
        screen.onActivityResult(10003, Activity.RESULT_OK, result);
        // A refused purchase is consumed at the store and never sent to the server.
        StubServerRule.waitFor(() -> store.consumed.contains("t1"));
        // The refused purchase leaves the user unpaid, and the server records no upgrade.
        assertFalse(PreferenceUtils.isPremium());
        assertFalse(rule.server.userActivity(token).toString(), rule.server.userActivity(token).toString().contains("UPGRADE"));
    }
}
