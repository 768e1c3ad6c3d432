/*
 * Bundles the parts returned together for one document view: a DocumentDisplay, a
 * DocumentUserDetails, a list of CommentDisplay and a FileChunk, each set separately and read back
 * through getters annotated for JSON and web-service output. There is no constructor taking
 * values, so every part stays null until its setter runs.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.asset.CommentDisplay;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.chunk.FileChunk;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.document.DocumentDetailContainer")
public class DocumentDetailContainer implements WebServiceObject
{
   /**
    * Package-private fields, so same-package code can bypass the setters.
    */
   DocumentDisplay document;
   DocumentUserDetails userDetails;
   List<CommentDisplay> comments;
   FileChunk fileChunk;
   
   
   public void setDocumentDisplay( DocumentDisplay document )
   {
      this.document = document;
   }

   
   /**
    * Exposed as document even though the accessor pair is named DocumentDisplay.
    */
   @JsonProperty("document")
   @WebServiceValue("document")
   public DocumentDisplay getDocumentDisplay()
   {
      return document;
   }
   

   public void setUserDetails( DocumentUserDetails userDetails )
   {
      this.userDetails = userDetails;
   }
   

   @JsonProperty("userDetails")
   @WebServiceValue("userDetails")
   public DocumentUserDetails getUserDetails()
   {
      return userDetails;
   }
   

   /**
    * Stores the caller's list reference itself, so later changes to that list show through
    * getComments.
    */
   public void setComments( List<CommentDisplay> comments )
   {
      this.comments = comments;
   }
   

   @JsonProperty("comments")
   @WebServiceValue("comments")
   public List<CommentDisplay> getComments()
   {
      return comments;
   }
   
   public void setFileChunk(FileChunk fileChunk)
   {
      this.fileChunk = fileChunk;
   }

   @JsonProperty("fileChunk")
   @WebServiceValue("fileChunk")
   public FileChunk getFileChunk()
   {
      return fileChunk;
   }

}
