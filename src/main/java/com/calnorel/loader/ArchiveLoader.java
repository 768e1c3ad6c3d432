/*
 * Background loader that fetches the user's archived class content nodes for the given token via
 * Documents.getArchivedClasses, logging each time it loads.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;

import java.util.List;

public class ArchiveLoader extends SbAsyncTaskLoader<List<ContentNode>> {

    private static final String TAG = ArchiveLoader.class.getSimpleName();
    private final String token;

    public ArchiveLoader(Context context, final String token) {
        super(context, true);
        this.token = token;
    }

    @Override public List<ContentNode> load() throws SbException {
        Log.d(TAG, "loading");
        // The result, including null, is passed straight through; no cache fallback is handled
        // here, unlike in BackpackLoader.
        return Documents.getArchivedClasses(token);
    }

}
