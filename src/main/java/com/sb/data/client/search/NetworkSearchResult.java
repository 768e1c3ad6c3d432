/*
 * Wraps a NetworkDisplay as a search result of type NETWORKS and adds a size count.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkDisplay;

@LegacyType("com.sb.data.client.search.NetworkSearchResult")
public class NetworkSearchResult extends SearchBase<NetworkDisplay>
{
   private static final long serialVersionUID = 8115063135576267608L;

   /**
    * A primitive int, so a result whose size was never set reports 0 rather than null.
    */
   private int size;

   public NetworkSearchResult() {}
   public NetworkSearchResult(NetworkDisplay wrappedObject) 
   {
      super(wrappedObject);
   }

   @Override
   public SearchType getType()
   {
      return SearchType.NETWORKS;
   }

   @JsonProperty
   public int getSize()
   {
      return size;
   }

   public void setSize(int size)
   {
      this.size = size;
   }
}
