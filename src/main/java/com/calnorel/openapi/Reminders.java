/*
 * Calls the reminder endpoints: it lists reminders, creates one for a document after a delay in
 * minutes, and cancels or completes one by id. Create returns the server's Reminder object, while
 * cancel and complete report success only when the body is exactly OK.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

public class Reminders extends SbAbstractOpenApi {

    public static List<ReminderDisplay> getReminders(String token) throws SbException {
        return new SbGetRequest().execute("reminder.{format}?token={token}", List.class, FORMAT, token);
    }

    public static Reminder setReminder(String token, int documentId, int minutes, boolean repeat) throws SbException {
        String url = "reminder/new.{format}?documentId={documentId}&minutes={minutes}&token={token}";

        if (repeat) {
            // The repeat flag is a literal query pair, so it needs no extra argument and the
            // argument order for the other placeholders stays the same.
            url += "&repeating=1";
        }

        // Arguments follow the template's placeholder order: format, documentId, minutes, then
        // token.
        return new SbPostRequest().execute(url, Reminder.class, FORMAT, documentId, minutes, token);
    }

    public static boolean cancelReminder(String token, int reminderId) throws SbException {
        // reminderId is passed first because its placeholder comes before format in the path.
        String response = new SbPostRequest().execute("reminder/{reminderId}/cancel.{format}?token={token}", String.class, reminderId, FORMAT, token);
        return ok(response);
    }

    public static boolean completeReminder(String token, int reminderId) throws SbException {
        String response = new SbPostRequest().execute("reminder/{reminderId}/complete.{format}?token={token}", String.class, reminderId, FORMAT, token);
        return ok(response);
    }

}
