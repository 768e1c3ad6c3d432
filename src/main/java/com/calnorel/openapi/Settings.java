/*
 * Reads and writes the user's profile, privacy and notification settings. Writes build a POST URL
 * whose extra query pairs come from caller-given key/value strings, from one enum pair, or from
 * every notification type, and report success through the shared OK check. Reads return the
 * server's map from setting name to level. Arguments are always passed as format, token, then the
 * added values in placeholder order.
 */
package com.calnorel.openapi;

import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;
import com.calnorel.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Settings extends SbAbstractOpenApi {

    public static boolean postDetails(String token, String... keyValuePairs) throws SbException {
        // TODO: validate keys that are allowed
        if (keyValuePairs.length % 2 != 0) {
            // We need an even number of args so we know it's key, value, key, value
            return false;
        }

        StringBuilder sb = new StringBuilder("user/profileSettings.{format}?token={token}");
        
        // Sized for format, token and every key and value.
        List<Object> args = new ArrayList<Object>(keyValuePairs.length + 2);
        args.add(FORMAT);
        args.add(token);
        
        // Only even indices add a placeholder pair, named after that index, while every element
        // goes into args; so {"a", "1", "b", "2"} yields &{key0}={value0}&{key2}={value2} with
        // args json, token, a, 1, b, 2.
        for (int i = 0; i < keyValuePairs.length; i++) {
            if (i % 2 == 0) {
                sb.append("&{key");
                sb.append(i);
                sb.append("}={value");
                sb.append(i);
                sb.append("}");
            }
            
            args.add(keyValuePairs[i]);
        }
        
        Log.d("Settings", "url: " + sb);
        // Skip format and token so the token is not logged
        Log.d("Settings", "vars: " + args.subList(2, args.size()));
        String response = new SbPostRequest().execute(sb.toString(), String.class, args);
        boolean saved = ok(response);

        return saved;
    }

    public static boolean postDetails(String token, String key, String value) throws SbException {
        // TODO: validate keys that are allowed

        String url = "user/profileSettings.{format}?token={token}&" + key + "={value}";

        // The key is written straight into the URL text, so only the value is passed as an
        // argument.
        String response = new SbPostRequest().execute(url, String.class, FORMAT, token, value);
        boolean saved = ok(response);

        return saved;
    }

    public static boolean postPrivacy(String token, UserPrivacyType typeEnum, UserPrivacyLevel levelEnum) throws SbException {
        // The privacy type's string form becomes the parameter name, and the level fills {value}.
        String url = "user/privacySettings.{format}?token={token}&" + typeEnum + "={value}";

        String response = new SbPostRequest().execute(url, String.class, FORMAT, token, levelEnum);
        boolean saved = ok(response);

        return saved;
    }

    public static boolean postNotification(String token, NotificationType typeEnum, NotificationLevel levelEnum) throws SbException {
        // Works like postPrivacy, with a notification type as the parameter name and the
        // notification level as its value.
        String url = "user/notificationSettings.{format}?token={token}&" + typeEnum + "={value}";

        String response = new SbPostRequest().execute(url, String.class, FORMAT, token, levelEnum);
        boolean saved = ok(response);

        return saved;
    }

    public static boolean postNotifications(String token, NotificationLevel levelEnum) throws SbException {
        StringBuilder sb = new StringBuilder("user/notificationSettings.{format}?token={token}");
        
        // Sized for format, token and one level per notification type.
        List<Object> args = new ArrayList<Object>(NotificationType.values().length + 2);
        args.add(FORMAT);
        args.add(token);
        
        // Each notification type becomes both a parameter name and a placeholder, and each gets
        // the same level, so n types produce n pairs all set to levelEnum.
        for (NotificationType typeEnum : NotificationType.values()) {
            sb.append("&");
            sb.append(typeEnum.name());
            sb.append("={");
            sb.append(typeEnum.name());
            sb.append("}");
            
            args.add(levelEnum);
        }

        String response = new SbPostRequest().execute(sb.toString(), String.class, args);
        boolean saved = ok(response);
        return saved;
    }
    
    public static Map<String, UserPrivacyLevel> getPrivacySettings(String token) throws SbException {
        return new SbGetRequest().execute("user/privacySettings.{format}?token={token}", Map.class, FORMAT, token);
    }
    
    public static Map<String, NotificationLevel> getNotificationSettings(String token) throws SbException {
        return new SbGetRequest().execute("user/notificationSettings.{format}?token={token}", Map.class, FORMAT, token);
    }
}
