/*
 * Carries one folder hit from a search, with its name, update time, user and document counts,
 * folder ids and a list of authors. The folder and author lists start out null and are created
 * lazily by the add methods, while the setters store whatever list they are given. The first
 * author counts as the owner, and that author's folder key becomes the result's entity key in
 * place of any wrapped object. shortForm copies just the name and the two counts into an
 * InterestSearchResult.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.webservice.WebServiceResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolderSearchResult extends SearchBase<MaterialEntity> implements WebServiceResult
{
   private String folderName;
   private Date timeUpdated;
   private int numUsers;
   private int numDocuments;
   private List<Integer> folderIds;
   private List<FolderAuthorInfo> authors;

   @JsonProperty
   public String getFolderName()
   {
      return folderName;
   }

   public void setFolderName(String folderName)
   {
      this.folderName = folderName;
   }

   @JsonProperty
   public Date getTimeUpdated()
   {
      return timeUpdated;
   }

   public void setTimeUpdated(Date timeUpdated)
   {
      this.timeUpdated = timeUpdated;
   }

   @JsonProperty
   public int getNumUsers()
   {
      return numUsers;
   }

   public void setNumUsers(int numUsers)
   {
      this.numUsers = numUsers;
   }

   @JsonProperty
   public int getNumDocuments()
   {
      return numDocuments;
   }

   public void setNumDocuments(int numDocuments)
   {
      this.numDocuments = numDocuments;
   }

   @JsonProperty
   public List<Integer> getFolderIds()
   {
      return folderIds;
   }

   public void setFolderIds(List<Integer> folderIds)
   {
      this.folderIds = folderIds;
   }

   public void addFolderId(Integer id)
   {
      // Lazily create the list so that a result with no ids keeps a null list rather than an empty
      // one.
      if(this.folderIds == null)
      {
         this.folderIds = new ArrayList<Integer>();
      }
      this.folderIds.add(id);
   }

   @JsonProperty
   public List<FolderAuthorInfo> getAuthors()
   {
      return authors;
   }

   public void setAuthors(List<FolderAuthorInfo> authors)
   {
      this.authors = authors;
   }

   public void addAuthor(FolderAuthorInfo newAuthor)
   {
      // Same lazy creation as for folder ids, so authors stays null until the first add.
      if(this.authors == null)
      {
         this.authors = new ArrayList<FolderAuthorInfo>();
      }
      this.authors.add(newAuthor);
   }

   public FolderAuthorInfo getOwnerDetails()
   {
      // The owner is taken to be whichever author was added or set first; with a null or empty
      // list there is no owner.
      if(authors != null && !authors.isEmpty())
      {
         return authors.get(0);
      }
      return null;
   }

   @Override
   public EntityKey getEntityKey()
   {
      // The wrapped object is never consulted here; the key comes only from the owner entry.
      if(this.getOwnerDetails() != null)
      {
         return this.getOwnerDetails().getFolderKey();
      }
      // With no authors the key falls back to a folder key with id -1 instead of null.
      return new FolderKey(-1);
   }

   @Override
   public SearchType getType()
   {
      return SearchType.FOLDERS;
   }

   public InterestSearchResult shortForm()
   {
      // Only the name and the user and document counts are copied; ids, authors and the update
      // time are left out of the short form.
      InterestSearchResult shortForm = new InterestSearchResult();
      shortForm.setFolderName(this.getFolderName());
      shortForm.setNumDocuments(this.getNumDocuments());
      shortForm.setNumUsers(this.getNumUsers());
      return shortForm;
   }
}
