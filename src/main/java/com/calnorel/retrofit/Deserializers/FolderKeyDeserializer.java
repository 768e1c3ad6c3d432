/*
 * Builds a FolderKey whose id is the integer value of the incoming primitive element; getAsInt
 * rejects object or array input with an exception.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.storage.FolderKey;

import java.lang.reflect.Type;

public class FolderKeyDeserializer implements JsonDeserializer<FolderKey>
{

	@Override
	public FolderKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		FolderKey key = new FolderKey();
		key.setId(json.getAsInt());
		return key;
	}

}
