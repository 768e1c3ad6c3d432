/*
 * Maps a subject JSON object to a SubjectDisplay using its id, shortName and name, the same three
 * fields the family readers pull from their nested subject. Each must be present and non-null,
 * since none is checked before its getAs call.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.structure.SubjectDisplay;

import java.lang.reflect.Type;

public class SubjectDisplayDeserializer implements
		JsonDeserializer<SubjectDisplay> {
	private static final String TAG = "SubjectDisplayDeserializer";

	@Override
	public SubjectDisplay deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		JsonObject object = json.getAsJsonObject();
		SubjectDisplay subject = new SubjectDisplay(object.get("id").getAsInt());
		subject.setShortName(object.get("shortName").getAsString());
		subject.setName(object.get("name").getAsString());

		return subject;
	}

}
