/*
 * Wraps a DeleteCard so it serializes nested under a member named card, giving a body shaped like
 * {"card":{"cardKey":…}} in Gson, Jackson and web service output.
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
public class DeleteCardWrapper implements WebServiceObject {

	@Expose
	@SerializedName("card")
	private DeleteCard deleteCard;
	
	public DeleteCardWrapper(DeleteCard deleteCard) {
		this.deleteCard = deleteCard;
	}

	@JsonProperty("card")
	@WebServiceValue("card")
	public DeleteCard getDeleteCard() {
		return deleteCard;
	}
}
