/*
 * Holds one purchase as the store reported it. The constructor keeps the raw JSON and signature
 * exactly as given and parses the SKU, state, payload and token out of that JSON once, so the
 * getters only return stored values. JSON that cannot be parsed makes the constructor throw
 * JSONException; a missing field reads as an empty string, or 0 for the state.
 */
package com.calnorel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported by the store: the signed JSON it sent, the signature over it, and the
 * fields read from that JSON. A purchase state of 0 means purchased.
 */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;
    private final String originalJson;
    private final String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature)
            throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The token is read from "token" when present, otherwise from "purchaseToken", and is
        // empty if neither exists.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
