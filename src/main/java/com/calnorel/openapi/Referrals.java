/*
 * Wraps the server's referral endpoints: one GET fetches the referral credits for a token, and PUT
 * calls mark referrees as credited, either by numeric id or by user token. Both PUT forms send
 * their values as one comma-joined referrees query parameter.
 */
package com.calnorel.openapi;

import android.text.TextUtils;

import com.sb.data.client.referrers.ReferralCredit;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPutRequest;

import java.util.List;

public class Referrals extends SbAbstractOpenApi {

    public static List<ReferralCredit> getReferralCredits(String sbToken) throws SbException {
        return new SbGetRequest().execute("share/referrals.{format}?token={token}", List.class, FORMAT, sbToken);
    }

    public static void putReferralCredits(String sbToken, List<ReferralCredit> credits) throws SbException {
        // A null or empty list sends no request at all.
        if (credits != null && !credits.isEmpty()) {
            Integer[] ids = new Integer[credits.size()];

            for (int i = 0; i < ids.length; i++) {
                // Each credit contributes its referree's id, so credits whose referrees have ids 7
                // and 12 become {7, 12} and the query value "7,12".
                ids[i] = credits.get(i).getReferree().getId();
            }

            putReferralCredits(sbToken, ids);
        }
    }

    private static void putReferralCredits(String sbToken, Integer[] ids) throws SbException {
        new SbPutRequest().execute("share/creditreferrals.{format}?token={token}&referrees={referees}", FORMAT, sbToken, TextUtils.join(",", ids));
    }

    public static void putReferralCredits(String sbToken, String[] userTokens) throws SbException {
        // User tokens are joined unchanged, so {"a", "b"} sends referrees=a,b.
        new SbPutRequest().execute("share/creditreferrals.{format}?token={token}&referrees={referees}", FORMAT, sbToken, TextUtils.join(",", userTokens));
    }

}
