/*
 * Exposes search over documents, classes, users, networks, groups and interests, each as a single
 * GET. Paged searches put the page size and then the offset in the path before the format, and the
 * query text always goes last as a query parameter. Group search puts a network id in front of the
 * paging values, and interest search has no paging at all. Each call decodes into a raw result
 * class (SearchResult, SearchResultContainer or List), and the caller's declared return type names
 * the element type.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Search extends SbAbstractOpenApi {

    private static final String TAG = "Search";

    public static SearchResult<DocumentDisplay> searchDocuments(String token, String query, int limit, int offset) throws SbException {
        // Limit and offset fill the path in that order, so limit 20 and offset 40 request the
        // segment search/documents/20/40.
        return new SbGetRequest().execute("search/documents/{limit}/{offset}.{format}?token={token}&query={query}", SearchResult.class, limit, offset, FORMAT, token, query);
    }

    public static SearchResult<FamilyDisplay> searchClasses(String token, String query, int limit, int offset) throws SbException {
        return new SbGetRequest().execute("search/classes/{limit}/{offset}.{format}?token={token}&query={query}", SearchResult.class, limit, offset, FORMAT, token, query);
    }

    public static SearchResult<FamilyDisplay> searchForAddClasses(String token, String query, int limit, int offset) throws SbException {
        // Same endpoint and arguments as searchClasses, with addClass=true appended as a fixed
        // flag.
        return new SbGetRequest().execute("search/classes/{limit}/{offset}.{format}?token={token}&query={query}&addClass=true", SearchResult.class, limit, offset, FORMAT, token, query);
    }

    public static SearchResult<UserSearchContainer> searchUsers(String token, String query, int limit, int offset) throws SbException {
        return new SbGetRequest().execute("search/users/{limit}/{offset}.{format}?token={token}&query={query}", SearchResult.class, limit, offset, FORMAT, token, query);
    }

    public static SearchResult<NetworkDisplay> searchNetworks(String token, String query, int limit, int offset) throws SbException {
        return new SbGetRequest().execute("search/networks/{limit}/{offset}.{format}?token={token}&query={query}", SearchResult.class, limit, offset, FORMAT, token, query);
    }

    public static SearchResultContainer<GroupSearchResult> searchGroups(String token, String query, int networkId, int limit, int offset) throws SbException {
        // The network id comes before limit and offset, matching the path order.
        return new SbGetRequest().execute("search/groups/{networkId}/{limit}/{offset}.{format}?token={token}&query={query}", SearchResultContainer.class, networkId, limit, offset, FORMAT, token, query);
    }
    
    public static List<InterestSearchResult> searchInterests(String token, String query) throws SbException {
        // Only format, token and query are sent; the server decides how many interests come back.
        return new SbGetRequest().execute("interests/search.{format}?token={token}&query={query}", List.class, FORMAT, token, query);
    }
}
