package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkProfile;
import com.sb.data.client.webservice.WebServiceResult;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Provides the basic results that would be returned from a search.  In general search results should be
 * returned as simple lists of results with their corresponding relevance index.  This should ONLY be
 * used if the implentation of the search use cases do not already define some class to handle it.
 */
@LegacyType("com.sb.data.client.search.SimpleSearchResult")
@WebServiceValue("simpleSearchResult")
public class SimpleSearchResult<T> implements WebServiceResult, Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private fields with no setters for results, total or highlights; only the
	 * constructors or same-package code fill them.
	 */
	List<T> searchResults;
	int totalResults;
	Map<EntityKey, List<String>> highlights;
	/**
	 * No constructor takes networks, so it stays null until setNetworks is called.
	 */
	Map<EntityKey, NetworkProfile> networks;

	public SimpleSearchResult()
	{
	}

	public SimpleSearchResult(List<T> searchResults, int totalResults, Map<EntityKey, List<String>> highlights)
	{
		this.searchResults = searchResults;
		this.totalResults = totalResults;
		this.highlights = highlights;
	}

	public SimpleSearchResult(List<T> searchResults, int totalResults)
	{
		// Leaves highlights null, so getHighlights(key) returns null for every key.
		this(searchResults, totalResults, null);
	}

	@JsonProperty
	public List<T> getSearchResults()
	{
		// Unlike SearchResultContainer, a null list is handed back as is.
		return searchResults;
	}

	@JsonProperty
	public int getTotalResults()
	{
		return totalResults;
	}

	@JsonProperty
	public Map<EntityKey, List<String>> getHighlights()
	{
		return highlights;
	}

	public List<String> getHighlights(EntityKey key)
	{
		// Returns null both when no highlight map was given and when the key has no entry.
		return highlights != null ? highlights.get(key) : null;
	}

	@JsonProperty
	public Map<EntityKey, NetworkProfile> getNetworks() {
		return networks;
	}

	public void setNetworks(Map<EntityKey, NetworkProfile> networks) {
		this.networks = networks;
	}
}
