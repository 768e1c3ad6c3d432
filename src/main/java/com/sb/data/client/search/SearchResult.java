/*
 * Collects search results in buckets keyed by relevancy, with a separate total count for each
 * bucket, around the filter that produced them. addResults merges a batch into a bucket and adds
 * to its total, addResult appends one item without touching the totals, and setTotalResult
 * overwrites a bucket's total. countResults adds up how many items are actually held across all
 * buckets, which can differ from the totals, for example when those describe more results than
 * were returned in the lists.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebService wrapper class for search results.
 *
 * @param <T> Type of search results (users, documents, etc.)
 */
@Deprecated
@LegacyType("com.sb.data.client.search.SearchResult")
@WebServiceValue("searchResult")
public class SearchResult<T> implements Serializable, IsSerializable, WebServiceObject
{
   private static final long serialVersionUID = 1L;

   SearchFilter filter;
   /**
    * Items held per category; each list may be one a caller passed to addResults.
    */
   Map<SearchRelevancy,List<T>> searchResults;
   /**
    * Reported totals per category, kept apart from the held items.
    */
   Map<SearchRelevancy,Integer> totalResults;

   public SearchResult()
   {
      // Leaves the filter null; both maps are still created.
      this(null);
   }
   
   public SearchResult(SearchFilter filter)
   {
      this.filter = filter;
      this.searchResults = new HashMap<SearchRelevancy,List<T>>();
      this.totalResults = new HashMap<SearchRelevancy, Integer>();
   }
   public void addResults(SearchRelevancy priority, List<T> results, int numTotal)
   {
      // For a new category the caller's list itself is stored and later additions go into it, so
      // the caller should not reuse that list.
      List<T> currentSearchResults = searchResults.get(priority);
      if(currentSearchResults == null)
      {
         searchResults.put(priority, results);
         totalResults.put(priority, numTotal);
      }
      else
      {
         currentSearchResults.addAll(results);
         Integer currentNumTotals = totalResults.get(priority);
         // Adds to the earlier total: 10 then 5 for the same category gives 15.
         totalResults.put(priority, currentNumTotals + numTotal);
      }
   }
   /**
    * Totals are left alone here; call setTotalResult to record them.
    */
   public void addResult(SearchRelevancy priority, T result)
   {
      List<T> currentSearchResults = searchResults.get(priority);
      if(currentSearchResults == null)
      {
         currentSearchResults = new ArrayList<T>();
         searchResults.put(priority, currentSearchResults);
      }
      currentSearchResults.add(result);
   }
   public void setTotalResult(SearchRelevancy priority, int numTotal)
   {
      totalResults.put(priority, numTotal);
   }
   public SearchFilter getFilter()
   {
      return filter;
   }
   public void setFilter(SearchFilter filter)
   {
      this.filter = filter;
   }
   @JsonProperty("searchResults")
   @WebServiceValue("searchResults")
   public Map<SearchRelevancy, List<T>> getSearchResults()
   {
      return searchResults;
   }
   @JsonProperty("totalResults")
   @WebServiceValue("totalResults")
   public Map<SearchRelevancy, Integer> getTotalResults()
   {
      return totalResults;
   }

   @WebServiceValue("countResults")
   public int countResults()
   {
      // Sums the held list sizes, for example two lists of 3 and 4 items give 7, whatever the
      // stored totals say.
      int count = 0;
      for(SearchRelevancy key : this.searchResults.keySet())
      {
         count += searchResults.get(key).size();
      }
      return count;
   }
}
