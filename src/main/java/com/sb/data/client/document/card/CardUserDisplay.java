/*
 * Extends the card display with two per-user values, a mastered flag and a list of booleans called
 * the crumb trail, both exposed to JSON and web service output through annotated getters.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.ArrayList;
import java.util.List;

@LegacyType("com.sb.data.client.document.card.CardUserDisplay")
@WebServiceValue("card")
public class CardUserDisplay extends CardDisplay {

	private static final long serialVersionUID = 1L;
	private boolean mastered;
	/**
	 * Starts as an empty list, so a new display serializes an empty trail instead of null; the
	 * setter replaces it with the caller's list reference.
	 */
	private List<Boolean> crumbTrail = new ArrayList<Boolean>();
	
	@JsonProperty("crumbTrail")
	@WebServiceValue("crumbTrail")
	public List<Boolean> getCrumbTrail() {
		return crumbTrail;
	}
	
	public void setCrumbTrail(List<Boolean> visits) {
		this.crumbTrail = visits;
	}
	
	@JsonProperty("mastered")
	@WebServiceValue("mastered")
	public boolean isMastered() {
		return mastered;
	}
	
	public void setMastered(boolean mastered) {
		this.mastered = mastered;
	}
}
