/*
 * Loads the contents of one folder for the user identified by the token, as the list of content
 * nodes returned by Documents.getFolder.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.openapi.Documents;

import java.util.Collections;
import java.util.List;

public class MyMaterialsLoader extends SbAsyncTaskLoader<List<ContentNode>> {

    private final String token;

    private final String folderId;

    public MyMaterialsLoader(Context context, String token, String folderId) {
        super(context, true);
        this.token = token;
        this.folderId = folderId;
    }

    @Override
    public List<ContentNode> load() throws SbException {
        List<ContentNode> contentNodes;
        try {
            contentNodes = Documents.getFolder(token, folderId);
        }
        catch (SbOpenApiException e) {
            // A privilege error means the user may not see this folder, so it is reported as an
            // empty list; any other open-API error is rethrown unchanged.
            if (e.getServiceError() == ServiceErrorEnum.INSUFFICIENT_PRIVILEGES) {
                contentNodes = Collections.emptyList();
            }
            else {
                throw e;
            }
        }
        return contentNodes;
    }
}
