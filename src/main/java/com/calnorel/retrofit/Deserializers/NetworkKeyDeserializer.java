/*
 * Reads a NetworkKey from an object that holds the id under networkKey, so {"networkKey": 3} gives
 * id 3; the bare-number form is handled by NetworkKeyDeserializerInt.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;

import java.lang.reflect.Type;

public class NetworkKeyDeserializer implements JsonDeserializer<NetworkKey> {
	private static final String TAG = "NetworkKeyDeserializer";

	@Override
	public NetworkKey deserialize(JsonElement obj, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject json = obj.getAsJsonObject();
		// A missing networkKey leaves jElem null, so the following getAsInt call fails.
		JsonElement jElem = json.get("networkKey");
		NetworkKey nk = new NetworkKey();
		nk.setId(jElem.getAsInt());
		return nk;
	}
}
