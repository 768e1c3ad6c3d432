/*
 * Background loader for the recommended documents of a class, requesting up to NUM_RESULTS_TO_GET
 * (500) results starting at offset 0.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.search.SearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Recommendations;

public class ClassMaterialsLoader extends SbAsyncTaskLoader<SearchResult<DocumentDisplay>> {

    private static final String TAG = ClassMaterialsLoader.class.getSimpleName();

    private static final int NUM_RESULTS_TO_GET = 500;

    private final String token;
    private final String groupId;
    private final String familyId;

    public ClassMaterialsLoader(Context context, String token, String groupId, String familyId) {
        super(context, true);
        this.token = token;
        this.groupId = groupId;
        this.familyId = familyId;
    }

    @Override
    public SearchResult<DocumentDisplay> load() throws SbException {
        // groupId takes precedence: familyId is used only when groupId is null, so passing both
        // ids queries by group alone. Either call fetches a single page.
        if(groupId != null) {
            return Recommendations.getRecommendedDocumentsByGroup(token, groupId, NUM_RESULTS_TO_GET, 0);
        } else {
            return Recommendations.getRecommendedDocumentsByFamily(token, familyId, NUM_RESULTS_TO_GET, 0);

        }

    }

}
