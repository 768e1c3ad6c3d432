/*
 * Wraps the billing endpoints for listing purchase options, registering store purchases and
 * reading billing history. Each method builds one GET or POST request whose trailing arguments
 * fill the template placeholders in order, with "json" filling {format}. The purchase-option
 * lookups differ only in their query flags: isTeacher=true selects the teacher variant and
 * listSignupPrices=true is sent without a token.
 */
package com.calnorel.openapi;

import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumRecord;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

public class Billing extends SbAbstractOpenApi {

    public static List<PremiumPurchaseDescription> getPurchaseOptions(String token) throws SbException {
        return new SbGetRequest().execute("billing/purchaseOptions.{format}?token={token}",
                List.class, "json", token);
    }

    public static List<PremiumPurchaseDescription> getPurchaseOptionsForTeacher(String token) throws SbException {
        return new SbGetRequest().execute("billing/purchaseOptions.{format}?token={token}&isTeacher=true",
                List.class, "json", token);
    }

    public static boolean registerStudyGuidePurchase(String token, int docId, String receiptData, String signature, int receiptIndexNumber) throws SbException {
        // Returns a success flag that ok derives from the String response, whereas
        // registerMobilePurchase below returns the updated UserBillingInfo.
        return ok(new SbPostRequest().execute("billing/purchaseDocument.{format}?token={token}&documentID={docId}&receiptData={receiptData}&signature={signature}&receiptIndexNumber={receiptIndexNumber}",
                String.class, "json", token, docId, receiptData, signature, receiptIndexNumber));
    }

    public static UserBillingInfo registerMobilePurchase(String token, String receiptData, String signature, PremiumLevel premiumLevel, int timePeriod, int receiptIndexNumber) throws SbException {
        // After "json", the six values map in order onto token, receiptData, signature,
        // premiumLevel, timePeriod and receiptIndexNumber.
        return new SbPostRequest().execute("billing/registerMobilePurchase.{format}?token={token}&receiptData={receiptData}&signature={signature}&premiumLevel={premiumLevel}&timePeriod={timePeriod}&receiptIndexNumber={receiptIndexNumber}",
                UserBillingInfo.class, "json", token, receiptData, signature, premiumLevel, timePeriod, receiptIndexNumber);
    }

    public static List<PremiumRecord> getBillingHistory(String token) throws SbException {
        // Sent as a POST although it only reads; the event_types filter is fixed to DOCUMENT, so
        // only document events are requested.
        return new SbPostRequest().execute("billing/history.{format}?token={token}&event_types=DOCUMENT",
                List.class, "json", token);
    }

    public static List<PremiumPurchaseDescription> getSignupPurchaseOptions(boolean teacher) throws SbException {
        // No token is sent here; for teacher=true the URL becomes
        // billing/purchaseOptions.{format}?listSignupPrices=true&isTeacher=true, and "json" is the
        // only value supplied.
        String url = "billing/purchaseOptions.{format}?listSignupPrices=true";
        if (teacher) {
            url += "&isTeacher=true";
        }
        return new SbGetRequest().execute(url,
                List.class, "json");

    }

    public static PremiumPurchaseDescription getPurchaseOption(String productId) throws SbException {
        // productId fills the path placeholder first, then "json" fills {format}; no query
        // parameters follow the trailing question mark.
        return new SbGetRequest().execute("billing/purchaseOptions/{productId}.{format}?",
                PremiumPurchaseDescription.class, productId, "json");
    }

}
