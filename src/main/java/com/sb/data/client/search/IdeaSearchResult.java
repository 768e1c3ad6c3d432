package com.sb.data.client.search;

import com.sb.data.client.ideagraph.Idea;

public class IdeaSearchResult extends MaterialSearchResult
{
   /**
   An arbitrarily chosen fixed serialVersionUID. This is generated for classes that can be
   serialized so it can check for consistency to avoid errors when data doesn't match versions.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Overrides the DOCUMENTS type inherited from MaterialSearchResult.
    */
   public SearchType getType()
   {
      return SearchType.IDEAS;
   }
   public IdeaSearchResult() {}
   public IdeaSearchResult(Idea idea) { super(idea); }

   /**
    * The cast assumes an Idea was wrapped. Any other MaterialEntity set here throws
    * ClassCastException.
    */
   @Override
   public Idea getWrappedObject()
   {
      return (Idea)super.getWrappedObject();
   }
}
