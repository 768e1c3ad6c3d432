/*
 * Sends analytics events to the Facebook SDK through one AppEventsLogger, created on first use and
 * bound to the application context. Each public method builds a Bundle of parameters and logs one
 * standard event: checkout started, purchase completed, content viewed or registration completed.
 * The private constructor keeps the class from being instantiated, so all calls go through the
 * static methods.
 */
package com.calnorel.util;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.calnorel.SbApplication;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookLoggerUtils {

    private static AppEventsLogger appEventsLogger;

    private FacebookLoggerUtils() {}

    /**
     * Built on the first logging call rather than at class load, so SbApplication's context must
     * be available by then; later calls reuse the same logger.
     */
    private static AppEventsLogger getAppEventsLogger() {
        if (appEventsLogger == null) {
            appEventsLogger = AppEventsLogger.newLogger(SbApplication.getAppContext());
        }
        return appEventsLogger;
    }

    public static void pricingButtonClicked(String contentType, double facebookUsdValue) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        // The price is sent as the event's value, alongside the content type parameter.
        getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, facebookUsdValue, params);
    }
    
    public static void purchaseCompleted(String contentType, double facebookUsdValue) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        // The currency comes from Locale.US, US dollars, matching the USD value callers pass;
        // BigDecimal.valueOf uses the double's string form, so 9.99 is logged as 9.99.
        getAppEventsLogger().logPurchase(BigDecimal.valueOf(facebookUsdValue), Currency.getInstance(Locale.US), params);
    }
    
    public static void documentViewed(String docType, int docId) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, docType);
        // The document id is stored as an int under the content id key.
        params.putInt(AppEventsConstants.EVENT_PARAM_CONTENT_ID, docId);
        getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
    }

    public static void successfulRegistration(String regMethod) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, regMethod);
        getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
    }
}
