package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * This enum lists the actions performed on a document via the search engine.
 */
public enum SearchEngineAction implements Serializable, IsSerializable
{
   /**
    * Java serializes enums by name, so renaming a constant breaks values already stored or in
    * transit.
    */
   ADD,
   DELETE
}
