package com.calnorel.billing.util;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The store's in-app billing calls (version 3 of the store's billing API) as IabHelper makes
 * them. Results come back in Bundles under the store's keys, with a RESPONSE_CODE.
 * <p>
 * IabHelper finds the store's billing service by its intent action and uses it only when the
 * bound service offers this interface; on a device without the service (as under Robolectric)
 * setup reports billing unavailable, so nothing can be bought.
 */
public interface BillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the SKUs under ITEM_ID_LIST; the reply lists their JSON under DETAILS_LIST.
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    /**
     * The reply holds the store's purchase screen as a PendingIntent under BUY_INTENT.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    /**
     * Like getBuyIntent, for a subscription that replaces the given ones.
     */
    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
            String newSku, String type, String developerPayload) throws RemoteException;

    /**
     * The owned items: INAPP_PURCHASE_DATA_LIST with INAPP_DATA_SIGNATURE_LIST, and
     * INAPP_CONTINUATION_TOKEN while more remain.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;
}
