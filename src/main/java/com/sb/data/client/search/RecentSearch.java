/*
 * Holds one saved search: when it was made, which search type it was and the query text. The
 * getters publish each value under the same name for Jackson and for the web-service output; there
 * is no equals or hashCode, so instances compare by identity.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.search.RecentSearch")
@WebServiceValue("recentSearch")
public class RecentSearch implements Serializable, IsSerializable, WebServiceObject
{
   private static final long serialVersionUID = 1L;

   /**
    * Package-private fields, so code in this package can set them directly as well as through the
    * setters.
    */
   Date timeCreated;
   SearchType searchType;
   String query;

   @WebServiceValue("timeCreated")
   @JsonProperty("timeCreated")
   public Date getTimeCreated()
   {
      return timeCreated;
   }
   @WebServiceValue("searchType")
   @JsonProperty("searchType")
   public SearchType getSearchType()
   {
      return searchType;
   }
   @WebServiceValue("query")
   @JsonProperty("query")
   public String getQuery()
   {
      return query;
   }
   public void setTimeCreated(Date timeCreated)
   {
      this.timeCreated = timeCreated;
   }
   public void setSearchType(SearchType searchType)
   {
      this.searchType = searchType;
   }
   public void setQuery(String query)
   {
      this.query = query;
   }
}
