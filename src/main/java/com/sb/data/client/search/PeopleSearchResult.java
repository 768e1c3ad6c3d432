/*
 * Wraps a UserDisplay as a PEOPLE search result and adds a relevancy category, the user type and a
 * default network name. Equality and hashing still come from the wrapped user alone through
 * SearchBase, so these extra fields never make two results differ.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserTypeEnum;

@LegacyType("com.sb.data.client.search.PeopleSearchResult")
public class PeopleSearchResult extends SearchBase<UserDisplay>
{
   /**
   An arbitrarily chosen fixed serialVersionUID. This is generated for classes that can be
   serialized so it can check for consistency to avoid errors when data doesn't match versions.
    */
   private static final long serialVersionUID = -6184735983058389179L;

   private SearchRelevancy relevancy;
   private String defaultNetworkName;
   private UserTypeEnum userType;
   
   public PeopleSearchResult() {}
   public PeopleSearchResult(UserDisplay wrappedObject)
   {
      super(wrappedObject);
   }

   @Override
   public SearchType getType() 
   {
      return SearchType.PEOPLE;
   }
   
   public void setUserType(UserTypeEnum type)
   {
      userType = type;
   }
   @JsonProperty
   public UserTypeEnum getUserType()
   {
      return userType;
   }
   
   @JsonProperty
   public String getDefaultNetworkName() 
   {
      return defaultNetworkName;
   }

   public void setDefaultNetworkName(String defaultNetworkName) 
   {
      this.defaultNetworkName = defaultNetworkName;
   }

   @JsonProperty
   public SearchRelevancy getRelevancy()
   {
      return relevancy;
   }
   
   public void setRelevancy(SearchRelevancy rel)
   {
      relevancy = rel;
   }

   @Override
   public String toString()
   {
      // Joins five values with colons in this order: relevancy, user type, the wrapped user's key,
      // its display name and the default network name, for example
      // MY_NETWORK:<type>:<key>:<name>:<network>. It reads relevancy, userType and the wrapped
      // object directly.
      return relevancy.toString() + ":" + userType.toString() + ":" + 
            this.getWrappedObject().getUserKey().toString() + ":" + 
            this.getWrappedObject().getDisplayName() + ":" + this.defaultNetworkName;
   }
}
