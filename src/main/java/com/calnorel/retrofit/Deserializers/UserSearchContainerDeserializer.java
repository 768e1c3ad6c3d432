/*
 * Maps a user search hit into a UserSearchContainer: the top-level defaultNetworkName and
 * relevancy are copied first, then the profile fields are taken from the nested data object. Each
 * optional field is set only when its key exists and is not JSON null, so absent fields keep the
 * container's defaults.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserSearchContainer;
import com.sb.data.client.user.UserTypeEnum;

import java.lang.reflect.Type;
import java.util.Date;

public class UserSearchContainerDeserializer implements JsonDeserializer<UserSearchContainer> {

	private static final String TAG = "UserSearchContainerDeserializer";

	public UserSearchContainer deserialize(JsonElement json, Type typeOfT,	JsonDeserializationContext context) throws JsonParseException {

		UserSearchContainer userSearchContainer = new UserSearchContainer();

		JsonObject jsonObject = json.getAsJsonObject();

		// get returns null for a missing key, and isJsonNull catches an explicit null; both checks
		// must pass before getAsString is safe to call.
		if (jsonObject.get("defaultNetworkName") != null && !jsonObject.get("defaultNetworkName").isJsonNull()) {
			userSearchContainer.setDefaultNetworkName(jsonObject.get("defaultNetworkName").getAsString());
		}

		if (jsonObject.get("relevancy") != null	&& !jsonObject.get("relevancy").isJsonNull()) {
			// valueOf needs the exact constant name, so an unknown or differently cased relevancy
			// string throws IllegalArgumentException.
			userSearchContainer.setRelevancy(SearchRelevancy.valueOf(jsonObject.get("relevancy").getAsString()));
		}

		// Without a data object, the user key and all profile fields stay unset.
		if (jsonObject.get("data") != null && !jsonObject.get("data").isJsonNull()) {
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			if (data.get("firstName") != null && !data.get("firstName").isJsonNull()) {
				userSearchContainer.setFirstName(data.get("firstName").getAsString());
			}
			if (data.get("lastName") != null && !data.get("lastName").isJsonNull()) {
				userSearchContainer.setLastName(data.get("lastName").getAsString());
			}
			if (data.get("picLink") != null && !data.get("picLink").isJsonNull()) {
				userSearchContainer.setPicLink(data.get("picLink").getAsString());
			}
			if (data.get("contactEmail") != null && !data.get("contactEmail").isJsonNull()) {
				userSearchContainer.setContactEmail(data.get("contactEmail").getAsString());
			}
			if (data.get("signupEmail") != null	&& !data.get("signupEmail").isJsonNull()) {
				userSearchContainer.setSignupEmail(data.get("signupEmail").getAsString());
			}
			if (data.get("scoringSession") != null && !data.get("scoringSession").isJsonNull()) {
				userSearchContainer.setScoringSession(data.get("scoringSession").getAsString());
			}

			if (data.get("userType") != null
					&& !data.get("userType").isJsonNull()) {
				// The same exact-name rule as for relevancy applies to userType.
				userSearchContainer.setUserType(UserTypeEnum.valueOf(data.get("userType").getAsString()));
			}

			if (data.get("vip") != null && !data.get("vip").isJsonNull()) {
				userSearchContainer.setVip(data.get("vip").getAsBoolean());
			}

			// id is read with no presence check, so any data object must contain it; a missing id
			// makes get return null and this call throw.
			Integer userKey = data.get("id").getAsInt();
			userSearchContainer.setUserKey(new UserKey(userKey));

			if (data.get("vipExpirationDate") != null && !data.get("vipExpirationDate").isJsonNull()) {
				// The number is taken as a long count of milliseconds since the epoch, as
				// Date(long) expects.
				userSearchContainer.setVipExpirationDate(new Date(data.get("vipExpirationDate").getAsJsonPrimitive().getAsLong()));
			}
		}

		return userSearchContainer;
	}
}
