package com.calnorel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as listed by the store: its SKU, title and price text (already formatted in the
 * user's currency, for example "$4.99").
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + "):" + sku + " " + price;
    }
}
