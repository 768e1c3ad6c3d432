package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a class's (or a textbook folder's) materials from the v2 API.
 */
public class ClassDocumentResults {

	/**
	 * Null when the key is missing, so check before iterating.
	 */
	@SerializedName("results")
	@Expose
	private List<SearchDocumentV2> results = null;
	/**
	 * All matching materials, not just this page.
	 */
	@SerializedName("totalResults")
	@Expose
	private int totalResults;
	/**
	 * Matching materials counted over the class's groups.
	 */
	@SerializedName("totalResultsInGroups")
	@Expose
	private int totalResultsInGroups;

	/**
	* 
	* @return
	*     The results
	*/
	public List<SearchDocumentV2> getResults() {
	return results;
	}

	/**
	* 
	* @return
	*     The totalResults
	*/
	public int getTotalResults() {
	return totalResults;
	}

	/**
	* 
	* @return
	*     The totalResultsInGroups
	*/
	public int getTotalResultsInGroups() {
	return totalResultsInGroups;
	}
}
