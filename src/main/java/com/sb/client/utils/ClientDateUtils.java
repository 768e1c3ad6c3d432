package com.sb.client.utils;

import java.util.Date;

public class ClientDateUtils {

    /**
     * All durations are in milliseconds. ONE_DAY is 86,400,000 and fits in an int, but ONE_YEAR is
     * 31,536,000,000, so its L suffix is needed to avoid int overflow. A year here is always 365
     * days.
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static final long ONE_HOUR = 1000 * 60 * 60;
    private static final long ONE_MIN = 1000 * 60;
    private static final long ONE_YEAR = 60 * 60 * 24 * 365 * 1000L;
    private static final String[] FULL_MONTHS = new String[]{
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"
    };

    /**
     * Adds a particular number of days on to a Date.
     *
     * @return Date days after the date given
     */
    public static Date addDays(Date d, long days) {

        // add the specified number of days to the date
        long newMillis = (d.getTime()) + (days * ONE_DAY);

        // Days are fixed 24-hour spans, so across a daylight-saving change the local clock time
        // moves by an hour. The argument is left unchanged.
        return new Date(newMillis);

    }

    /**
     * Adds a particular number of hours to a Date.
     *
     * @return Date hours after the date given
     */
    public static Date addHours(Date d, long hours) {

        // add the specified number of hours to the date
        long newMillis = (d.getTime()) + (hours * ONE_HOUR);

        return new Date(newMillis);

    }

    /**
     * Adds a particular number of minutes to a Date.
     *
     * @return Date minutes after the date given
     */
    public static Date addMinutes(Date d, long min) {

        // add the specified number of minutes to the date
        long newMillis = (d.getTime()) + (min * ONE_MIN);

        return new Date(newMillis);

    }

    /**
     * Adds a specified number of years to a Date.
     *
     * @return Date years after the date given
     */
    public static Date addYears(Date d, long y) {

        // add the specified number of millis to date
        long newMillis = (d.getTime()) + (y * ONE_YEAR);

        // Each year is 365 days, so leap days shift the result: one year after 1 March 2023 lands
        // on 29 February 2024.
        return new Date(newMillis);

    }

    /**
     * Adds a number of months to the given Date, modifying it.
     *
     * @return Date months after the date given
     */
    public static Date addMonths(final Date date, final int months) {
        // Mutates and returns the caller's Date. setMonth carries overflow into the year and day,
        // so 31 January plus one month becomes 2 or 3 March, depending on leap year.
        date.setMonth(date.getMonth() + months);
        return date;
    }

    /**
     * Given a Date, gets the UTC month of that day.
     * <p/>
     * Manipulating Date objects with getMonth(), setMonth() are not truly
     * operating with the UTC month.
     */
    public static int getUTCMonth(Date d) {
        // toGMTString gives "d mon yyyy hh:mm:ss GMT", e.g. "3 Feb 2024 14:05:09 GMT", so token 1
        // is the month abbreviation. An unmatched token falls through to 11.
        String [] fullUTCDate = d.toGMTString().split(" ");
        if (fullUTCDate[1].equals("Jan")){
            return 0;
        } else if (fullUTCDate[1].equals("Feb")){
            return 1;
        } else if (fullUTCDate[1].equals("Mar")){
            return 2;
        } else if (fullUTCDate[1].equals("Apr")){
            return 3;
        } else if (fullUTCDate[1].equals("May")){
            return 4;
        } else if (fullUTCDate[1].equals("Jun")){
            return 5;
        } else if (fullUTCDate[1].equals("Jul")){
            return 6;
        } else if (fullUTCDate[1].equals("Aug")){
            return 7;
        } else if (fullUTCDate[1].equals("Sep")){
            return 8;
        } else if (fullUTCDate[1].equals("Oct")){
            return 9;
        } else if (fullUTCDate[1].equals("Nov")){
            return 10;
        } else if (fullUTCDate[1].equals("Dec")){
            return 11;
        }
        return 11;
    }

