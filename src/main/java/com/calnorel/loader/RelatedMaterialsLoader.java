/*
 * Loads documents recommended for a folder from the user's interests and flattens them into a
 * plain document list. Only the "MY_INTEREST" group of the grouped response is used.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.DocumentSearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Recommendations;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedMaterialsLoader extends SbAsyncTaskLoader<List<DocumentDisplay>> {

    private final String token;

    private final String folderId;

    public RelatedMaterialsLoader(Context context, String token, String folderId) {
        super(context, true);
        this.token = token;
        this.folderId = folderId;
    }

    @Override
    public List<DocumentDisplay> load() throws SbException {
        // Invoke getRecommendedDocumentsByInterest with a limit of 50.
        Map<String, SearchResultContainer<DocumentSearchResult>> resultsByType =
                Recommendations.getRecommendedDocumentsByInterest(token, folderId, 50, 0);

        return extractDocumentListFromMap(resultsByType);
    }

    /**
     * Returns an empty list, never null, when the map is null or has no "MY_INTEREST" entry. Other
     * keys in the map are ignored.
     */
    private static List<DocumentDisplay> extractDocumentListFromMap(
            Map<String, SearchResultContainer<DocumentSearchResult>> resultsByType) {

        List<DocumentDisplay> recommendations = new ArrayList<DocumentDisplay>();

        if (resultsByType != null) {
            SearchResultContainer<DocumentSearchResult> searchResultContainer =
                    resultsByType.get("MY_INTEREST");

            if (searchResultContainer != null) {
                for (DocumentSearchResult documentSearchResult : searchResultContainer
                        .getResults()) {
                    // Each search result is unwrapped to its document, keeping the container's
                    // result order.
                    recommendations.add(documentSearchResult.getWrappedObject());
                }
            }
        }

        return recommendations;
    }
}
