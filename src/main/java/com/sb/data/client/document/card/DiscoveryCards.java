package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cards recommended for a term, from the v2 discovery API.
 */
public class DiscoveryCards {

	/**
	 * Null when the key is missing, so check before iterating.
	 */
	@SerializedName("results")
	@Expose
	private List<CardResultV2> results = null;

	/**
	* 
	* @return
	*     The results
	*/
	public List<CardResultV2> getResults() {
	return results;
	}
}