    /**
     * Note that the return value of this method is really 1900 off. Please add
     * 1900 if you want the real year.
     * <p/>
     * Manipulating Date objects with getYear(), setYear() are not truly
     * operating with the UTC date.
     *
     * @return Real year - 1900
     */
    public static int getUTCYear(Date d) {
        String [] fullUTCDate = d.toGMTString().split(" ");
        // Matches the Date.getYear convention: 2024 gives 124.
        return Integer.parseInt(fullUTCDate[2]) - 1900;
    }

    /**
     * Given a Date, gets the UTC month day of that day.
     * <p/>
     * Manipulating Date objects with getDate(), setDate() are not truly
     * operating with the UTC date.
     */
    public static int getUTCDay(Date d) {
        String [] fullUTCDate = d.toGMTString().split(" ");
        // The day token has no leading zero, so it is one or two digits.
        return Integer.parseInt(fullUTCDate[0]);
    }

    /**
     * Creates a fake UTC date that you can work with to correctly manipulate
     * dates.
     */
    public static Date getHackUTCDate(int month, int day, int year, int hours, int min, int sec) {
        // year counts from 1900 and month from 0, as Date.UTC expects. The month is applied
        // afterwards through setMonth, which works on local-time fields, so a day past the end of
        // the target month rolls into the next one.
        Date date = new Date(Date.UTC(year, 0, day, hours, min, sec));
        date.setMonth(month);
        return date;
    }

    /**
     * Creates a UTC date from the given fields.
     */
    public static Date getNormalUTCDate(int month, int day, int year, int hours, int min, int sec) {
        // For example (1, 29, 124, 0, 0, 0) gives 29 February 2024 00:00 UTC.
        return new Date(Date.UTC(year, month, day, hours, min, sec));
    }

    /**
     * Creates a fake UTC date that you can work with to correctly manipulate
     * dates.
     */
    public static Date getHackUTCDate(Date d, int hours, int min, int sec) {
        return getHackUTCDate(getUTCMonth(d), getUTCDay(d), getUTCYear(d), hours, min, sec);
    }

    /**
     * Creates a fake UTC date that you can work with to correctly manipulate
     * dates. The time is kept the same. The date is set to what the date will
     * be in UTC.
     */
    public static Date getHackUTCDate(Date d) {
        // Mixes the UTC calendar date with the local clock fields of d.
        return getHackUTCDate(getUTCMonth(d), getUTCDay(d), getUTCYear(d), d.getHours(), d.getMinutes(), d.getSeconds());
    }

    /**
     * Creates a normal UTC date.
     */
    public static Date getUTCDateNow() {
        Date d = new Date();
        // The local wall-clock fields are reinterpreted as UTC, so the result equals the current
        // instant only when the default zone is UTC.
        return convertToNormalUTCDate(d);
    }

    /**
     * Creates a UTC date on the UTC day of the given Date with the given time.
     */
    public static Date getNormalUTCDate(Date d, int hours, int min, int sec) {
        return getNormalUTCDate(getUTCMonth(d), getUTCDay(d), getUTCYear(d), hours, min, sec);
    }

    /**
     * Converts a java.util.Date into a UTC date with the given time.
     */
    public static Date convertToNormalUTCDate(Date d, int hours, int min, int sec) {
        return getNormalUTCDate(d.getMonth(), d.getDate(), d.getYear(), hours, min, sec);
    }

    /**
     * Converts a java.util.Date into a UTC date.
     */
    public static Date convertToNormalUTCDate(Date d) {
        // Reads local fields: 09:00 in a UTC-5 zone (14:00 UTC) becomes 09:00 UTC.
        return getNormalUTCDate(d.getMonth(), d.getDate(), d.getYear(), d.getHours(), d.getMinutes(), d.getSeconds());
    }

    /**
     * Gets the day of the week for UTC dates in the correct time zone.
     */
    public static String getUTCDayOfTheWeek(Date d) {
        // getTimezoneOffset is in minutes, positive west of UTC. Adding it makes the local
        // toString show the UTC fields, whose first token is the weekday abbreviation.
        return (new Date(d.getTime() + (d.getTimezoneOffset() * 60 * 1000))).toString().split(" ")[0];
    }

    public static String getUTCMonthString(Date d) {
        return d.toGMTString().split(" ")[1];
    }

