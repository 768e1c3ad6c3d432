/*
 * Queues user-activity records and sends them to the server on a background thread, so callers
 * never wait on the network. postUserActivity and its wrappers add an event to a shared static
 * queue under that queue's lock, and start a QueueProcessor thread if none is running. That thread
 * drains the queue one event at a time through logUserActivity and logs each result. When it finds
 * the queue empty it clears sQueueProcessor under the same lock, so the next post starts a fresh
 * thread. Events go out in queued order, and a failed event is logged, not retried.
 */
package com.calnorel.openapi;

import android.text.TextUtils;

import com.sb.data.client.common.UserActivityEnum;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.Queue;

public class UserActivity extends SbAbstractOpenApi {

    private static final String TAG = "UserActivity";
    /**
     * Shared by posting threads and the processor thread; every read and write happens inside
     * synchronized(mEventQueue).
     */
    private static final Queue<UserActivityEvent> mEventQueue = new LinkedList<UserActivityEvent>();
    /**
     * Non-null only while a processor thread is draining the queue; it is read and written only
     * under the queue lock.
     */
    private static Thread sQueueProcessor;

    /**
     * The null check shares a lock with the processor's decision to exit, so an event added just
     * as the processor finds the queue empty still gets a new thread.
     */
    public static void postUserActivity(final String token, final UserActivityEnum userActivityType, final String note) {
        synchronized (mEventQueue) {
            mEventQueue.add(new UserActivityEvent(token, userActivityType, note));
            if(sQueueProcessor == null) {
                sQueueProcessor = new Thread(new QueueProcessor());
                sQueueProcessor.start();
            }
        }
    }

    /**
     * Note format is "studyguide;<id>"; for example, id 42 gives "studyguide;42".
     */
    public static void postUpgradeFromStudyGuide(final String token, final int studyGuideId) {
        postUserActivity(token, UserActivityEnum.TRIGGER_BILLING_POPUP, "studyguide;" + studyGuideId);
    }

    public static void postViewUnpurchasedStudyGuide(final String token, final int studyGuideId) {
        postUserActivity(token, UserActivityEnum.VIEW_UNPURCHASED_STUDY_GUIDE, String.valueOf(studyGuideId));
    }

    /**
     * Uses the same activity type as postUpgradeFromStudyGuide but a different note, for example
     * "study_guide;Biology;7".
     */
    public static void postViewStudyGuideBillingPopup(final String token, final String studyGuideTitle, final int studyGuideId) {
        postUserActivity(token, UserActivityEnum.TRIGGER_BILLING_POPUP, "study_guide;" + studyGuideTitle + ";" + studyGuideId);
    }

    /**
     * The server record is only queued while the EventBus post reaches subscribers at once, so
     * subscribers can act before the activity is sent.
     */
    public static void postOnboardingEvent(final String token, final OnboardingEvent onboardingEvent) {
        postUserActivity(token, UserActivityEnum.ONBOARDING, onboardingEvent.name());
        EventBus.getDefault().post(onboardingEvent);
    }

    public static void postOnboardingEvent(final String token, final String note) {
        postUserActivity(token, UserActivityEnum.ONBOARDING, note);
        // Posts the raw String, so only String subscribers receive it, not those listening for
        // OnboardingEvent.
        EventBus.getDefault().post(note);
    }

    /**
     * Runs synchronously and is called only from QueueProcessor. It returns ok() of the response,
     * and SbException propagates to the caller.
     */
    private static boolean logUserActivity(final String token, final UserActivityEnum userActivityEnum, final String note)
    throws SbException {
        return ok(new SbPostRequest().execute("logUserActivity.{format}?userActivityEnum={userActivityEnum}&note={note}&token={token}",
                                              String.class,
                                              "json",
                                              userActivityEnum.toString(),
                                              note,
                                              token));
    }

    private static class QueueProcessor implements Runnable {

        @Override
        public void run() {
            UserActivityEvent event;
            while(true) {
                synchronized (mEventQueue) {
                    // Clearing sQueueProcessor in the same locked block as the empty poll lets
                    // postUserActivity start a replacement thread for any later event.
                    event = mEventQueue.poll();
                    if(event == null) {
                        sQueueProcessor = null;
                        break;
                    }
                }

                // The request runs outside the lock so posters are not blocked. Catching Throwable
                // keeps the thread alive; if it died, sQueueProcessor would stay non-null and no
                // later event would be sent.
                try {
                    boolean success = logUserActivity(event.mToken, event.mUserActivityEnum, event.mNote);
                    if(success) {
                        Log.d(TAG, "Successfully tracked activity: " + event);
                    } else {
                        Log.w(TAG, "Failed to track activity: " + event);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "Failed to track activity: " + event, t);
                }
            }
        }
    }

    /**
     * Holds one queued call's arguments, fixed at construction.
     */
    private static class UserActivityEvent {
        private final String mToken;
        private final UserActivityEnum mUserActivityEnum;
        private final String mNote;

        public UserActivityEvent(final String token, final UserActivityEnum userActivityEnum, final String note) {
            mToken = token;
            mUserActivityEnum = userActivityEnum;
            // A null note is stored as "", so the request and toString never see null.
            mNote = (note == null) ? "" : note;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("UserActivityEvent{");
            sb.append(mUserActivityEnum);
            sb.append('(');
            sb.append(mUserActivityEnum.getCode());
            sb.append(')');
            // An empty note is left out, giving "UserActivityEvent{ONBOARDING(<code>)}".
            if(!TextUtils.isEmpty(mNote)) {
                sb.append(", note='").append(mNote).append('\'');
            }
            sb.append('}');
            return sb.toString();
        }
    }
}
