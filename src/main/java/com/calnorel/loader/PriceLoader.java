/*
 * Produces a display price string for one purchasable product, multiplied by a number of months
 * that defaults to 1.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;

public class PriceLoader extends SbAsyncTaskLoader<String> {

    private final String mProductId;
    private final int mNumMonths;
    
    public PriceLoader(Context context, String productId) {
        this(context, productId, 1);
    }
    
    public PriceLoader(Context context, String productId, int numMonths) {
        super(context, true);
        mProductId = productId;
        mNumMonths = numMonths;
    }
    
    @Override
    public String load() throws SbException {
        PremiumPurchaseDescription price = Billing.getPurchaseOption(mProductId);
        if (price != null) {
            // intValue() is taken before multiplying. For example, a price whose intValue is 4
            // over 12 months gives "$48".
            return "$" + mNumMonths * price.getPrice().intValue();
        } else {
            return "$";
        }
    }
}