    public static String getUTCTimeString(Date d) {
        String fullUTCDate = d.toGMTString();
        // Offsets count from the end because the day is one or two digits. In "3 Feb 2024 14:05:09
        // GMT" (length 23) the hour sits at 11-13 and the minute at 14-16, giving "2:05 pm". Hour
        // 0 shows as 12 am.
        int size = fullUTCDate.length();
        int timeSize = size - 12;
        int timeSize2 = size - 10;
        int timeSize3 = size - 9;
        int timeSize4 = size - 7;
        int hour = Integer.parseInt(fullUTCDate.substring(timeSize, timeSize2)) % 12;
        if (hour == 0) { hour = 12; }
        return hour + ":" + fullUTCDate.substring(timeSize3, timeSize4) + " " + (Integer.parseInt(fullUTCDate.substring(timeSize, timeSize2)) > 11 ? "pm" : "am");
    }

    public static int getUTCHour(Date d) {
        String fullUTCDate = d.toGMTString();
        String[] timeSize = fullUTCDate.split(" ");
        String[] time = timeSize[3].split(":");
        // Token 3 is the hh:mm:ss part of the GMT string.
        return Integer.parseInt(time[0]);
    }

    public static int getUTCMin(Date d) {
        String fullUTCDate = d.toGMTString();
        String[] timeSize = fullUTCDate.split(" ");
        String[] time = timeSize[3].split(":");
        return Integer.parseInt(time[1]);
    }

    public static int getUTCSec(Date d) {
        String fullUTCDate = d.toGMTString();
        String[] timeSize = fullUTCDate.split(" ");
        String[] time = timeSize[3].split(":");
        return Integer.parseInt(time[2]);
    }

    /**
     * Returns a String representation of a the time in a Date on this
     * particular server being ran in that server's correct time zone.
     *
     * @param date The server's time zone Date.
     * @return String representation of the time.
     */
    public static String getLocalTimeString(Date date) {
        // Uses the default time zone; hours 12 to 23 are pm.
        String postIndicator = date.getHours() > 11 ? "pm" : "am";
        return getBaseLocalTimeString(date) + " " + postIndicator;
    }

    /**
     * Returns a String representation of a the time in a Date on this
     * particular server being ran in that server's correct time zone.
     *
     * @param date The server's time zone Date.
     * @return String representation of the time with seconds.
     */
    public static String getLocalLongTimeString(Date date) {
        int sec = date.getSeconds();
        String secs = String.valueOf(sec);
        secs = (sec < 10) ? "0" + secs : secs;
        String postIndicator = date.getHours() > 11 ? "pm" : "am";
        return getBaseLocalTimeString(date) + ":" + secs + " " + postIndicator;
    }

    private static String getBaseLocalTimeString(Date date) {
        int hour = date.getHours() % 12;
        hour = (hour == 0) ? 12 : hour;
        int min = date.getMinutes();
        String mins = String.valueOf(min);
        mins = (min < 10) ? "0" + mins : mins;
        return hour + ":" + mins;
    }

    /**
     * Creates the first part of the date string that says mm-dd-yy
     *
     * @return string yet to be filled
     */
    public static String dateString(Date date) {
        // Month and day are two digits, with a trailing space. The year is getYear() minus 100, so
        // 12 January 2009 gives "01-12-09 ".
        String mon = (date.getMonth() + 1) < 10 ? "0" + (date.getMonth() + 1) : (date.getMonth() + 1) + "";
        String daa = date.getDate() < 10 ? "0" + date.getDate() : date.getDate() + "";

        int year = date.getYear() % 100;
        if (year < 10) {
            return (mon + "-" + daa + "-0" + (date.getYear() - 100) + " ");
        } else {
            return (mon + "-" + daa + "-" + (date.getYear() - 100) + " ");
        }
    }

