/*
 * Converts a family JSON object into a FamilyDisplay whose network is a plain integer key and
 * whose subject is an optional nested object. The keys id, title, size, network and subject must
 * all be present, and only subject may be JSON null.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;

import java.lang.reflect.Type;

public class FamilyDisplayDeserializer implements JsonDeserializer<FamilyDisplay>
{
	private static final String TAG = "FamilyDisplayDeserializer";

	@Override
	public FamilyDisplay deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject object = json.getAsJsonObject();
		FamilyDisplay family = new FamilyDisplay(object.get("id").getAsInt());
		family.setTitle(object.get("title").getAsString());
		family.setSize(object.get("size").getAsInt());
		family.setNetwork(new NetworkKey(object.get("network").getAsInt()));
		// A null subject leaves the family without one; a subject object must supply id, name and
		// shortName.
		if(!object.get("subject").isJsonNull()) {
			JsonObject subject = object.get("subject").getAsJsonObject();
			SubjectDisplay subjectDisplay = new SubjectDisplay(subject.get("id").getAsInt());
			subjectDisplay.setName(subject.get("name").getAsString());
			subjectDisplay.setShortName(subject.get("shortName").getAsString());
			family.setSubject(subjectDisplay);
		}
		return family;
	}

}
