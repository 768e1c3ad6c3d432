/*
 * Search result that wraps a TextBook through SearchBase and reports its type as BOOKS.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.asset.TextBook;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.search.BookSearchResult")
public class BookSearchResult extends SearchBase<TextBook> {

	private static final long serialVersionUID = -3207208548412910766L;

	public BookSearchResult() {
		super();
	}
	
	public BookSearchResult(TextBook textBook) {
		super(textBook);
	}

	/**
	 * The type is fixed by the class, so JsonIgnore keeps Jackson from writing it as a property.
	 */
	@Override
	@JsonIgnore
	public SearchType getType() {
		return SearchType.BOOKS;
	}

}
