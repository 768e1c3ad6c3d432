/*
 * Unpacks a search result wrapper into SearchClassesFamily: an optional relevancy enum and an
 * optional data object describing a family. The data object is mapped like in the other family
 * readers, except that its network becomes a full Network with a name and its groups array becomes
 * GroupDisplay entries with id and name. Both top-level keys may be absent or null, which leaves
 * the wrapper's fields unset.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.Network;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SearchClassesFamily;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.search.SearchRelevancy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchClassesFamilyDeserializer implements
		JsonDeserializer<SearchClassesFamily> {
	private static final String TAG = "SearchClassesFamilyDeserializer";

	@Override
	public SearchClassesFamily deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		SearchClassesFamily familyWrapper = new SearchClassesFamily();
		JsonObject family = json.getAsJsonObject();
		if (family.get("relevancy") != null
				&& !family.get("relevancy").isJsonNull()) {
			// relevancy must match a SearchRelevancy constant name exactly, otherwise valueOf
			// throws.
			familyWrapper.setRelevancy(SearchRelevancy.valueOf(family.get(
					"relevancy").getAsString()));
		}
		if (family.get("data") != null && !family.get("data").isJsonNull()) {
			JsonObject object = family.get("data").getAsJsonObject();
			FamilyDisplay familyDisplay = new FamilyDisplay(object.get("id")
					.getAsInt());
			familyDisplay.setTitle(object.get("title").getAsString());
			familyDisplay.setSize(object.get("size").getAsInt());

			// Inside data, network, subject and groups must exist as keys; each may be JSON null,
			// which leaves that part of the family unset.
			if (!object.get("network").isJsonNull()) {
				JsonObject network = object.get("network").getAsJsonObject();

				Network net = new Network(network.get("networkKey").getAsInt());
				net.setName(network.get("name").getAsString());
				net.setNetworkKey(network.get("networkKey").getAsInt());
				// Both reads use the same networkKey value, so the Network built above and the
				// NetworkKey passed here carry the same id.
				familyDisplay
						.setNetwork(new NetworkKey(network.get("networkKey")
								.getAsInt()));
				familyDisplay.setNetwork(net);
			}
			if (!object.get("subject").isJsonNull()) {
				JsonObject subject = object.get("subject").getAsJsonObject();
				SubjectDisplay subjectDisplay = new SubjectDisplay(subject
						.get("id").getAsInt());
				subjectDisplay.setName(subject.get("name").getAsString());
				subjectDisplay.setShortName(subject.get("shortName")
						.getAsString());
				familyDisplay.setSubject(subjectDisplay);
			}
			if (!object.get("groups").isJsonNull()) {
				JsonArray groups = object.get("groups").getAsJsonArray();
				// An empty groups array leaves the groups list unset rather than setting an empty
				// list; otherwise elements are converted in order, so [{"id":1,"name":"A"}] gives
				// one GroupDisplay with id 1.
				if (groups.size() > 0) {
					List<GroupDisplay> groupDisplays = new ArrayList<GroupDisplay>();
					for (int index = 0; index < groups.size(); index++) {
						JsonObject group = groups.get(index).getAsJsonObject();
						GroupDisplay groupDisplay = new GroupDisplay(group
								.get("id").getAsInt());
						groupDisplay.setName(group.get("name").getAsString());
						groupDisplays.add(groupDisplay);
					}
					familyDisplay.setGroups(groupDisplays);
				}

			}
			familyWrapper.setData(familyDisplay);
		}

		return familyWrapper;

	}
}
