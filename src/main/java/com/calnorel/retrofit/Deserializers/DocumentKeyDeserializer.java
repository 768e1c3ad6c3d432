/*
 * Reads a DocumentKey from a JSON object by its id field, unlike the bare-number key readers
 * beside it; a primitive input makes getAsJsonObject throw, and a missing id gives a null element
 * that fails on getAsInt.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentKey;

import java.lang.reflect.Type;

public class DocumentKeyDeserializer implements JsonDeserializer<DocumentKey>
{
	private static final String TAG = "DocumentKeyDeserializer";

	@Override
	public DocumentKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject object = json.getAsJsonObject();
		
		DocumentKey docKey = new DocumentKey(object.get("id").getAsInt());
		return docKey;
	}
	

}
