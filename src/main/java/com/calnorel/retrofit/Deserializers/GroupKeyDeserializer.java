/*
 * Wraps a bare integer from the JSON into a new GroupKey through setId, so a payload value of 8
 * becomes a key with id 8 and nothing else set.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.GroupKey;

import java.lang.reflect.Type;

public class GroupKeyDeserializer implements JsonDeserializer<GroupKey>
{
	@Override
	public GroupKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		Integer id = json.getAsInt();

		GroupKey key = new GroupKey();
		key.setId(id);
		return key;
	}
}
