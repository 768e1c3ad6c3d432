/*
 * Fetches unread-message and overdue-reminder counts for a token on the IntentService worker
 * thread and reports them back through a ResultReceiver carried in the start intent.
 * onHandleIntent calls getNotifications, packs both counts into a BadgesParcelable stored under
 * BADGE_VALUES, and sends RESULT_SUCCESS, or sends RESULT_FAILED if the lookup throws.
 */
package com.calnorel.badge;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.sb.data.client.notifications.Badges;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Badge;
import com.calnorel.util.Log;

public class BadgesService extends IntentService {

    public static final String RESULT_RECEIVER_EXTRA = "RESULT_RECEIVER_EXTRA";
    public static final String BADGE_VALUES = "BADGE_VALUES";

    public static final int RESULT_FAILED = -1;
    public static final int RESULT_SUCCESS = 1;

    public BadgesService() {
        super(BadgesService.class.getSimpleName());
    }

    /**
     * Delegates straight to Badge.getBadges; any SbException propagates to onHandleIntent, which
     * turns it into a RESULT_FAILED reply.
     */
    public Badges getNotifications(String token) throws SbException {
        return Badge.getBadges(token);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The starter must put the ResultReceiver under RESULT_RECEIVER_EXTRA and the token
            // under the "TOKEN" extra.
            final ResultReceiver receiver = intent.getParcelableExtra(RESULT_RECEIVER_EXTRA);
            Bundle bundle = new Bundle(1);

            try {
                Badges notifications =   getNotifications(intent.getStringExtra("TOKEN"));
                // When the lookup returns null, nothing is sent, so the receiver hears neither
                // success nor failure.
                if  ( notifications != null ){
                    bundle.putParcelable(BADGE_VALUES, new BadgesParcelable(notifications.getUnreadMessages(), notifications.getOverdueReminders()));
                    receiver.send(RESULT_SUCCESS, bundle);
                }

            } catch (Exception e) {
                Log.i("ReminderService","Could not get reminders", e);
                // The bundle is still empty here, so a receiver must not read BADGE_VALUES when
                // the code is RESULT_FAILED.
                receiver.send(RESULT_FAILED,bundle);
            }

        }
    }


    public static class BadgesParcelable implements Parcelable {

        int unreadMessages = 0;
        int overdueReminders = 0;

        protected BadgesParcelable(int unreadMessages, int overdueReminders) {
            this.unreadMessages = unreadMessages;
            this.overdueReminders = overdueReminders;
        }

        /**
         * Reads in the same order writeToParcel writes, unreadMessages then overdueReminders;
         * changing the order on one side only would swap the two counts.
         */
        protected BadgesParcelable(Parcel in) {
            this.unreadMessages = in.readInt();
            this.overdueReminders = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(unreadMessages);
            dest.writeInt(overdueReminders);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Sums both counts, for example 3 unread messages plus 2 overdue reminders gives 5.
         */
        public int getTotalCount(){
           return unreadMessages + overdueReminders;
        }

        public int getUnreadMessages() {
            return unreadMessages;
        }

        public int getOverdueReminders() {
            return overdueReminders;
        }

        public static final Creator<BadgesParcelable> CREATOR = new Creator<BadgesParcelable>() {
            @Override
            public BadgesParcelable createFromParcel(Parcel in) {
                return new BadgesParcelable(in);
            }

            @Override
            public BadgesParcelable[] newArray(int size) {
                return new BadgesParcelable[size];
            }
        };


    }

    public enum BadgeType {
        UNREAD_MESSAGES,
        OVERDUE_REMINDER,
        NONE;
    }
}
