package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * {@link SearchType} is an enumerations used to describe the different kind of search requests
 * that can be done using the available search (document/profile) api.
 */
public enum SearchType implements Serializable, IsSerializable
{
	PEOPLE,
	IDEAS,
	COURSES,
	GROUPS,
	BOOKS,
	NETWORKS,
	DOCUMENTS,
	FOLDERS,
	ANSWERS,
	/**
	 * ALL is a constant like the others, so code switching on the type must handle it explicitly.
	 */
	ALL
}
