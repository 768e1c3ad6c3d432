/*
 * Describes one search request: query text, an optional author, sort order and direction, page and
 * page size, plus a query id. Equality and hashing use every field except the query id, so two
 * requests that differ only in that id match. getOffset turns page and size into a record offset,
 * and getTokenizedSearchString rewrites the query with a wildcard or fuzzy marker after each word.
 */
package com.sb.data.client.search;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

public class SearchFilter implements Serializable, IsSerializable
{
   private static final long serialVersionUID = 1L;
   private static final int DEFAULT_RECORDS=50;

   /**
    * Page size; 50 unless changed, and used together with page by getOffset.
    */
   int numOfRecords=DEFAULT_RECORDS;
   /**
    * New filters sort by search score, descending.
    */
   SortCategory sort = SortCategory.SEARCH_SCORE;
   boolean ascending = false;
   /**
    * Not part of equals or hashCode.
    */
   int queryID = 0;
   int page = 0;
   String query;
   UserKey author; 

   public SearchFilter() 
   {
      // Starts with an empty query string, not null.
      this("");
   }
   
   public SearchFilter(String query) 
   {
      this.numOfRecords=DEFAULT_RECORDS;
      this.query = query;
      this.author = null; // No filter setup for author.
   }
   
   @Override
   public int hashCode()
   {
      // Builds a comma-separated text of the compared fields and hashes it; queryID is left out,
      // as it is in equals. A null author contributes an empty piece, otherwise its id does.
      StringBuilder identifier = new StringBuilder();
      identifier.append(sort);
      identifier.append(",");
      identifier.append(ascending);
      identifier.append(",");
      identifier.append(page);
      identifier.append(",");
      identifier.append(numOfRecords);
      identifier.append(",");
      identifier.append(query);
      identifier.append(",");
      identifier.append((author != null)?author.getId():"");
      return identifier.toString().hashCode();
   }
   @Override
   public boolean equals(Object o)
   {
      // Any SearchFilter, including a subclass, can match; query and author count as equal when
      // both are null or when equals holds.
      if(o instanceof SearchFilter)
      {
         SearchFilter other = (SearchFilter)o;
         return
               this.sort == other.sort &&
                     this.ascending == other.ascending &&
                     this.page      == other.page &&
                     this.numOfRecords       == other.numOfRecords &&
               (
                     (this.query == other.query) || 
                     (this.query != null && other.query != null && this.query.equals(other.query))
               ) && 
               (
                     (this.author == other.author) || 
                     (this.author != null && other.author != null && this.author.equals(other.author))
               )
               ;
      }
      return false;
   }
   public int getQueryID()
   {
      return queryID;
   }
   public void setQueryID(int queryID)
   {
      this.queryID = queryID;
   }
   public String getQuery()
   {
      return query;
   }
   public String getTokenizedSearchString(boolean fuzzy)
   {
      String searchText = "";
      // When StringUtils.isNotEmpty rejects the query, the result stays an empty string.
      if (StringUtils.isNotEmpty(query))
      {
         StringBuilder sbSearch = new StringBuilder();
         // Splits on single spaces and appends * (or ~ when fuzzy) to each piece: cell biology
         // gives cell* biology*, or cell~ biology~. Two spaces in a row leave an empty piece,
         // which becomes a lone marker.
         for (String searchToken : query.split(" "))
         {
            if (sbSearch.length() > 0)
               sbSearch.append(" ");
            sbSearch.append(searchToken);
            sbSearch.append(fuzzy ? "~" : "*");
         }
         searchText = sbSearch.toString();
      }
      return searchText;
   }
   public void setQuery(String query)
   {
      this.query = query;
   }
   public int getPage()
   {
      return page;
   }
   public void setPage(int page)
   {
      this.page = page;
   }
   public int getOffset()
   {
      // Zero-based: page 2 with 50 records gives offset 100.
      return getPage() * getNumOfRecords();
   }
   public int getNumOfRecords()
   {
      return numOfRecords;
   }
   public void setNumOfRecords(int numOfRecords)
   {
      this.numOfRecords = numOfRecords;
   }
   public SortCategory getSort()
   {
      return sort;
   }
   public void setSort(SortCategory sort)
   {
      this.sort = sort;
   }

   public boolean isAscending()
   {
      return ascending;
   }
   public void setAscending(boolean ascending)
   {
      this.ascending = ascending;
   }

   public void setAuthor(UserKey authorKey)
   {
      this.author = authorKey;
   }
   public UserKey getAuthor()
   {
      return this.author;
   }
}
