package com.sb.data.client.search;

import com.sb.data.client.Entity;

/**
 * Abstract class meant to serve as the generic lowest common denominator for the search results for user materials like folders, documents, ideas, etc
 */
public abstract class MaterialEntity extends Entity
{
   /**
   An arbitrarily chosen fixed serialVersionUID. This is generated for classes that can be
   serialized so it can check for consistency to avoid errors when data doesn't match versions.
    */
   private static final long serialVersionUID = 1L;
}
