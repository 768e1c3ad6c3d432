/*
 * Turns incoming Firebase Cloud Messaging notifications into app notifications that open
 * SbMainActivity. onMessageReceived hands each message that has a notification body to
 * handleFcmMessage, which builds the launch intent, posts it on the EventBus, tracks it by app
 * lifecycle state and lets SbNotificationBuilder decide whether and how to show it. Two static
 * fields, the last shown id and the titles shown since, persist across messages for the process's
 * life, so a new notification replaces the previous one and lists its titles.
 */
package com.calnorel.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calnorel.R;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.gcm.NotificationTracker;
import com.calnorel.gcm.SbNotificationBuilder;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class SbFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Shared by every message the process handles; passed to addPriorNotification so a new
     * notification can list earlier titles.
     */
    private static ArrayList<String> notificationTitles = new ArrayList<>();
    /**
     * 0 until the first notification is shown, which is how handleFcmMessage skips grouping for
     * the first message.
     */
    private static int notifId;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Data-only messages, and notifications without a body, are dropped with no notification
        // or event.
        if(remoteMessage!=null && remoteMessage.getNotification()!=null && remoteMessage.getNotification().getBody()!=null){
            String message = remoteMessage.getNotification().getBody();
            Map data = remoteMessage.getData();
            Context context = getApplicationContext();
            handleFcmMessage(context, message, data);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Posts a fixed "Message" notification under id 0, so each call replaces the last one; the
        // one-shot PendingIntent opens SbMainActivity once.
        Log.d(TAG, "Logging: sendNotification " +messageBody);
        Intent intent = new Intent(this, SbMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.calnorel" /* Channel ID */)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Message")
                .setContentText(messageBody)
                .setColor(Color.parseColor("#ff00adef"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Extras are filled before the EventBus post and tracking, which read them. The prior
     * notification is cancelled before init runs, so a message init rejects still removes it,
     * while notifId and notificationTitles gain a new entry only when init accepts.
     */
    private void handleFcmMessage(Context context, String message, Map data) {
        final Intent intent = new Intent(this, SbMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("messageBody", message);

        // The stored type is read back below for the analytics label and the MESSAGE title check.
        if(data!=null && data.containsKey("type")) {
            Object type = data.get("type");
            intent.putExtra("type",type.toString());
        }else{
            // without a type in the data payload this is a plain alert message
            intent.putExtra("type", "MESSAGE");

        }
        intent.putExtra("messageKey", "1");

        // Used just to create an instance
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final SbNotificationBuilder notificationBuilder = new SbNotificationBuilder(context,"com.calnorel");

        // Where the platform can report posted notifications, titles of a notification that was
        // dismissed or opened are dropped so they are not grouped again; the empty list then
        // also restarts the badge count in addPriorNotification.
        if(notifId > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNotificationPosted(notificationManager, notifId)) {
            notificationTitles.clear();
        }
        // Example: a first message shows id N with titles [A]; a second arriving while N is posted
        // passes [A], N is removed and the list becomes [A, B]; had N been dismissed on M or
        // later, the list is cleared first and becomes [B].
        if(notifId > 0) {
            notificationBuilder.addPriorNotification(notificationTitles);
            notificationManager.cancel(notifId);//Cancel prior similar notification before creating a new one when grouped
        }
        EventBus.getDefault().post(new GCMReceivedEvent(intent));
        // Without a "custom" extra the label is the message type, when present; with one it is
        // SourceType.one_signal.
        if(StringUtils.isNullOrEmpty(intent.getStringExtra("custom"))) {
            String type = intent.getStringExtra("type");
            if (!StringUtils.isNullOrEmpty(type)) {
                NotificationTracker.setAnalyticsLabel(intent,type);// OK not a OneSignal
            }
        }else{
            NotificationTracker.setAnalyticsLabel(intent,SourceType.one_signal.name());// the default one_signal
        }

        // An app in the foreground but not visible reaches the last branch, gets an empty appState
        // and is not tracked as received.
        if(ActLifecycleHandler.isApplicationVisible() && ActLifecycleHandler.isApplicationInForeground()) {
            intent.putExtra("appState", EventAction.notification_received_foreground.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS, EventAction.notification_received_foreground,intent);//get properties directly off the intent

        }else  if(!ActLifecycleHandler.isApplicationInForeground() && !ActLifecycleHandler.isApplicationCreated()) {
            intent.putExtra("appState", EventAction.notification_received_closed.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS, EventAction.notification_received_closed,intent);//get properties directly off the intent

        }else if(!ActLifecycleHandler.isApplicationInForeground()){
            intent.putExtra("appState", EventAction.notification_received_background.name());
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS, EventAction.notification_received_background,intent);//get properties directly off the intent
        }else{
            intent.putExtra("appState", "");
        }
        Log.d(TAG, "Logging: handleFcmMessage intent.getStringExtra appState   " +intent.getStringExtra("appState"));


        // When init returns false nothing is shown or tracked as shown.
        Boolean showNotif = notificationBuilder.init(intent);
        if(showNotif){
            Log.d(TAG, "Logging: handleFcmMessage init " );
            NotificationTracker.trackNotification(context, EventCategory.NOTIFICATIONS, EventAction.notification_show, intent);

            notifId = notificationBuilder.getNotificationId();
            Log.d(TAG, "Logging: handleFcmMessage notifId " +notifId);
            notificationTitles.add(notificationBuilder.getNotificationTitle());
            Log.d(TAG, "Logging: handleFcmMessage notificationTitles.size() " +notificationTitles.size());

            Log.d(TAG, "Logging: handleFcmMessage notificationTitles.size() " +notificationTitles.size());
            // Only above API level M, for a lone MESSAGE title that is not empty, does the
            // builder's title become the content title.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                Bundle extras = intent.getExtras();
                if (extras != null) {
                  String type = extras.getString("type");
                  Log.d(TAG, "Logging: handleFcmMessage type " +type);
                  if(notificationTitles.size()==1 && !StringUtils.isNullOrEmpty(type) && type.equals("MESSAGE") && !StringUtils.isNullOrEmpty(notificationBuilder.getNotificationTitle())) {
                      Log.d(TAG, "Logging: handleFcmMessage setContentTitle " +notificationBuilder.getNotificationTitle());
                      notificationBuilder.setContentTitle(notificationBuilder.getNotificationTitle());
                  }
                }
            }
            Log.d(TAG, "Logging: handleFcmMessage SourceTypestr " +intent.getStringExtra("SourceTypestr"));

            // This id equals the value just stored in notifId, which lets the next message find
            // and cancel this notification.
            notificationManager.notify(notificationBuilder.getNotificationId(), notificationBuilder.build());
        }
    }

    /**
     * getActiveNotifications needs API 23, hence the caller's Build.VERSION_CODES.M check; true
     * when any active notification of this app has the given id.
     */
    private static boolean isNotificationPosted(NotificationManager notificationManager, int id) {
        for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
            if (sbn.getId() == id) {
                return true;
            }
        }
        return false;
    }

}
