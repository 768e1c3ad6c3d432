/*
 * Fetches recommended documents three ways: by group, by family, and by the interests tied to a
 * folder. The group and family variants put limit and offset in the URL path and return one
 * SearchResult. The interest variant passes them as query values and returns a map of
 * SearchResultContainer values.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.SearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Recommendations extends SbAbstractOpenApi {

    /**
     * Path variables go in order: group key, limit, offset, then format and token.
     */
    public static SearchResult<DocumentDisplay> getRecommendedDocumentsByGroup(String token, String groupKey, 
            int limit, int offset) throws SbException {
        return (SearchResult<DocumentDisplay>) new SbGetRequest().execute(
                "recommendedDocumentsByGroup/{groupId}/{limit}/{offset}.{format}?token={token}",
                SearchResult.class,
                groupKey,
                limit,
                offset,
                "json",
                token);
    }

    public static SearchResult<DocumentDisplay> getRecommendedDocumentsByFamily(String token, String familyKey, 
            int limit, int offset) throws SbException {
        return (SearchResult<DocumentDisplay>) new SbGetRequest().execute(
                "recommendedDocumentsByFamily/{familyId}/{limit}/{offset}.{format}?token={token}",
                SearchResult.class,
                familyKey,
                limit,
                offset,
                "json",
                token);
    }

    /**
     * offset is sent under the query name page, and the variables follow placeholder order:
     * folderId, format, limit, offset, token. The reply is decoded as a raw HashMap and cast to
     * the typed map.
     */
    public static Map<String, SearchResultContainer<DocumentSearchResult>> getRecommendedDocumentsByInterest(String token,
            String folderId, int limit, int offset) throws SbException {

        return (HashMap<String, SearchResultContainer<DocumentSearchResult>>) new SbGetRequest()
                .execute(
                        "folders/{folderId}/recommendedDocuments.{format}?limit={limit}&page={offset}&token={token}",
                        HashMap.class, folderId,
                        "json", limit, offset, token);
    }
}
