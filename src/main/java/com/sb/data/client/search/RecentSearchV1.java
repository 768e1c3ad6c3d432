/*
 * Holds a saved search together with the user who made it, along with its time, type and query. It
 * carries the same legacy type name and web-service name as RecentSearch, so both map to the same
 * names when read or written that way. The user is emitted as a key under JSON but as a plain
 * numeric id, taken from the key, in the web-service output.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.search.RecentSearch")
@WebServiceValue("recentSearch")
public class RecentSearchV1 implements Serializable, IsSerializable, WebServiceObject
{
   private static final long serialVersionUID = 1L;
   
   UserKey user;
   Date timeCreated;
   SearchType searchType;
   String query;
   
   public RecentSearchV1() {}

   /**
    * Only the web-service output gets this id; JSON gets the whole key from getUser instead. The
    * value is read from the user key at call time.
    */
   @WebServiceValue("userId")
   public int getUserId()
   {
      return user.getId();
   }

   /**
    * Carries the JSON property but no WebServiceValue, so the web-service output shows the user
    * only as the id above.
    */
   @JsonProperty("user")
   public UserKey getUser()
   {
      return user;
   }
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
   public void setUser(UserKey user)
   {
      this.user = user;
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
