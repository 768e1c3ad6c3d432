/*
 * Fetches share links from the server, either for an invite or for a specific document, with the
 * referral source and type written into the path in lower case. The two shorter overloads fix the
 * type to REFERRAL and delegate to the full forms. Each returns the response body as a string.
 */
package com.calnorel.openapi;

import com.sb.data.client.referrers.ReferralSource;
import com.sb.data.client.user.ReferralTypeEnum;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.Locale;

public class Sharing extends SbAbstractOpenApi {

    public static String getInviteShareLink(String token, ReferralSource referralSource) throws SbException {
        return getInviteShareLink(token, referralSource, ReferralTypeEnum.REFERRAL);
    }

    public static String getShareLink(String token, ReferralSource referralSource, int documentId) throws SbException {
        return getShareLink(token, referralSource, ReferralTypeEnum.REFERRAL, documentId);
    }

    public static String getInviteShareLink(String token, ReferralSource referralSource, ReferralTypeEnum referralTypeEnum) throws SbException {
        String response = new SbGetRequest().execute("share/{source}/{type}.{format}?token={token}",
                String.class,
                referralSource.toString().toLowerCase(Locale.ENGLISH),
                referralTypeEnum.toString().toLowerCase(Locale.ENGLISH),
                FORMAT,
                token);
        return response;
    }

    public static String getShareLink(String token, ReferralSource referralSource, ReferralTypeEnum referralTypeEnum, int documentId) throws SbException {
        // Same as the invite link, with the document id added as a path segment just before the
        // format.
        String response = new SbGetRequest().execute("share/{source}/{type}/{id}.{format}?token={token}",
                String.class,
                referralSource.toString().toLowerCase(Locale.ENGLISH),
                referralTypeEnum.toString().toLowerCase(Locale.ENGLISH),
                documentId,
                FORMAT,
                token);
        return response;
    }

}
