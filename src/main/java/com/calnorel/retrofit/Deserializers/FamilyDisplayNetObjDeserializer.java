/*
 * Performs the same mapping as the flat family reader, but for payloads where network is a nested
 * object: only its networkKey field is kept, and any other fields of that object are ignored.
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

public class FamilyDisplayNetObjDeserializer implements JsonDeserializer<FamilyDisplay>
{
	private static final String TAG = "FamilyDisplayNetObjDeserializer";

	@Override
	public FamilyDisplay deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject object = json.getAsJsonObject();
		FamilyDisplay family = new FamilyDisplay(object.get("id").getAsInt());
		family.setTitle(object.get("title").getAsString());
		family.setSize(object.get("size").getAsInt());
		// network and subject may each be JSON null, which leaves that part unset, but both keys
		// must exist because a null result from get is not checked.
		if(!object.get("network").isJsonNull()) {
			JsonObject network = object.get("network").getAsJsonObject();
			// Here the id lives under networkKey, not id: for example {"networkKey": 5} gives
			// NetworkKey(5).
			family.setNetwork(new NetworkKey(network.get("networkKey").getAsInt()));
			}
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
