/*
 * Builds a UserKey from a JSON value by setting only its id, so Gson can read a user key field
 * that the response sends as a plain number.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.user.UserKey;

import java.lang.reflect.Type;

public class UserKeyDeserializer implements JsonDeserializer<UserKey> {

    public UserKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A new key is made on each call, so no parsed values share an instance.
        UserKey userKey = new UserKey();

        // the user key arrives as a bare integer id
        userKey.setId(json.getAsInt());

        return userKey;
    }
}
