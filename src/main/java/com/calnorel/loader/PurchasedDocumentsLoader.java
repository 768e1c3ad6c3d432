/*
 * Loads the billing history of the token's user as a list of premium records, returning what
 * Billing.getBillingHistory gives without filtering.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.PremiumRecord;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;

import java.util.List;

public class PurchasedDocumentsLoader extends SbAsyncTaskLoader<List<PremiumRecord>> {
    
    private String token;
    
    public PurchasedDocumentsLoader(Context context, String token) {
        super(context, true);
        this.token = token;
    }
    
    @Override
    public List<PremiumRecord> load() throws SbException {
        return Billing.getBillingHistory(token);
    }
}
