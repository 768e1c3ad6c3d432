/*
 * Categories that group a search result by how it relates to the searching user.
 */
package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Relevancy categories for search results.
 */
public enum SearchRelevancy implements Serializable, IsSerializable
{
   MY_GROUP,
   MY_FAMILY,
   CALNOREL,
   MY_TEXTBOOK,
   MY_SUBJECT,
   MY_NETWORK,
   OTHER;

}
