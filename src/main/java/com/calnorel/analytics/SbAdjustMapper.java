/*
 * Converts an Adjust attribution into UTM parameters, either as a map or as a query-style string.
 * Both methods apply the same field mapping, skipping null fields: campaign to utm_campaign,
 * network to utm_source, adgroup to utm_medium, creative to utm_content and clickLabel to
 * utm_term.
 */
package com.calnorel.analytics;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbAdjustMapper {

    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CONTENT = "utm_content";
    public static final String UTM_TERM = "utm_term";

    /**
     * Returns null for a null attribution and an empty map when every field is null. The HashMap
     * keeps no key order.
     */
    public static Map<String, String> getUtmMap(AdjustAttribution attribution) {
        if (attribution == null) {
            return null;
        }
        Map<String, String> utmParams = new HashMap<>();
        if (attribution.campaign != null) {
            utmParams.put(UTM_CAMPAIGN, attribution.campaign);
        }
        if (attribution.network != null) {
            utmParams.put(UTM_SOURCE, attribution.network);
        }
        if (attribution.adgroup != null) {
            utmParams.put(UTM_MEDIUM, attribution.adgroup);
        }
        if (attribution.creative != null) {
            utmParams.put(UTM_CONTENT, attribution.creative);
        }
        if (attribution.clickLabel != null) {
            utmParams.put(UTM_TERM, attribution.clickLabel);
        }
        return utmParams;
    }

    /**
     * Pairs are joined with & in the fixed order campaign, source, medium, content, term, with
     * values appended unencoded. If all fields are null the result is an empty string.
     */
    public static String getUtmString(AdjustAttribution attribution) {
        if (attribution == null) {
            return null;
        }

        List<String> utmParams = new ArrayList<>();
        if (attribution.campaign != null) {
            utmParams.add(UTM_CAMPAIGN + "=" + attribution.campaign);
        }
        if (attribution.network != null) {
            utmParams.add(UTM_SOURCE + "=" + attribution.network);
        }
        if (attribution.adgroup != null) {
            utmParams.add(UTM_MEDIUM + "=" + attribution.adgroup);
        }
        if (attribution.creative != null) {
            utmParams.add(UTM_CONTENT + "=" + attribution.creative);
        }
        if (attribution.clickLabel != null) {
            utmParams.add(UTM_TERM + "=" + attribution.clickLabel);
        }
        return TextUtils.join("&", utmParams);
    }
}
