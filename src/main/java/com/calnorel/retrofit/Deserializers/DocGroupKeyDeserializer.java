/*
 * Reads a DocGroupKey from a bare JSON number: the element is converted with getAsInt and stored
 * as the id of a freshly created key, with no other fields set.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocGroupKey;

import java.lang.reflect.Type;

public class DocGroupKeyDeserializer implements JsonDeserializer<DocGroupKey>
{
	@Override
	public DocGroupKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		Integer id = json.getAsInt();
		DocGroupKey key = new DocGroupKey();
		key.setId(id);
		return key;
	}
}