    /**
     * Creates the time string that says 5:00 pm
     *
     * @return the time string
     */
    public static String timeString(Date date) {
        // Hour 0 shows as 12 am and 12 as 12 pm. Hours 13 to 23 drop 12, so 17:05 gives "5:05 pm".
        // The hour is not padded.
        String hour = "";
        String AmPmString = " pm";

        // if the hour is 0
        if (date.getHours() == 0) {
            hour = "12";
            AmPmString = " am";
        }
        // if the hour is 12
        else if (date.getHours() == 12) {
            hour = "12";
        }
        // if the hour is greater than 12
        else if (date.getHours() > 12) {
            // subtract 12 hours
            int newHour = date.getHours() - 12;

            // take the mod of this number
            newHour = newHour % 12;

            // set the hour to this number
            hour = newHour + "";

        }
        // if the hour is less than 12 and not zero
        else {
            hour = date.getHours() + "";
            AmPmString = " am";

        }

        // add the minutes after a colon
        String minutes = ":" + date.getMinutes();

        // if there is only one digit in the minutes
        if (minutes.length() == 2) {
            minutes = ":0" + date.getMinutes();
        }

        String time = hour + minutes + AmPmString;

        // return the time
        return time;

    }

    /**
     * Creates a string that lists the time and date of the given day like so:
     * <p/>
     * 5:00 pm Tuesday
     */
    public static String timeAndDayString(Date date) {
        // get the day and time string
        String dateString = timeString(date) + " " + getDayOfWeek(date);

        // return the date string.
        return dateString;
    }

    /**
     * Creates one long slab of time. It says m-d-yy H:MM am/pm
     *
     * @return String to build
     */
    public static String longDateString(Date date) {

        // create the string
        String dateStr = "";

        // if the two-digit year needs a leading zero
        if ((date.getYear() % 100) < 10) {
            // Unlike dateString, month and day are not padded: 9 March 2009 at 17:05 gives "3-9-09
            // 5:05 pm".
            dateStr = (date.getMonth() + 1) + "-" + date.getDate() + "-0"
                    + (date.getYear() - 100);
        }

        // otherwise
        else {
            dateStr = (date.getMonth() + 1) + "-" + date.getDate() + "-"
                    + (date.getYear() - 100);
        }

        // set the hour variable
        String hourStr = null;

        // set am pm text
        String apmText = "pm";

        // if the hour is 0
        if (date.getHours() == 0) {
            hourStr = "12";
            apmText = "am";
        }
        // if the hour is 12
        else if (date.getHours() == 12) {
            hourStr = "12";
        }
        // if the hour is less than 12
        else if (date.getHours() < 12) {
            hourStr = date.getHours() + "";
            apmText = "am";
        }
        // if the hour is greater than 12
        else {
            // subtract 12 hours
            int newHour = date.getHours() - 12;

            // take the mod of this number
            newHour = newHour % 12;

            // set the hour to this number
            hourStr = newHour + "";
        }

        // set the minute string variable
        String minuteStr = ":" + date.getMinutes();

        // if the minutes are less than ten
        if (minuteStr.length() == 2) {
            minuteStr = ":0" + date.getMinutes();
        }

        // build the day string
        String dayStr = hourStr + minuteStr + " " + apmText;

        // return the date string.
        return dateStr + " " + dayStr;
    }

    /**
     * Creates a date string that says Mon dd, yyyy
     */
    public static String shortDateString(Date date) {
        if (date != null) {
            String[] dateSplit = date.toString().split(" ");
            // Date.toString is "EEE MMM dd HH:mm:ss zzz yyyy" in the default zone, so tokens 1, 2
            // and 5 are month, day and year. Null gives an empty string.
            return dateSplit[1] + " " + dateSplit[2] + ", " + dateSplit[5];
        }
        return "";
    }

    /**
     * Creates a date string that says Mon dd
     */
    public static String miniDateString(Date date) {
        if (date != null) {
            String[] dateSplit = date.toString().split(" ");
            return dateSplit[1] + " " + dateSplit[2];
        }
        return "";
    }

