/*
 * Counterpart of the object-based network key reader, for payloads that send the key as a bare
 * number: the primitive is read with getAsInt and passed to the NetworkKey constructor.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;

import java.lang.reflect.Type;

public class NetworkKeyDeserializerInt implements JsonDeserializer<NetworkKey> {
	private static final String TAG = "NetworkKeyDeserializerInt";

	@Override
	public NetworkKey deserialize(JsonElement obj, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		Integer networkKey = obj.getAsInt();
		return new NetworkKey(networkKey.intValue());
	}
}
