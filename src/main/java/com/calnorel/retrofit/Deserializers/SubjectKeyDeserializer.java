/*
 * Turns a JSON value holding a bare integer into a SubjectKey whose id is that integer; no other
 * field of the key is set.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.SubjectKey;

import java.lang.reflect.Type;

public class SubjectKeyDeserializer implements JsonDeserializer<SubjectKey> {

    private static final String TAG = SubjectKeyDeserializer.class.getSimpleName();

    public SubjectKey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        SubjectKey subjectKey = new SubjectKey();

        // getAsInt also accepts a string primitive such as "7", but an object, array or
        // non-numeric text makes it throw.
        subjectKey.setId(json.getAsInt());

        return subjectKey;
    }
}
