/*
 * Pairs one family display with its search relevancy, which Gson reads from the keys data and
 * relevancy.
 */
package com.sb.data.client.network.structure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.search.SearchRelevancy;

public class SearchClassesFamily {

	
	@SerializedName("data")
    @Expose
    private FamilyDisplay data;
	@SerializedName("relevancy")
    @Expose
    private SearchRelevancy relevancy;
	
	public SearchRelevancy getRelevancy() {
		return relevancy;
	}
	public void setRelevancy(SearchRelevancy relevancy) {
		this.relevancy = relevancy;
	}
	public FamilyDisplay getData() {
		return data;
	}
	public void setData(FamilyDisplay data) {
		this.data = data;
	}
	
}
