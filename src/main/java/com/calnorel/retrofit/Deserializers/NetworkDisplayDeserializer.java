/*
 * Builds a NetworkDisplay from a network JSON object keyed by networkKey, with a required name and
 * optional type and subType resolved to their enums by constant name.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;

import java.lang.reflect.Type;

public class NetworkDisplayDeserializer implements
		JsonDeserializer<NetworkDisplay> {
	private static final String TAG = "NetworkDisplayDeserializer";

	@Override
	public NetworkDisplay deserialize(JsonElement obj, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject object = obj.getAsJsonObject();

		NetworkDisplay nd = new NetworkDisplay(object.get("networkKey")
				.getAsInt());
		nd.setName(object.get("name").getAsString());
		// type and subType must exist as keys; JSON null skips them, and any other value must
		// match an enum constant exactly or valueOf throws IllegalArgumentException.
		if (!object.get("type").isJsonNull()) {
			if (!object.get("type").isJsonNull()) {
				nd.setType(NetworkTypeEnum.valueOf(object.get("type")
						.getAsString()));
			}
		}
		if (!object.get("subType").isJsonNull() && !object.get("subType").isJsonNull()) {
			nd.setSubType(NetworkSubTypeEnum.valueOf(object.get("subType")
					.getAsString()));

		}

		return nd;
	}
}
