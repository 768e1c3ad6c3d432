/*
 * Wraps one page of search hits with the overall hit count and an optional error, so web service
 * and GWT RPC calls can return all three together. Hits can come from the constructor, from
 * setResults, or one at a time through addResult, which also raises the total.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.exception.SBGenericException;
import com.sb.data.client.webservice.WebServiceResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A container that wraps results from search queries so we can get information about the set of results
 * in addition to the specific hits.
 */
@LegacyType("com.sb.data.client.search.SearchResultContainer")
public class SearchResultContainer<T extends SearchBase<? extends Entity>>
	implements WebServiceResult, Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	private List<T> results;
	private long totalResults;
	private SBGenericException exception;

	public SearchResultContainer()
	{
	}

	public SearchResultContainer(List<T> results, long totalResults)
	{
		this.results = results;
		this.totalResults = totalResults;
	}

	@JsonProperty
	public List<T> getResults()
	{
		// A null list is reported as an empty, unmodifiable list, so callers can iterate without a
		// null check but must add hits through addResult, not through the returned list.
		if (results != null) {
			return results;
		}
		return Collections.emptyList();
	}

	@JsonProperty
	public long getTotalResults()
	{
		return totalResults;
	}

	public void setResults(List<T> results)
	{
		this.results = results;
	}

	public void setTotalResults(long totalResults)
	{
		this.totalResults = totalResults;
	}

	public void addResult(T result)
	{
		if (results == null) {
			results = new ArrayList<T>();
		}
		results.add(result);
		// Each added hit counts toward the total: built with 2 hits and a total of 50, one
		// addResult leaves 3 hits and a total of 51.
		totalResults++;
	}

	@JsonProperty
	public SBGenericException getException()
	{
		return exception;
	}

	public void setException(SBGenericException e)
	{
		exception = e;
	}

}
