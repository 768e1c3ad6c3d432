/*
 * Records one document a user opened recently, with the time and some progress and unlock details.
 * Equality and hashing use only the user and the document, so two entries for the same pair
 * compare equal whatever their date or progress, which lets a hash set keep a single entry per
 * pair. Getters publish the values under explicit JSON and web-service names that differ from some
 * field names.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.search.RecentItem")
@WebServiceValue("recentItem")
public class RecentItem implements Serializable, IsSerializable, WebServiceObject
{
   private static final long serialVersionUID = 1L;

   /**
    * The user, document and date fields are package-private, so code in this package can set them
    * without the setters.
    */
   UserKey user;
   DocumentBase doc;
   Date date;
   private String progressGraphURL;
   private int scoringProgress;
   private boolean premiumUnlocked;
   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Only doc and user enter the hash, matching equals; a null field contributes 0.
      result = prime * result + ((doc == null) ? 0 : doc.hashCode());
      result = prime * result + ((user == null) ? 0 : user.hashCode());
      return result;
   }
   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Exact class comparison, so a subclass instance is never equal to a plain RecentItem even
      // with the same user and document.
      if (getClass() != obj.getClass())
         return false;
      RecentItem other = (RecentItem) obj;
      if (doc == null)
      {
         if (other.doc != null)
            return false;
      }
      else if (!doc.equals(other.doc))
         return false;
      if (user == null)
      {
         if (other.user != null)
            return false;
      }
      else if (!user.equals(other.user))
         return false;
      return true;
   }
   
   /**
    * Exposed as userKey, not user, in both JSON and the web-service output.
    */
   @JsonProperty("userKey")
   @WebServiceValue("userKey")
   public UserKey getUser()
   {
      return user;
   }
   public void setUser(UserKey user)
   {
      this.user = user;
   }
   /**
    * Exposed as document, not doc, in both outputs.
    */
   @JsonProperty("document")
   @WebServiceValue("document")
   public DocumentBase getDoc()
   {
      return doc;
   }
   public void setDoc(DocumentBase doc)
   {
      this.doc = doc;
   }
   @JsonProperty("date")
   @WebServiceValue("date")
   public Date getDate()
   {
      return date;
   }
   public void setDate(Date date)
   {
      this.date = date;
   }
   
   @JsonProperty("progressGraphURL")
   @WebServiceValue("progressGraphURL")
   public String getProgressGraphURL()
   {
      return progressGraphURL;
   }
   public void setProgressGraphURL(String progressGraphURL)
   {
      this.progressGraphURL = progressGraphURL;
   }
   @JsonProperty("scoringProgress")
   @WebServiceValue("scoringProgress")
   public int getScoringProgress()
   {
      return scoringProgress;
   }
   public void setScoringProgress(int scoringProgress)
   {
      this.scoringProgress = scoringProgress;
   }
   
   @JsonProperty("premiumUnlocked")
   @WebServiceValue("premiumUnlocked")
   public boolean isPremiumUnlocked()
   {
      return premiumUnlocked;
   }
   public void setPremiumUnlocked(boolean premiumUnlocked)
   {
      this.premiumUnlocked = premiumUnlocked;
   }
}
