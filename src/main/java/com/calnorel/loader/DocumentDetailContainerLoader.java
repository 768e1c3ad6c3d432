/*
 * Background loader that fetches a document's detail container, from the server when online and
 * through the silent variant when offline. When Utils.isEduApp or Utils.isAmazon is true, it then
 * marks premium as unlocked for any document that is not a study guide.
 */
package com.calnorel.loader;

import android.app.Activity;

import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.calnorel.exception.SbException;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Utils;

public class DocumentDetailContainerLoader extends SbAsyncTaskLoader<DocumentDetailContainer> {

    private final String token;
    private int documentId;

    public DocumentDetailContainerLoader(Activity activity, final String token, int documentId) {
        super(activity, true);
        this.token = token;
        this.documentId = documentId;
    }

    @Override
    public DocumentDetailContainer load() throws SbException {
        DocumentDetailContainer documentDetailContainer;
        // NetworkReceiver.isOnline picks the source; the offline path takes the id as a string, so
        // 17 becomes "17".
        if(NetworkReceiver.isOnline()) {
            documentDetailContainer = Documents.findDetail(token, documentId);
        }
        else {
            documentDetailContainer = Documents.findDetailSilently(token, Integer.toString(documentId));
        }
        // Each link of the chain is null-checked. Study guides are left as returned, and every
        // other document gets setPremiumUnlocked(true) on its user details before the container is
        // returned.
        if (documentDetailContainer != null && (Utils.isEduApp() || Utils.isAmazon())) {
            DocumentDisplay documentDisplay = documentDetailContainer.getDocumentDisplay();
            if(documentDisplay != null && !documentDisplay.isStudyGuide()) {
                DocumentUserDetails documentUserDetails = documentDetailContainer.getUserDetails();
                if (documentUserDetails != null) {
                    documentUserDetails.setPremiumUnlocked(true);
                }
            }
        }
        return documentDetailContainer;
    }
}
