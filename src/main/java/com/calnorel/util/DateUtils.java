package com.calnorel.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as shown to the user, in the device's locale and time zone.
 */
public class DateUtils {

    /**
     * A date without time in medium form, for example "Jan 5, 2015" in US English. Null gives "".
     */
    public static String formatSimpleDate(Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * How long ago the date was, for example "5 minutes ago" or "Yesterday"; dates more than a
     * week back are given as a date. Null gives "".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS)
                .toString();
    }
}
