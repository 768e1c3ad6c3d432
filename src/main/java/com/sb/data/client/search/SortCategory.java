package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes the objects on which a user can sort their search results.  Note that ES mappings require that string
 * fields to be sorted be mapped as not_analyzed so if any new sort categories are added, they must be added to
 * the document mappings by either creating a new mapping xml in resources.es or modifying it on the server registry.
 */
public enum SortCategory implements Serializable, IsSerializable
{
	// WARNING: must be not_analyzed in elastic source mapping
	TITLE ("title"),

	CLICKS ("views"),

	LIKES ("likes"),

	CREATE_DATE ("created_on"),

	TIME_UPDATED ("time_updated"),

	// WARNING: must be not_analyzed in elastic source mapping
	SEARCH_SCORE ("_score"),

	// WARNING: must be not_analyzed in elastic source mapping
	AUTHOR ("owner"),

	SIZE ("size"),

	FREQUENCY ("frequency"),
	;

	/**
	 * Each constant keeps the index field names it sorts on, copied from the constructor arguments
	 * in order.
	 */
	private List<String> fields = new ArrayList<String>();

	private SortCategory(String ... fields)
	{
		for (int i = 0; i < fields.length; ++i)
		{
			this.fields.add(fields[i]);
		}
	}

	/**
	 * Returns the live list, so a caller that changes it changes the sort fields of that constant
	 * for the whole application.
	 */
	public List<String> getFields() {
		return fields;
	}
}
