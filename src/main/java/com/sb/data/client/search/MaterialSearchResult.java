package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;

/**
 * Used for document and other material search results.
 */
@LegacyType("com.sb.data.client.search.MaterialSearchResult")
public class MaterialSearchResult extends SearchBase<MaterialEntity>
{
   /**
   An arbitrarily chosen fixed serialVersionUID. This is generated for classes that can be
   serialized so it can check for consistency to avoid errors when data doesn't match versions.
    */
   private static final long serialVersionUID = 1L;
   private Integer size; // Use Integer instead of int so you can have null for nonexistent... also for JSON responses.

   public MaterialSearchResult() {}
   /**
    * Accepts any MaterialEntity. Subclasses narrow the type only through casts in their getters.
    */
   public MaterialSearchResult(MaterialEntity wrappedObject) 
   {
      super(wrappedObject);
   }

   /**
    * Every material result reports DOCUMENTS unless a subclass overrides it, as IdeaSearchResult
    * does.
    */
   @Override
   public SearchType getType()
   {
      return SearchType.DOCUMENTS;
   }

   @JsonProperty
   /** 
    * @return the size, or null if not set.
    */
   public Integer getSize()
   {
      return size;
   }

   /**
    * Passing null clears the size back to "not set".
    */
   public void setSize(Integer size)
   {
      this.size = size;
   }
}
