/*
 * Loads the user's referral credits and keeps only those whose status is EARNED.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.referrers.ReferralCredit;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Referrals;
import com.calnorel.util.Log;

import java.util.Iterator;
import java.util.List;

public class ReferralsGetLoader extends SbAsyncTaskLoader<List<ReferralCredit>> {

    private static final String TAG = "ReferralsGetLoader";

    private String mToken;
    

    public ReferralsGetLoader(Context context, String token) {
        super(context, true);
        mToken = token;
    }

    @Override
    public List<ReferralCredit> load() throws SbException {
        List<ReferralCredit> referrals = Referrals.getReferralCredits(mToken);
        
        // A null list skips filtering and is returned as null.
        if (referrals != null) {
            // Iterator.remove is used because removing through the list during a for-each loop
            // would throw ConcurrentModificationException. The list returned by Referrals is
            // changed in place.
            for (Iterator<ReferralCredit> iterator = referrals.iterator(); iterator.hasNext();) {
               ReferralCredit credit = (ReferralCredit) iterator.next();
               
               if (credit.getStatus() != ReferralCredit.ReferralStatus.EARNED) {
                   iterator.remove();
               }
            }
        }
        
        Log.d(TAG, "load: return " + referrals);
        return referrals;
    }
}
