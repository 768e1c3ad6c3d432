/*
 * Base for every search hit type: it wraps one entity and keeps the engine's score, position,
 * index name, a creation time and highlight strings. Equality and hashing depend only on the
 * wrapped entity and the exact class, so two hits with different scores or positions still match
 * if they wrap equal entities. Subclasses give the search type and may replace the entity key,
 * which by default is the wrapped entity's own key.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceResult;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * Base class for search results that wrap an entity.
 *
 * @param <T> The object being added to search results
 */
@LegacyType("com.sb.data.client.search.SearchBase")
public abstract class SearchBase<T extends Entity> implements WebServiceResult, Serializable, IsSerializable
{
   private static final long serialVersionUID = 5715071247032889499L;

   /**
    * May be null, as with the no-argument constructor; getEntityKey, hashCode and equals all
    * handle that case.
    */
   private T wrappedObject;
   /**
    * Boxed so that an unset score or position stays null and is not mistaken for 0.
    */
   private Integer score;
   private Integer position;
   private String index;
   private Date timeCreated;
   private Set<String> highlights;
   
   /**
    * @return the highlights
    */
   public Set<String> getHighlights()
   {
      // Return a shared empty set rather than allocating one per result, to ease garbage collection.
      if(highlights != null)
         return highlights;
      return Collections.emptySet();
   }
   
   public void setHighlights(Set<String> set)
   {
      highlights = set;
   }
   @JsonProperty
   public Date getTimeCreated()
   {
      return timeCreated;
   }

   public void setTimeCreated(Date timeCreated)
   {
      this.timeCreated = timeCreated;
   }

   public SearchBase(T wrappedObject)
   {
      this.wrappedObject = wrappedObject;
   }

   public SearchBase()
   {
   }

   @JsonProperty
   public T getWrappedObject()
   {
      return wrappedObject;
   }

   @JsonProperty
   public Integer getScore()
   {
      return score;
   }
   public void setScore(Integer score)
   {
      this.score = score;
   }
   @JsonProperty
   public Integer getPosition()
   {
      return position;
   }
   @JsonProperty
   public String getIndex()
   {
      return index;
   }
   public void setIndex(String index)
   {
      this.index = index;
   }

   /**
    * Returns null rather than throwing when nothing is wrapped.
    */
   public EntityKey getEntityKey()
   {
      return wrappedObject != null? wrappedObject.getEntityKey() : null;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Only the wrapped entity is hashed, matching equals; score, position, index, time and
      // highlights are left out.
      result = prime * result
            + ((wrappedObject == null) ? 0 : wrappedObject.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Exact class check, so a group hit and a network hit never compare equal even when their
      // wrapped entities might.
      if (getClass() != obj.getClass())
         return false;
      SearchBase<?> other = (SearchBase<?>) obj;
      if (wrappedObject == null)
      {
         if (other.wrappedObject != null)
            return false;
      } else if (!wrappedObject.equals(other.wrappedObject))
         return false;
      return true;
   }

   public void setWrappedObject(T wrappedObject)
   {
      this.wrappedObject = wrappedObject;
   }

   public void setPosition(Integer position)
   {
      this.position = position;
   }

   public abstract SearchType getType();
}
