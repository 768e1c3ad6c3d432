/*
 * Search result for a document: it wraps a DocumentDisplay through MaterialSearchResult, reports
 * type DOCUMENTS, and also carries a first card and a network, both exposed to Jackson with
 * JsonProperty.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.network.NetworkDisplay;

@LegacyType("com.sb.data.client.search.DocumentSearchResult")
public class DocumentSearchResult extends MaterialSearchResult {

	private static final long serialVersionUID = 1L;
	private CardDisplay firstCard;
	private NetworkDisplay network;

	@Override
	public SearchType getType() {
		return SearchType.DOCUMENTS;
	}

	public DocumentSearchResult() {
	}

	public DocumentSearchResult(DocumentDisplay wrappedObject) {
		super(wrappedObject);
	}

	@JsonProperty
	public NetworkDisplay getNetwork() {
		return network;
	}

	public void setNetwork(NetworkDisplay network) {
		this.network = network;
	}

	/**
	 * Narrows the inherited getter with a cast, which holds for objects built with the
	 * DocumentDisplay constructor; any other wrapped type makes it throw ClassCastException.
	 */
	@Override
	public DocumentDisplay getWrappedObject() {
		return (DocumentDisplay)super.getWrappedObject();
	}

	@JsonProperty
	public CardDisplay getFirstCard() {
		return firstCard;
	}

	public void setFirstCard(CardDisplay firstCard) {
		this.firstCard = firstCard;
	}
}
