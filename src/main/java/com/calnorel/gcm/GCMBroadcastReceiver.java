/*
 * Receives Google Cloud Messaging broadcasts and passes send-error, deleted and normal messages to
 * handleMessage, which turns them into a tracked, displayed notification. handleMessage posts a
 * GCMReceivedEvent on the EventBus, stores an analytics label and an "appState" extra on the
 * intent, tracks the event through NotificationTracker, and asks SbNotificationBuilder to build
 * the notification. The static notifId and notificationTitles are shared by every receiver
 * instance in the process. Because of them, each new notification cancels the previous one and
 * carries the titles collected so far. The label must be stored before any tracking call, since
 * NotificationTracker reads it back from the intent.
 */
package com.calnorel.gcm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";
    /**
     * ID of the last notification shown; it stays 0 until one is shown, so the cancel-and-merge
     * step is skipped before then.
     */
    private static int notifId;
    /**
     * Titles of each notification shown since the last NOTIFICATION_CLEAR intent, handed to every
     * new builder as prior notifications.
     */
    private static ArrayList<String> notificationTitles = new ArrayList<>();

	/**
	 * Gets called whenever this app receives something from GCM, either a push notification or a GCM related message
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"Logging: onReceive ");
		Bundle extras = intent.getExtras();
		// Intents carrying this key are ignored before any message type lookup.
		if (extras != null && extras.containsKey("google.c.a.c_l")) {
			return;
		}
		//gcm
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String messageType = gcm.getMessageType(intent);
		Log.d(TAG,"Logging:messageType "+messageType);

		// Resetting before handling means titles from earlier intents are no longer passed to the
		// builder for this one.
		if (intent.getBooleanExtra("NOTIFICATION_CLEAR", false)) {
			notificationTitles.clear();
		}
		// Only these three message types reach handleMessage; any other type is logged above and
		// dropped.
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			String msg = "Send error: " + extras.toString();
			handleMessage(context, intent, msg);
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			String msg = "Deleted messages on server: " + extras.toString();
			handleMessage(context, intent, msg);
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			String msgString = extras != null ? extras.toString() : null;
			handleMessage(context, intent, "Received: " + msgString);
		}
	}

	/**
	 * Handle this message and build and display a correct notification based on what's in this message
	 *
	 * @param context
	 * @param intent
	 * @param message
	 */
	private void handleMessage(Context context, Intent intent, String message) {
		//notification ID
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		SbNotificationBuilder builder = new SbNotificationBuilder(context, "com.calnorel");

		// With an earlier notification on screen, give the builder all collected titles and cancel
		// the old one, so the new notification replaces it.
		if (notifId > 0) {
			builder.addPriorNotification(notificationTitles);
			notificationManager.cancel(notifId);
		}

		// GCM received event
		EventBus.getDefault().post(new GCMReceivedEvent(intent));
		//build analytics event label
		if (!StringUtils.isNullOrEmpty(intent.getStringExtra("custom"))) {
			intent.putExtra("alert", intent.getStringExtra("alert"));
			NotificationTracker.setAnalyticsLabel(intent, SourceType.one_signal.name());
		} else {
			String tempMessageType = intent.getStringExtra("type");
			if (!StringUtils.isNullOrEmpty(tempMessageType)) {
				NotificationTracker.setAnalyticsLabel(intent, tempMessageType);
			}
		}

		//determine state of app when a notification was received
		if (ActLifecycleHandler.isApplicationVisible()
				&& ActLifecycleHandler.isApplicationInForeground()) {
			intent.putExtra("appState", EventAction.notification_received_foreground.name());
			NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
					EventAction.notification_received_foreground, intent);
		} else {
			if (!ActLifecycleHandler.isApplicationInForeground()
					&& !ActLifecycleHandler.isApplicationCreated()) {
				intent.putExtra("appState", EventAction.notification_received_closed.name());
				NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
						EventAction.notification_received_closed, intent);
			} else {
				if (!ActLifecycleHandler.isApplicationInForeground()) {
					intent.putExtra("appState", EventAction.notification_received_background.name());
					NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS,
							EventAction.notification_received_background, intent);
				} else {
					intent.putExtra("appState", "");
				}
			}
		}
		Log.d(TAG,"Logging: handleMessage intent.getStringExtra appState   "+intent.getStringExtra("appState"));
		//build the notification
		if (builder.init(intent)) {
			Log.d(TAG,"Logging: handleMessage init ");
			NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS, EventAction.notification_show, intent);
			// Stored so the next message cancels this notification.
			notifId = builder.getNotificationId();
			notificationTitles.add(builder.getNotificationTitle());

			//Set Notification Title if its from message and only one notification exist
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String type = extras.getString("type");
					if (notificationTitles.size() == 1 && !StringUtils.isNullOrEmpty(type) && type.equals("MESSAGE") && !StringUtils.isNullOrEmpty(builder.getNotificationTitle())) {
						builder.setContentTitle(builder.getNotificationTitle());
					}
				}
			}
			Log.d(TAG, "Logging: handleMessage SourceTypestr " + intent.getStringExtra("SourceTypestr"));
			notificationManager.notify(builder.getNotificationId(), builder.build());
		}
	}
}
