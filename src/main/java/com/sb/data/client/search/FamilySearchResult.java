/*
 * Search result that wraps a FamilyDisplay through SearchBase and reports its type as COURSES.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyDisplay;

@LegacyType("com.sb.data.client.search.FamilySearchResult")
public class FamilySearchResult extends SearchBase<FamilyDisplay> {

	private static final long serialVersionUID = -6864988185350122177L;

	public FamilySearchResult() {
		super();
	}

	public FamilySearchResult(FamilyDisplay wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * The type is fixed by the class, so JsonIgnore leaves it out of Jackson output.
	 */
	@Override
	@JsonIgnore
	public SearchType getType() {
		return SearchType.COURSES;
	}

}
