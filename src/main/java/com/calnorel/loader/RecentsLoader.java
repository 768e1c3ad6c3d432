/*
 * Builds the list of recently used documents, turning each recent item into a display node.
 * Documents with scoring progress also carry that progress and its graph URL. When the request
 * fails but a cached result is attached to the exception, that cached list is used and the
 * exception is still recorded on the loader.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.search.RecentItem;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Documents;

import java.util.ArrayList;
import java.util.List;

public class RecentsLoader extends SbAsyncTaskLoader<List<ContentNode>> {

    private final String token;

    public RecentsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public List<ContentNode> load() throws SbException {
        List<RecentItem> recentDocuments = null;

        try {
            recentDocuments = Documents.getRecentDocuments(token);
        }
        catch (SbHttpUsingCacheException e) {
            // The cached result is cast to the recent-item list type without a check. A null cache
            // leads to an empty result.
            recentDocuments = e.getResult() != null ? (List<RecentItem>) e.getResult() : null;
            
            setException(e);
        }

        // next, we iterate over the list of recent items and copy the information into a list
        // of ContentNodes to be displayed as items

        List<ContentNode> results = new ArrayList<ContentNode>();

        if (recentDocuments != null) {
            for (RecentItem recentDocument : recentDocuments) {
                // If scoringProgress is 0, we don't insert a UserDisplay
                if (recentDocument.getScoringProgress() > 0) {
                    // Reached when progress is above 0, for example 3: the document's data is
                    // copied into a DocumentUserDisplay together with the progress and graph URL.
                    // With progress 0 the plain document node is added instead. The order of the
                    // recent list is kept.
                    DocumentUserDisplay document = new DocumentUserDisplay();
                    document.updateFrom(recentDocument.getDoc());

                    document.setScoringProgress(recentDocument.getScoringProgress());
                    document.setProgressGraphURL(recentDocument.getProgressGraphURL());

                    results.add(document);
                }
                else {
                    results.add(recentDocument.getDoc());
                }
            }
        }

        return results;
    }
}
