/*
 * Wraps a GroupDisplay as a search result whose type is always GROUPS; everything else, including
 * equality on the wrapped object, comes from SearchBase.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.GroupDisplay;

@LegacyType("com.sb.data.client.search.GroupSearchResult")
public class GroupSearchResult extends SearchBase<GroupDisplay>
{
   /**
    * Version ID for determining compatibility. 
    */
   private static final long   serialVersionUID = -2846269963299410702L;

   public GroupSearchResult() {}
   public GroupSearchResult(GroupDisplay wrappedObject) 
   {
      super(wrappedObject);
   }

   /**
    * JsonIgnore keeps the constant type out of the JSON body for group results.
    */
   @JsonIgnore
   @Override
   public SearchType getType()
   {
      return SearchType.GROUPS;
   }
}