    /**
     * Format the date string to display in the style for send message in the
     * Message Log
     *
     * @return formatted post date string for a forum reply.
     */
    public static String forumDateString(Date date) {
        Date today_dt = new Date();
        Date yesterday_dt = new Date(today_dt.getTime() - (24 * 60 * 60 * 1000));
        // Compares UTC calendar fields, and yesterday is exactly 24 hours back. Differences are
        // taken between the hour, minute or second fields of the same UTC day, not from elapsed
        // milliseconds.
        if ((getUTCYear(date) == getUTCYear(today_dt))
                && (getUTCMonth(today_dt) == getUTCMonth(date))
                && (getUTCDay(date) == getUTCDay(today_dt))) {
            int dHour = getUTCHour(today_dt) - getUTCHour(date);
            if (dHour == 0) {
                int dMin = getUTCMin(today_dt) - getUTCMin(date);
                if (dMin <= 1) {
                    int dSec = dMin * 60 + getUTCSec(today_dt) - getUTCSec(date);
                    return "Posted" + " " + dSec + " " + "seconds ago.";
                } else {
                    return "Posted" + " " + dMin + " " + "minutes ago.";
                }
            } else if (dHour == 1) {
                return "Posted 1 hour ago.";
            } else {
                return "Posted" + " " + dHour + " " + "hours ago.";
            }
        } else if ((getUTCYear(date) == getUTCYear(yesterday_dt))
                && (getUTCMonth(yesterday_dt) == getUTCMonth(date))
                && (getUTCDay(date) == getUTCDay(yesterday_dt))) {
            return "Posted yesterday.";
        } else {
            return "Posted " + shortDateString(date) + ".";
        }
    }

    /**
     * Gives a string recency like '1 hour', '3 minutes', 'yesterday', etc.
     */
    public static String getTimeRecency(Date date) {

        // create today's date
        Date today = new Date();

        // create yesterday's date
        Date yesterday = new Date(today.getTime() - 86400000);

        // if the date is today
        if ((date.getYear() == today.getYear())
                && (today.getMonth() == date.getMonth())
                && (date.getDate() == today.getDate())) {

            // create a recency variable
            int recency = today.getHours() - date.getHours();

            // if the recency is 0
            if (recency == 0) {

                // get recency in minutes
                recency = today.getMinutes() - date.getMinutes();

                // if the recency is not 0
                if (recency != 0) {
                    return recency + " minute" + (recency > 1 ? "s" : "");
                }

                // create recency in seconds
                recency = today.getSeconds() - date.getSeconds();

                // return recency in seconds
                return recency + " seconds";
            } else if (recency == 1) {
                return "1 hour";
            } else {

                // return recency in hours
                return recency + " hours";
            }
        } else if ((date.getYear() == (yesterday.getYear()))
                && (yesterday.getMonth() == (date.getMonth()))
                && (date.getDate() == (yesterday.getDate()))) {
            return "yesterday";
        } else {
            // return a brief date
            return shortDateString(date);
        }

    }

    /**
     * Format the date string to display in the style similar to reviewOn
     * EX. Today, Yesterday, 01-12-09
     *
     * @return formatted date string
     */
    public static String shortDateWithRecency(Date date) {
        Date today_dt = new Date();
        Date yesterday_dt = new Date(today_dt.getTime() - (24 * 60 * 60 * 1000));
        if (((date.getYear() == today_dt.getYear()) && (today_dt.getMonth() == date
                .getMonth()))
                && (today_dt.getDate() == date.getDate())) {
            return "Today";
        } else if ((date.getYear() == yesterday_dt.getYear())
                && (yesterday_dt.getMonth() == date.getMonth())
                && (yesterday_dt.getDate() == (date.getDate()))) {
            return "Yesterday";
        } else {
            return dateString(date);
        }
    }

    /**
     * Format the date string to display in the style similar to reviewOn
     * EX. Tomorrow 5:00 pm, Today 5:00 pm, Yesterday 5:00 pm, 1 day ago ...
     *
     * @return formatted date string
     */
    public static String reminderDateString(Date date) {
        Date today_dt = new Date();
        Date yesterday_dt = new Date(today_dt.getTime() - (24 * 60 * 60 * 1000));
        Date tomorrow_dt = new Date(today_dt.getTime() + (24 * 60 * 60 * 1000));
        // Start of yesterday and the last second of tomorrow, both in local time.
        Date yesterdayMidnight_dt = new Date(yesterday_dt.getYear(), yesterday_dt.getMonth(), yesterday_dt.getDate());
        Date tomorrowMidnight_dt = new Date(tomorrow_dt.getYear(), tomorrow_dt.getMonth(), tomorrow_dt.getDate(), 23, 59, 59);
        //if date is after the end of tomorrow
        if (date.after(tomorrowMidnight_dt)) {
            return miniDateString(date);
        } else if ((date.getYear() == tomorrow_dt.getYear())
                && (tomorrow_dt.getMonth() == date.getMonth())
                && (tomorrow_dt.getDate() == date.getDate())) {
            return "Tomorrow " + timeString(date);
        } else if (((date.getYear() == today_dt.getYear()) && (today_dt.getMonth() == date
                .getMonth()))
                && (today_dt.getDate() == date.getDate())) {
            return "Today " + timeString(date);
        } else if ((date.getYear() == yesterday_dt.getYear())
                && (yesterday_dt.getMonth() == date.getMonth())
                && (yesterday_dt.getDate() == (date.getDate()))) {
            return "Yesterday " + timeString(date);
        } else {
            // Whole 24-hour spans between date and the start of yesterday, truncated toward zero.
            int days = (int) ((yesterdayMidnight_dt.getTime() - date.getTime()) / (24 * 60 * 60 * 1000));
            if (days == 1) {
                return "1 day ago";
            }
            return days + " days ago";
        }
    }

