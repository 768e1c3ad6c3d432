package com.calnorel.onesignal;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.sb.data.client.message.notification.NotificationType;
import com.calnorel.events.OneSignalClassEvent;
import com.calnorel.events.OneSignalContentEvent;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SbOneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private static final String TAG = "SbOneSignalNotificationOpenedHandler";

    // This fires when a notification is opened.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // The payload's additionalData may be absent, in which case no event is posted.
        OSNotification notification = result.notification;

        // Extract the additionalData json field from the payload
        JSONObject data = notification.payload.additionalData;

        // if data is not null, get the items
        if (data != null) {

            // variables for items
            String type = "";
            // Every field defaults to empty, so a key missing from the payload reads as empty and
            // fails the required-field checks below.
            String documentKey = "";
            String classId = "";
            String familyId = "";
            String familyName = "";
            String groupId = "";

            // Extract the values from the data, if present.
            try {
                // Reads stop at the first exception, but values already read are kept and still
                // used below.
                if (data.has("type")) {
                    type = data.get("type").toString();
                }

                // For CONTENT type
                if (data.has("documentKey")) {
                    documentKey = (data.get("documentKey")).toString();
                }

                // For ONE_SIGNAL_CLASS type
                if (data.has("classId")) {
                    classId = (data.get("classId")).toString();
                }

                // For ONE_SIGNAL_CLASS type
                if (data.has("familyId")) {
                    familyId = (data.get("familyId")).toString();
                }

                // For ONE_SIGNAL_CLASS type
                if (data.has("familyName")) {
                    familyName = (data.get("familyName")).toString();
                }

                // For ONE_SIGNAL_CLASS type
                if (data.has("groupId")) {
                    groupId = (data.get("groupId")).toString();
                }

            } catch (JSONException jsonException) {
                Log.e(TAG, "OneSignalNotification json error", jsonException);
            } catch (Exception e) {
                Log.e(TAG, "OneSignalNotification error", e);
            }

            // Now that we have the values, set event sticky based on type

            if (!StringUtils.isNullOrEmpty(type) && (type.equals(NotificationType.CONTENT.name())) && !StringUtils.isNullOrEmpty(documentKey)) {
                // For the document content notification a DocumentKey is REQUIRED
                EventBus.getDefault().postSticky(new OneSignalContentEvent(type, documentKey));

            } else if (!StringUtils.isNullOrEmpty(type) && (type.equals("ONE_SIGNAL_CLASS")) && !StringUtils.isNullOrEmpty(familyId)) {
                // for the ONE_SIGNAL_CLASS the familyId is REQUIRED
                EventBus.getDefault().postSticky(new OneSignalClassEvent(type, familyName, groupId, classId, familyId));

            }
        } // if data != null
    }
}
