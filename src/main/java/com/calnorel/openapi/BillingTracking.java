/*
 * Sends billing-popup tracking pings to the server, one endpoint per popup name. Each single-token
 * method issues a GET to billingPopup/<name> and turns the String reply into a boolean through ok.
 * The two-argument offline-mode form instead POSTs an offsets string and returns the server's
 * Boolean directly. The network receiver's background task calls that form and clears the stored
 * offline events only when the call returns without throwing.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

public class BillingTracking extends SbAbstractOpenApi {

    /** send the notifyFilters ping */
    public static boolean notifyBillingFilter(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/filters.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingSetReminder(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/set_reminder.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingOfflineMode(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/offline_mode.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingOfflineMode(String token, String data) throws SbException {
        // Shares the offline_mode path with the one-argument overload and differs only by request
        // method and the added offsets parameter.
        return new SbPostRequest().execute("billingPopup/offline_mode.{format}?token={token}&offsets={data}", Boolean.class, "json", token, data);
    }

    public static boolean notifyBillingEnhancedFormatting(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/enhanced_formatting.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingAccountPage(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/accountpage.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingDownloadMaterials(String token) throws SbException {
        // The method name says download materials, but the endpoint path is download_original.
        return ok(new SbGetRequest().execute("billingPopup/download_original.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingHideCardFilters(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/hide_card.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingDoubleSidedMedia(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/double_sided_media.{format}?token={token}", String.class, "json", token));
    }

    public static boolean notifyBillingSlidingMenu(String token) throws SbException {
        return ok(new SbGetRequest().execute("billingPopup/sliding_menu.{format}?token={token}", String.class, "json", token));
    }

}
