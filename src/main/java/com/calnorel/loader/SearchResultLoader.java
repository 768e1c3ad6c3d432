/*
 * Runs one chosen kind of search through the Search API and flattens the grouped results into one
 * list for display. Header entries name each group, and a long group ends with an entry holding
 * its overflow. load picks the query by searchType and passes the returned map, keyed by
 * SearchRelevancy, to one of three unroll methods. Each method walks the relevancy values, skips
 * empty groups and caps each group through unrollHelper. Class searches also fetch the current
 * user so school groups can be labelled with network names, and the nested header and more classes
 * are entities whose key is null.
 */
package com.calnorel.loader;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Search;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchResultLoader extends SbAsyncTaskLoader<List<Entity>>{

    private static final String TAG = SearchResultLoader.class.getSimpleName();
    
    /**
     * Passed as the result count for every search, starting at offset 0; NUM_RESULTS_TO_SHOW items
     * per group are listed directly and the rest go behind a SearchResultMore.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    private static final int NUM_RESULTS_TO_SHOW = 10; //always show top X results
    
    private final String token;
    private String query;
    private SEARCH_TYPE searchType;
    
    public enum SEARCH_TYPE {
        MATERIALS,
        CLASSES,
        ADD_CLASSES,
        PEOPLE,
        ANSWERS,
    }
    
    public SearchResultLoader(Context context, String token, String query, SEARCH_TYPE searchType) {
        super(context);
        this.token = token;
        this.query = query;
        this.searchType = searchType;
    }

    @Override
    public List<Entity> load() throws SbException {
       Log.d(TAG, "Logging: searchType " + searchType);
        
        // ANSWERS has no case and falls to default, and so does a search that returns null; load
        // then returns null, which the base loader delivers as null data with no exception.
        switch (searchType) {
        case MATERIALS:
            
            SearchResult<DocumentDisplay> docResults = Search.searchDocuments(token, query, NUM_RESULTS_TO_GET, 0);
            if (docResults != null) {
                return unrollDocumentSearchResults(docResults.getSearchResults());
            }
            break;
        case ADD_CLASSES:
            
            SearchResult<FamilyDisplay> addFamilyResults = Search.searchForAddClasses(token, query, NUM_RESULTS_TO_GET, 0);
            if (addFamilyResults != null) {
                // The user is fetched only for the two class searches and only after a non-null
                // search result, because unrollFamilySearchResults needs the user's networks to
                // name school groups.
                UserContainer addContainer = Users.getUser(token);
                return unrollFamilySearchResults(addFamilyResults.getSearchResults(), addContainer);
            }
            break;
        case CLASSES:
            
            SearchResult<FamilyDisplay> familyResults = Search.searchClasses(token, query, NUM_RESULTS_TO_GET, 0);
            if (familyResults != null) {
                UserContainer container = Users.getUser(token);
                return unrollFamilySearchResults(familyResults.getSearchResults(), container);
            }
            break;
        case PEOPLE:
            
            SearchResult<UserSearchContainer> peopleResults = Search.searchUsers(token, query, NUM_RESULTS_TO_GET, 0);
            if (peopleResults != null) {
                return unrollUserSearchResults(peopleResults.getSearchResults());
            }
            break;
            
        default:
        }       
                
        return null;
    }
    
    public SEARCH_TYPE getSearchType() {
        return searchType;
        
    }

    private List<Entity> unrollDocumentSearchResults(Map<SearchRelevancy, List<DocumentDisplay>> results) {
        List<Entity> result = new ArrayList<Entity>();
        
        // Iterating the enum rather than the map fixes section order to SearchRelevancy's
        // declaration order, whatever order the map holds.
        for (SearchRelevancy r : SearchRelevancy.values()) {
            List<DocumentDisplay> list = results.get(r);
            if (list == null || list.size() == 0) continue;

            // Sorts the list held in the returned map in place before its header and items are
            // appended.
            Collections.sort(list, DocumentBase.STUDY_GUIDES_ON_TOP);
            result.add(SearchResultHeader.createSearchResultHeader(r));
            unrollHelper(result, list);
        }
        
        return result;
    }
    
    /**
     * Unlike the other unroll methods, this one emits output only for the MY_NETWORK group and
     * only when the user has at least one network. Every other relevancy, and MY_NETWORK for a
     * user without networks, is dropped. Families are bucketed by network id, and each bucket gets
     * its own header.
     */
    private List<Entity> unrollFamilySearchResults(Map<SearchRelevancy, List<FamilyDisplay>> results, UserContainer uc) {
        List<Entity> result = new ArrayList<Entity>();

        for (SearchRelevancy r : SearchRelevancy.values()) {
            List<FamilyDisplay> list = results.get(r);
            if (list == null || list.size() == 0) continue;
            
            //org networks
            List<NetworkDisplay> userNetworks = Collections.emptyList();
            if (uc != null && uc.getNetworks() != null) {
                userNetworks = uc.getNetworks();
            }
            
            //only network results are shown, grouped by network
            if (r.equals(SearchRelevancy.MY_NETWORK) && !userNetworks.isEmpty()) {
                
                //group by network
                SparseArray<List<FamilyDisplay>> networkGroupedFamilies = new SparseArray<List<FamilyDisplay>>();
                for (FamilyDisplay d : list) {
                    // Families without a network key cannot be placed under a school, so they are
                    // left out of the output.
                    if (d.getNetworkKey() == null) {
                        continue;
                    }
                    Integer id = d.getNetworkKey().getId();
                    if (networkGroupedFamilies.get(id) == null) {
                        networkGroupedFamilies.put(id, new ArrayList<FamilyDisplay>());
                    }
                    networkGroupedFamilies.get(id).add(d);
                }
                
                // SparseArray keeps its keys in ascending order, so school sections come out
                // sorted by network id, not by first appearance in the results.
                for (int i = 0; i < networkGroupedFamilies.size(); i++) {
                    Integer orgKey = networkGroupedFamilies.keyAt(i);
                    // Fallback label used when none of the user's networks has this id; for
                    // example, a family in network 7 for a user who belongs only to network 3 is
                    // listed under My School.
                    String orgName = "My School";
                    for (NetworkDisplay d : userNetworks) {
                        if (d.getEntityKey().getId().equals(orgKey)) {
                            orgName = d.getName();
                            break;
                        }
                    }
                    Log.d(TAG, "Logging: unrollFamilySearchResults networkName " + orgName);
                    result.add(new SearchResultHeader(orgName));
                    unrollHelper(result, networkGroupedFamilies.valueAt(i));
                }
            }
        }
        
        return result;
    }

    private List<Entity> unrollUserSearchResults(Map<SearchRelevancy, List<UserSearchContainer>> results) {
        List<Entity> result = new ArrayList<Entity>();
    
        for (SearchRelevancy r : SearchRelevancy.values()) {
            List<UserSearchContainer> list = results.get(r);
            if (list == null || list.size() == 0) continue;
            
            result.add(SearchResultHeader.createSearchResultHeader(r));
            unrollHelper(result, list);
        }
        
        return result;
    }
    
    /**
     * Example: a group of 23 adds items 0 to 9, then one SearchResultMore holding the other 13. A
     * group of exactly 10 adds all 10 and no more entry, because the test is strictly greater.
     */
    private void unrollHelper(List<Entity> result, List<? extends Entity> list) {
        if (list.size() > NUM_RESULTS_TO_SHOW) 
        {
            //first show the top results
            result.addAll(list.subList(0, NUM_RESULTS_TO_SHOW));
            
            //then show the more button
            result.add(new SearchResultMore(list.subList(NUM_RESULTS_TO_SHOW, list.size())));
        }
        else {
            result.addAll(list);
        }
    }
    
    public static class SearchResultMore extends Entity
    {
        private static final long serialVersionUID = 1L;
        private static final int MORE_NUM = 10; //how many more incremental items to return

        private List<Entity> results;
        private String name;

        /**
         * Copies the overflow into its own LinkedList, so getMore consumes this copy rather than
         * the subList view over the search results.
         */
        public SearchResultMore(List<? extends Entity> list) {
            results = new LinkedList<Entity>();
            results.addAll(list);
            setName();
        }

        @Override
        public EntityKey getEntityKey() {
            return null;
        }
        
        /**
         * Removes and returns up to MORE_NUM entries from the front, then refreshes the label, and
         * returns null rather than an empty list once all entries are handed out. With 13 held,
         * the first call returns 10 and the label becomes Show 3 more; the second returns 3 and
         * the label becomes No more results.
         */
        public List<Entity> getMore() {
            if (results.isEmpty()) return null;
            
            List<Entity> temp = new ArrayList<Entity>(MORE_NUM);
            for (int i = 0; i < MORE_NUM && results.size() > 0; i++) {
                temp.add(results.remove(0));
            }
            setName();
            return temp;
        }
        
        public boolean hasMore() {
            return results.size() > 0;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * The label always states how many entries the next getMore call would return, capped at
         * MORE_NUM.
         */
        private void setName() {
            if (results.isEmpty()) {
                name = "No more results";
            }
            else {
                name = "Show " + Math.min(MORE_NUM, results.size()) + " more";
            }
        }
    }
    
    public static class SearchResultHeader extends Entity
    {
        private static final long serialVersionUID = 1L;
        private String header = "";

        public SearchResultHeader(String header) {
            this.header = header;
        }

        public String getHeader() {
            return header;
        }
        
        /**
         * Maps each relevancy to a localized section title read through the application context;
         * any relevancy without its own case gets the on_sb string.
         */
        public static SearchResultHeader createSearchResultHeader(SearchRelevancy r) {
            switch (r) {
            case MY_GROUP:
                return new SearchResultHeader(SbApplication.getAppContext().getString(R.string.my_classes_profs));
            case MY_FAMILY:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.in_my_classes));
            case CALNOREL:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.independt_authored));
            case MY_TEXTBOOK:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.in_classes_using));
            case MY_SUBJECT:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.in_my_depts));
            case MY_NETWORK:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.at_my_schools));
             default:
                return new SearchResultHeader(SbApplication.getAppContext().getResources().getString(R.string.on_sb));
            }
        }

        @Override
        public EntityKey getEntityKey() {
            return null;
        }
    }
    
    public static class SearchResultFooter extends Entity
    {
        private static final long serialVersionUID = 1L;
        private String footer = "";

        public SearchResultFooter(String footer) {
            this.footer = footer;
        }

        public String getFooter() {
            return footer;
        }

        @Override
        public EntityKey getEntityKey() {
            return null;
        }
    }
}
