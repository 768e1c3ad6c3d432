/*
 * Builds a DocFamilyKey from a JSON primitive holding its id, such as 42 or "42"; an object or
 * array in that position makes getAsInt throw instead of being read.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocFamilyKey;

import java.lang.reflect.Type;

public class DocFamilyKeyDeserializer implements JsonDeserializer<DocFamilyKey>
{
	@Override
	public DocFamilyKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		Integer id = json.getAsInt();
		DocFamilyKey key = new DocFamilyKey();	
		key.setId(id);
		return key;
	}
}
