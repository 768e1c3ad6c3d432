/*
 * Carries the key of a single card for a delete request, serialized under the name cardKey by
 * Gson, Jackson and the web service layer.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.document.card.AddCard")
@WebServiceValue("card")
public class DeleteCard implements WebServiceObject {

	@Expose
	@SerializedName("cardKey")
	private Integer cardKey;
	
	public DeleteCard(int key) {
		this.cardKey = key;
	}

	@JsonProperty("cardKey")
	@WebServiceValue("cardKey")
	public int cardKey() {
		return cardKey;
	}
}