    /**
     * Is this date today UTC?
     */
    public static boolean isToday(Date date) {
        Date today = new Date();
        // Compares today's local fields with the UTC fields of date, so near midnight the two
        // calendars can disagree.
        return (
                (today.getYear() == ClientDateUtils.getUTCYear(date)) &&
                        (today.getMonth() == ClientDateUtils.getUTCMonth(date)) &&
                        (today.getDate() == ClientDateUtils.getUTCDay(date)));
    }

    public static boolean beforeTodayUTC(Date d) {

        // today holds local fields reinterpreted as UTC, so d's UTC day is compared with the local
        // calendar day. Year decides first, then month, then day; the same day gives false.
        Date today = ClientDateUtils.convertToNormalUTCDate(new Date());
        if (ClientDateUtils.getUTCYear(d) < ClientDateUtils.getUTCYear(today)) { return true; }
        if (ClientDateUtils.getUTCYear(d) > ClientDateUtils.getUTCYear(today)) {
            return false;
        }

        if (ClientDateUtils.getUTCMonth(d) < ClientDateUtils.getUTCMonth(today)) { return true; }
        if (ClientDateUtils.getUTCMonth(d) > ClientDateUtils.getUTCMonth(today)) {
            return false;
        }

        if (ClientDateUtils.getUTCDay(d) < ClientDateUtils.getUTCDay(today)) { return true; }
        if (ClientDateUtils.getUTCDay(d) > ClientDateUtils.getUTCDay(today)) {
            return false;
        }

        return false;
    }

    /**
     * Gets the integer year.
     *
     * @return Integer date of the year
     */
    public static int getYear() {
        Date date = new Date();
        return date.getYear() + 1900;
    }

    public static boolean isOverdue(Date date) {
        Date today = new Date();
        // Strictly after: a date equal to now is not overdue.
        return today.after(date);
    }

    /**
     * Gets the integer month.
     *
     * @return Integer date of the month
     */
    public static int getMonth() {
        Date date = new Date();
        return date.getMonth() + 1;
    }

    /**
     * Gets the day of the week in String.
     */
    public static String getDayOfWeek(Date date) {
        switch (date.getDay()) {

            case 0:
                return "Sunday";

            case 1:
                return "Monday";

            case 2:
                return "Tuesday";

            case 3:
                return "Wednesday";

            case 4:
                return "Thursday";

            case 5:
                return "Friday";

            // Any value outside 0 to 5 returns Saturday.
            default:
            case 6:
                return "Saturday";
        }
    }

    /**
     * Gets a string version of the date.
     *
     * @return month, day, year message
     */
    public static String getFullDate(Date date) {
        // getMonth is 0-based, so it indexes FULL_MONTHS directly.
        return FULL_MONTHS[date.getMonth()] + " " + date.getDate() + ", "
                + (date.getYear() + 1900);
    }

    /**
     * Find the number of days between the given Dates
     *
     * @param d1 Start Date
     * @param d2 End Date
     * @return days between dates
     */
    public static int daysBetween(Date d1, Date d2) {
        // Fixed 24-hour days truncated toward zero: 47 hours gives 1, and d2 before d1 gives a
        // negative count.
        return ((int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24)));
    }

}
