package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;

/**
 * A card reduced to its id and the HTML of its front, as a dashboard shows it.
 */
@LegacyType("com.sb.data.client.document.card.CardInfo")
public class CardInfo {
	@JsonProperty
	private Integer id;
	@JsonProperty
	private String text;

	public void setId(Integer id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}
}
