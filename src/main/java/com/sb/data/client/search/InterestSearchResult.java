/*
 * Holds only a folder's name and its user and document counts, so a folder can be reported without
 * ids, authors or dates.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * Simple, anonymous short form of a folder search result.
 */
public class InterestSearchResult implements WebServiceObject
{
   /**
    * Each field is marked for Gson with Expose, while the getters carry both the Jackson property
    * and the web-service value name, so all three serialisation paths see the same three values.
    */
   @Expose
   private String folderName;
   @Expose
   private int numUsers;
   @Expose
   private int numDocuments;

   /**
    * No-argument form used by FolderSearchResult.shortForm, which fills the fields through the
    * setters.
    */
   public InterestSearchResult() { }

   public InterestSearchResult(String folderName, int numUsers, int numDocuments)
   {
      this.folderName = folderName;
      this.numUsers = numUsers;
      this.numDocuments = numDocuments;
   }

   @WebServiceValue("folderName")
   @JsonProperty
   public String getFolderName()
   {
      return this.folderName;
   }

   public void setFolderName(String folderName)
   {
      this.folderName = folderName;
   }

   @WebServiceValue("numUsers")
   @JsonProperty
   public int getNumUsers()
   {
      return this.numUsers;
   }

   public void setNumUsers(int numUsers)
   {
      this.numUsers = numUsers;
   }

   @WebServiceValue("numDocuments")
   @JsonProperty
   public int getNumDocuments()
   {
      return this.numDocuments;
   }

   public void setNumDocuments(int numDocuments)
   {
      this.numDocuments = numDocuments;
   }
}
