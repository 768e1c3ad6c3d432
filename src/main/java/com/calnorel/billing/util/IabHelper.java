/*
 * Binds the store's billing service and drives every billing exchange with it through
 * BillingService, turning each reply Bundle into an IabResult for the caller's listener.
 * startSetup must succeed first: it sets setupDone and service, and isReady gates every later call
 * on them. A purchase opens the store's screen and parks its listener, request code and item type
 * in fields until handleActivityResult hands the outcome back. Inventory reads and consumption run
 * their remote calls on a new thread and post the result to the main thread, where it is dropped
 * if dispose has run since. Purchases are kept only after Security.verifyPurchase accepts their
 * signature.
 */
package com.calnorel.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.calnorel.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper. It binds the store's billing service and talks to it through
 * {@link BillingService}; every purchase it reports has had its signature checked against the
 * public key given to the constructor.
 * <p>
 * Use: create it, call startSetup and wait for the listener. Only after a successful setup may
 * the other calls be made. Listeners are called on the main thread. Pass activity results to
 * handleActivityResult, and call dispose when done.
 * <p>
 * Without the store's billing service on the device setup fails with
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: nothing can be bought and nothing is owned.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // Response codes of the store that this helper tells apart
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Besides the store's own replies, this helper also reports this code itself when the service
     * cannot be found, bound or called through BillingService.
     */
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Codes of this helper for failures the store did not report
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These codes go into IabResult just as the store's codes do, so a listener reads both kinds
     * through one code.
     */
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    /**
     * Reported without asking the store when setup found that subscriptions are not supported.
     */
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    static final int IABHELPER_NOT_SET_UP = -1011;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Every call uses version 3 except getBuyIntentToReplaceSkus, which needs version 5.
     */
    private static final int API_VERSION = 3;
    private static final int API_VERSION_REPLACE_SKUS = 5;
    /**
     * querySkuDetails sends at most this many SKUs in one getSkuDetails call.
     */
    private static final int SKU_DETAILS_BATCH_SIZE = 20;

    /**
     * The intent is limited to this package, so startSetup only finds a service that this package
     * provides.
     */
    private static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String SERVICE_PACKAGE = "com.android.vending";

    // Keys of the store's Bundles and result Intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String signatureBase64;
    /**
     * Background threads of the async methods post their results here, so listeners always run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    /**
     * Once true it stays true; it stops late setup connections and posted async results from
     * reaching listeners.
     */
    private boolean disposed;
    /**
     * Set once, during setup; decides whether queryInventoryAsync includes subscriptions and
     * whether subscription purchases may start.
     */
    private boolean subscriptionsSupported;
    private ServiceConnection serviceConnection;
    /**
     * Set only by a successful connection; failSetup, dispose and a service disconnect clear it,
     * and isReady then fails every call with IABHELPER_NOT_SET_UP.
     */
    private BillingService service;

    // The purchase flow waiting for its activity result
    private int requestCode;
    /**
     * Only one purchase flow can wait at a time: a second launch before the first result
     * overwrites these three fields.
     */
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey the app's public key from the store, used to check the signature of
     *                        every purchase
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so binding and the later unbind go through the same
        // context.
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it sells in-app items; the listener gets
     * the outcome. It is told at once, with BILLING_UNAVAILABLE, when the device has no such
     * service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A failed setup leaves setupDone false, so startSetup may be called again after a
        // failure.
        if (setupDone) {
            throw new IllegalStateException("Billing is already set up.");
        }
        logDebug("Setting up billing.");
        Intent serviceIntent = new Intent(SERVICE_ACTION);
        serviceIntent.setPackage(SERVICE_PACKAGE);
        // Checking for a matching service before binding lets the listener get BILLING_UNAVAILABLE
        // at once instead of waiting for a connection that never comes.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No billing service on this device."));
            return;
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // If dispose ran before the connection arrived, the connection is ignored and the
                // listener is not called.
                if (disposed) {
                    return;
                }
                // Only a binder that hands back a BillingService for DESCRIPTOR is used; any other
                // binder fails setup with BILLING_UNAVAILABLE.
                IInterface local = binder.queryLocalInterface(BillingService.DESCRIPTOR);
                if (!(local instanceof BillingService)) {
                    failSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "The billing service offers no interface this helper can call."));
                    return;
                }
                service = (BillingService) local;
                String packageName = context.getPackageName();
                try {
                    // Support for in-app items is required: any code other than OK is passed to
                    // the listener unchanged and setup fails.
                    int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        failSetup(listener, new IabResult(response,
                                "In-app billing is not supported."));
                        return;
                    }
                    // Subscription support is optional: a refusal only clears
                    // subscriptionsSupported, and setup still succeeds.
                    subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName,
                            ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    failSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Billing service failed during setup."));
                    return;
                }
                // Set before the listener runs, so the listener may call the other methods right
                // away.
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Billing set up."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Leaves setupDone as it is; with service null, isReady is false and later calls
                // report IABHELPER_NOT_SET_UP.
                service = null;
            }
        };
        // When bindService returns false no connection will ever come, so the listener is told
        // here, and the connection is dropped so dispose does not unbind it.
        if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No billing service on this device."));
        }
    }

    /**
     * Unbinds the service after a failed setup, whose listener callers usually drop the helper
     * without disposing it.
     */
    private void failSetup(OnIabSetupFinishedListener listener, IabResult result) {
        // Cleared first, so isReady stays false even if a listener tries to use the helper.
        service = null;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        listener.onIabSetupFinished(result);
    }

    /**
     * Unbinds the service. The helper cannot be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Both flags make isReady false; disposed also makes posted async results skip their
        // listeners.
        setupDone = false;
        disposed = true;
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        // Dropping the pending listener makes a later handleActivityResult return false for any
        // request code.
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // A one-time in-app item; no old SKUs are passed, so getBuyIntent is used.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, null, requestCode, listener, extraData);
    }

    /**
     * Buys the subscription sku in place of the subscriptions in oldSkus.
     */
    public void launchSubscriptionPurchaseFlowWithOldSkus(Activity act, List<String> oldSkus,
            String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, oldSkus, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen. The outcome comes through handleActivityResult, which
     * then calls the listener; failures before the screen opens call it at once.
     *
     * @param extraData developer payload, returned with the purchase
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType,
            List<String> oldSkus, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        // Failures before the store is asked call the listener at once with a null purchase and
        // leave any pending flow untouched.
        if (!isReady()) {
            listener.onIabPurchaseFinished(notSetUpResult(), null);
            return;
        }
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not supported."), null);
            return;
        }
        try {
            logDebug("Asking for the purchase screen of " + sku + ", item type: " + itemType);
            Bundle buyIntentBundle;
            // A null or empty oldSkus list takes the plain getBuyIntent path, so the replace call,
            // with its API version 5, is made only when there is something to replace.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                        itemType, extraData);
            } else {
                buyIntentBundle = service.getBuyIntentToReplaceSkus(API_VERSION_REPLACE_SKUS,
                        context.getPackageName(), oldSkus, sku, itemType, extraData);
            }
            // getResponseCode treats a null Bundle as IABHELPER_BAD_RESPONSE and a Bundle without
            // RESPONSE_CODE as OK.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response,
                        "The store refused the purchase."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // The flow's state is stored just before the screen opens, since handleActivityResult
            // needs the request code to match it and the item type to build the Purchase.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the listener means a later activity result with this request code is not
            // taken as this failed flow's outcome.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Could not open the purchase screen."), null);
        } catch (RemoteException e) {
            // Also clears any listener left from an earlier flow that is still waiting.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Billing service failed to start the purchase."), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow started with the same request code.
     *
     * @return true if the result was for this helper's purchase flow
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false, without calling anything, for other request codes or when no flow is
        // waiting, so the caller can handle the result itself.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before any outcome is reported, so each flow's
        // listener is called once, even if the same result arrives twice.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "The store returned no purchase data."), null);
            return true;
        }
        // For an Intent without extras getResponseCode gets null and returns
        // IABHELPER_BAD_RESPONSE, so even a RESULT_OK screen then reports a failed purchase.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Success needs both RESULT_OK from the activity and OK from the store. For example,
        // RESULT_OK with response 7 goes to the next branch and reports 7, while RESULT_CANCELED
        // reports IABHELPER_USER_CANCELLED whatever the store's code is.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "The store returned a purchase without data or signature."), null);
                return true;
            }
            Purchase purchase;
            try {
                // The Purchase is parsed before the signature is checked, so a failed check can
                // still name the SKU and hand the parsed purchase to the listener.
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Unreadable purchase data."), null);
                return true;
            }
            // On a failed check the listener gets IABHELPER_VERIFICATION_FAILED together with the
            // purchase; callers must go by the result code and not by a non-null purchase.
            if (!Security.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature not verified for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                    "Purchased."), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response,
                    "The purchase failed."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "Purchase cancelled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unexpected result from the purchase screen."), null);
        }
        return true;
    }

    /**
     * Owned purchases only, in-app items and subscriptions.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Owned purchases and, with querySkuDetails, the details of moreSkus and of the owned SKUs;
     * both in-app items and (where supported) subscriptions are asked for.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        // Subscriptions are asked for only when setup found them supported; before setup the list
        // holds only in-app items, and the call then fails in isReady anyway.
        List<String> itemTypes = new ArrayList<String>();
        itemTypes.add(ITEM_TYPE_INAPP);
        if (subscriptionsSupported) {
            itemTypes.add(ITEM_TYPE_SUBS);
        }
        queryInventoryAsync(querySkuDetails, moreSkus, itemTypes, listener);
    }

    /**
     * Like {@link #queryInventoryAsync(boolean, List, QueryInventoryFinishedListener)} for one
     * item type, ITEM_TYPE_INAPP or ITEM_TYPE_SUBS.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            String itemType, QueryInventoryFinishedListener listener) {
        List<String> itemTypes = new ArrayList<String>();
        itemTypes.add(itemType);
        queryInventoryAsync(querySkuDetails, moreSkus, itemTypes, listener);
    }

    private void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final List<String> itemTypes, final QueryInventoryFinishedListener listener) {
        // The not-set-up result is given at once on the calling thread, not posted to the main
        // thread.
        if (!isReady()) {
            listener.onQueryInventoryFinished(notSetUpResult(), null);
            return;
        }
        // The remote calls run on a new thread for each query, so the calling thread, usually the
        // main one, does not wait on the service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory read.");
                try {
                    // Item types are read in order into one Inventory; the first type that fails
                    // stops the loop, and the types after it are not asked for.
                    for (String itemType : itemTypes) {
                        int response = queryPurchases(inventory, itemType);
                        // SKU details are fetched after the owned purchases of the same type,
                        // because querySkuDetails also asks for the SKUs just found as owned.
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(inventory, itemType, moreSkus);
                        }
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "The store refused the inventory query.");
                            break;
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Billing service failed while reading the inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE,
                            "Unreadable inventory data.");
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            // The inventory goes to the listener only on success; a partial
                            // inventory from a failed run is thrown away.
                            listener.onQueryInventoryFinished(finalResult,
                                    finalResult.isSuccess() ? inventory : null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned in-app item, so it can be bought again. Subscriptions cannot be consumed.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // As in the inventory query, this not-set-up case answers at once on the calling thread.
        if (!isReady()) {
            listener.onConsumeFinished(purchase, notSetUpResult());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // These checks run on the background thread, so even a null or invalid purchase is
                // reported on the main thread.
                if (purchase == null) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION, "No purchase to consume.");
                } else if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                            "Only in-app items can be consumed, not " + purchase.getItemType() + ".");
                } else if (purchase.getToken() == null || purchase.getToken().length() == 0) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN,
                            "No purchase token for sku " + purchase.getSku());
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION,
                                context.getPackageName(), purchase.getToken());
                        // The store's code is passed on unchanged; only the message depends on
                        // whether it was OK.
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Consumed sku " + purchase.getSku()
                                : "The store refused to consume sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "Billing service failed while consuming " + purchase);
                    }
                }
                final IabResult finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            // The listener always gets back the purchase it was called with,
                            // whatever the result.
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the owned items of the type to the inventory, keeping only those whose signature
     * checks out.
     */
    private int queryPurchases(Inventory inventory, String itemType)
            throws RemoteException, JSONException {
        // The first call sends a null token; each reply's INAPP_CONTINUATION_TOKEN asks for the
        // next page, and a missing or empty token ends the loop.
        String continuationToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, context.getPackageName(),
                    itemType, continuationToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A refusal on a later page returns at once, and purchases from earlier pages stay
                // in the inventory.
                return response;
            }
            ArrayList<String> purchaseDataList =
                    ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList =
                    ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are paired by index, so missing lists or lists of different lengths
            // fail the whole query instead of pairing data with the wrong signature.
            if (purchaseDataList == null || signatureList == null
                    || purchaseDataList.size() != signatureList.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // A purchase whose signature fails is only logged and left out; the query still
                // returns OK.
                if (Security.verifyPurchase(signatureBase64, purchaseData, signature)) {
                    // A JSONException from unreadable data leaves this method and fails the whole
                    // inventory query as IABHELPER_BAD_RESPONSE.
                    inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
                } else {
                    Log.w(TAG, "Owned purchase with an unverified signature left out.");
                }
            }
            continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null && continuationToken.length() > 0);
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the details of the owned SKUs of the type and of moreSkus, asking in batches of 20
     * (the most the store takes at once).
     */
    private int querySkuDetails(Inventory inventory, String itemType, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, then each SKU of moreSkus not yet listed: owned A, B with
        // moreSkus B, C gives A, B, C, so no SKU is asked for twice.
        List<String> skus = new ArrayList<String>(inventory.getOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        // Each batch covers indices start up to the smaller of size and start + 20; for 45 SKUs
        // that gives [0, 20), [20, 40) and [40, 45). With no SKUs the loop does not run and OK is
        // returned.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH_SIZE) {
            // subList is a view of skus, so it is copied into the ArrayList that
            // putStringArrayList takes.
            ArrayList<String> batch = new ArrayList<String>(
                    skus.subList(start, Math.min(skus.size(), start + SKU_DETAILS_BATCH_SIZE)));
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, batch);
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType,
                    query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            // A reply with OK but no details list fails the query; an empty list is accepted.
            if (detailsList == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private boolean isReady() {
        // All three are needed: setup finished, not disposed, and a service still connected.
        return setupDone && !disposed && service != null;
    }

    private static IabResult notSetUpResult() {
        return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
    }

    /**
     * The store sends the response code as an Integer or a Long; a missing one means OK.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        if (code == null) {
            // A present Bundle without a code counts as OK, and a null Bundle as a bad response.
            return bundle != null ? BILLING_RESPONSE_RESULT_OK : IABHELPER_BAD_RESPONSE;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            // A Long is narrowed to int, so a code such as 3L comes back as 3.
            return (int) ((Long) code).longValue();
        }
        // Any other type stored under RESPONSE_CODE is treated as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        // Only debug messages depend on enableDebugLogging; warnings, such as the one for
        // unverified purchases, are always logged.
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
