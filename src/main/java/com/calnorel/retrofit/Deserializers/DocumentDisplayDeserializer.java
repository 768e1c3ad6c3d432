/*
 * Builds a DocumentDisplay by hand from a document JSON object, copying top-level fields and
 * assembling the nested original group, its family and subject, and the creator. Optional URL,
 * count and flag fields are set only when present and non-null. The keys id, name, createdOn,
 * updatedOn, type, subType, privacy and creator must exist, because they are read or null-checked
 * without a presence test. Enum fields are resolved by exact constant name, so an unknown value
 * throws IllegalArgumentException out of the deserializer.
 */
package com.calnorel.retrofit.Deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.util.StringUtils;

import java.lang.reflect.Type;
import java.util.Date;

public class DocumentDisplayDeserializer implements JsonDeserializer<DocumentDisplay>
{
	private static final String TAG = "DocumentDisplayDeserializer";

	@Override
	public DocumentDisplay deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException
	{
		DocumentDisplay doc = new DocumentDisplay();
		JsonObject object = json.getAsJsonObject();

		// The id is read as a string so both 15 and "15" pass; an empty string leaves the document
		// key unset, while a non-numeric one makes parseInt throw.
		if (!StringUtils.isNullOrEmpty(object.get("id").getAsString()))
		{
			doc.setDocumentKey(new DocumentKey(Integer.parseInt(object.get("id")
					.getAsString())));
		}
		// Each optional field below is checked twice: null from get means the key is absent, and
		// isJsonNull means it is present as JSON null; either case leaves the setter uncalled.
		if(object.get("pdfURL") != null && !object.get("pdfURL").isJsonNull()) {
			doc.setPdfURL(object.get("pdfURL").getAsString());
		}
		if(object.get("swfURL") != null && !object.get("swfURL").isJsonNull()) {
			doc.setSwfURL(object.get("swfURL").getAsString());
		}
		if(object.get("htmlURL") != null && !object.get("htmlURL").isJsonNull()) {
			doc.setHtmlURL(object.get("htmlURL").getAsString());
		}
		
		if(object.get("previewURL") != null && !object.get("previewURL").isJsonNull()) {
			doc.setPreviewURL(object.get("previewURL").getAsString());
		}
		
		if(object.get("blurredUrl") != null && !object.get("blurredUrl").isJsonNull()) {
			doc.setBlurredURL(object.get("blurredUrl").getAsString());
		}
		if(object.get("numberOfCards") != null && !object.get("numberOfCards").isJsonNull()) {
			doc.setNumberOfCards(object.get("numberOfCards").getAsInt());
		}
		
		if(object.get("isDraft") != null && !object.get("isDraft").isJsonNull()) {
			doc.setDraft(object.get("isDraft").getAsBoolean());
		}
		
		if(object.get("isProcessed") != null && !object.get("isProcessed").isJsonNull()) {
			doc.setProcessed(object.get("isProcessed").getAsBoolean());
		}
		
		// name and createdOn are required, since both are read with no presence or null check;
		// createdOn is a millisecond timestamp handed directly to the Date constructor.
		doc.setName(object.get("name").getAsString());
		doc.setCreatedOn(new Date(object.get("createdOn").getAsJsonPrimitive()
				.getAsLong()));
		// The updatedOn key must be present but may be JSON null, which leaves the update date
		// unset.
		if (!object.get("updatedOn").isJsonNull())
		{
			doc.setUpdatedOn(new Date(object.get("updatedOn")
					.getAsJsonPrimitive().getAsLong()));
		}

		// The original group is attached only when it carries a groupKey; a missing family or
		// subject inside it just leaves that part of the tree empty.
		if (object.get("originalGroup") != null
				&& !object.get("originalGroup")
						.isJsonNull())
		{
			JsonObject oGroup = object.get("originalGroup")
					.getAsJsonObject();

			if (oGroup.get("groupKey") != null && !oGroup.get("groupKey").isJsonNull())
			{
				Integer groupKey = oGroup.get("groupKey").getAsInt();
				GroupDisplay groupDisplay = new GroupDisplay(groupKey.intValue());
				if (oGroup.get("family") != null
						&& !oGroup.get("family")
								.isJsonNull())
				{
					JsonObject family = oGroup.get("family").getAsJsonObject();
					// Inside a present family, id, title, size and network are all required, and
					// network is a plain integer here rather than an object.
					FamilyDisplay familyDisplay = new FamilyDisplay(family
							.get("id").getAsInt());
					familyDisplay.setTitle(family.get("title").getAsString());
					familyDisplay.setSize(family.get("size").getAsInt());
					familyDisplay.setNetwork(new NetworkKey(family.get("network")
							.getAsInt()));
					if (family.get("subject") != null && !family.get("subject").isJsonNull())
					{
						JsonObject subject = family.get("subject")
								.getAsJsonObject();
						SubjectDisplay subjectDisplay = new SubjectDisplay(
								subject.get("id").getAsInt());
						subjectDisplay.setName(subject.get("name").getAsString());
						subjectDisplay.setShortName(subject.get("shortName")
								.getAsString());
						familyDisplay.setSubject(subjectDisplay);
					}

					groupDisplay.setFamily(familyDisplay);
				}
				doc.setOriginalGroup(groupDisplay);
				doc.setOriginalGroupKey(groupDisplay.getGroupKey());
			}
		}
		// check for doc type
		if (!object.get("type").isJsonNull())
		{
			// type, subType and privacy must exist as keys; a non-null value must equal an enum
			// constant name exactly, including case, or valueOf throws.
			doc.setType(DocumentBase.DOC_TYPE.valueOf(object.get("type")
					.getAsString()));
		}
		if (!object.get("subType").isJsonNull())
		{
			doc.setSubType(DocumentBase.DOC_SUB_TYPE.valueOf(object
					.get("subType").getAsString()));
		}
		if (!object.get("privacy").isJsonNull())
		{
			doc.setPrivacy(DocumentBase.DOC_PRIVACY.valueOf(object.get(
					"privacy").getAsString()));
		}
		// version and views go through getAsString and then parseInt, so numbers and numeric
		// strings both work and an empty string is skipped, but a value such as 3.0 throws.
		if (object.get("version") != null && !object.get("version").isJsonNull() && !StringUtils.isNullOrEmpty(object.get("version").getAsString()))
		{
			doc.setVersion(Integer.parseInt(object.get("version").getAsString()));
		}
		if (object.get("views") != null && !object.get("views").isJsonNull() && !StringUtils.isNullOrEmpty(object.get("views").getAsString()))
		{
			doc.setViews(Integer.parseInt(object.get("views").getAsString()));
		}

		// The creator key is required; when it holds an object, its id, firstName and lastName are
		// mandatory and picLink is optional.
		if (!object.get("creator").isJsonNull())
		{
			JsonObject creator = object.get("creator").getAsJsonObject();

			UserDisplay userDisplay = new UserDisplay(creator.get("id")
					.getAsInt());
			userDisplay.setFirstName(creator.get("firstName").getAsString());
			userDisplay.setLastName(creator.get("lastName").getAsString());
			if (!creator.get("picLink").isJsonNull())
			{
				userDisplay.setPicLink(creator.get("picLink").getAsString());
			}
			doc.setCreator(userDisplay);
		}
		return doc;
	}

}
