package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Top-level Gson model of a search response. Every number is boxed, so a missing key reads as
 * null.
 */
public class HomeworkHelpV2 {

	@SerializedName("family")
	@Expose
	private HomeworkHelpFamily family;
	/**
	 * filters and results start as null, not empty lists. Gson leaves them null when the key is
	 * missing, so check for null before iterating.
	 */
	@SerializedName("filters")
	@Expose
	private List<String> filters = null;
	@SerializedName("numResults")
	@Expose
	private Long numResults;
	@SerializedName("results")
	@Expose
	private List<HomeworkHelpResult> results = null;
	@SerializedName("searchId")
	@Expose
	private Long searchId;
	@SerializedName("totalResults")
	@Expose
	private Long totalResults;

	/**
	* 
	* @return
	*     The family
	*/
	public HomeworkHelpFamily getFamily() {
	return family;
	}

	/**
	* 
	* @param family
	*     The family
	*/
	public void setFamily(HomeworkHelpFamily family) {
	this.family = family;
	}

	/**
	* 
	* @return
	*     The filters
	*/
	public List<String> getFilters() {
	return filters;
	}

	/**
	* 
	* @param filters
	*     The filters
	*/
	public void setFilters(List<String> filters) {
	this.filters = filters;
	}

	/**
	* 
	* @return
	*     The numResults
	*/
	public Long getNumResults() {
	return numResults;
	}

	/**
	* 
	* @param numResults
	*     The numResults
	*/
	public void setNumResults(Long numResults) {
	this.numResults = numResults;
	}

	/**
	* 
	* @return
	*     The results
	*/
	public List<HomeworkHelpResult> getResults() {
	return results;
	}

	/**
	* 
	* @param results
	*     The results
	*/
	public void setResults(List<HomeworkHelpResult> results) {
	// Stores the caller's list reference, and the getter returns that same list.
	this.results = results;
	}

	/**
	* 
	* @return
	*     The searchId
	*/
	public Long getSearchId() {
	return searchId;
	}

	/**
	* 
	* @param searchId
	*     The searchId
	*/
	public void setSearchId(Long searchId) {
	this.searchId = searchId;
	}

	/**
	* 
	* @return
	*     The totalResults
	*/
	public Long getTotalResults() {
	return totalResults;
	}

	/**
	* 
	* @param totalResults
	*     The totalResults
	*/
	public void setTotalResults(Long totalResults) {
	this.totalResults = totalResults;
	}
	
}
