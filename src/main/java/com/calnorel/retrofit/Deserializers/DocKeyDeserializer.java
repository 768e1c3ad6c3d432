/*
 * Maps a JSON primitive straight to a DocKey whose id is that integer; a numeric string like "7"
 * also works, while an object or array makes getAsInt throw.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocKey;

import java.lang.reflect.Type;

public class DocKeyDeserializer implements JsonDeserializer<DocKey>
{
	@Override
	public DocKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		DocKey key =  new DocKey();
		key.setId(json.getAsInt());
		return key;
	}


}
