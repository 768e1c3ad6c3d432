/*
 * Turns a JSON number such as 12 into a FamilyKey with id 12, using a new key and its setter; the
 * element must be a primitive that getAsInt can read.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.FamilyKey;

import java.lang.reflect.Type;

public class FamilyKeyDeserializer implements JsonDeserializer<FamilyKey>
{
	@Override
	public FamilyKey deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		FamilyKey key = new FamilyKey();
		key.setId(json.getAsInt());
		return key;
	}

}
