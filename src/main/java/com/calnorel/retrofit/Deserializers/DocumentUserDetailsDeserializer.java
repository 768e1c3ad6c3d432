/*
 * Produces a DocumentUserDetails holding only the document reference taken from the object's id;
 * every other field of the JSON is ignored, so no other values are filled in.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDetails;
import com.calnorel.util.StringUtils;

import java.lang.reflect.Type;

public class DocumentUserDetailsDeserializer implements JsonDeserializer<DocumentUserDetails>
{
	private static final String TAG = "DocumentUserDetailsDeserializer";

	@Override
	public DocumentUserDetails deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		DocumentUserDetails docDetails = new DocumentUserDetails();
		JsonObject object = json.getAsJsonObject();

		// The id is read as text so 9 and "9" both parse; an empty id yields details with no
		// document set rather than an error.
		if (!StringUtils.isNullOrEmpty(object.get("id").getAsString()))
		{
			docDetails.setDoc(new DocumentKey(Integer.parseInt(object.get("id").getAsString())));
		}
		
		return docDetails;
	}

}
