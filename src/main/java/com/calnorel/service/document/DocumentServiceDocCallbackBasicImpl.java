/*
 * A base DocumentCallback in which onAdded, onUpdated and onRetrieved throw
 * UnsupportedOperationException until overridden, while onError does nothing.
 */
package com.calnorel.service.document;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;

public class DocumentServiceDocCallbackBasicImpl implements DocumentService.DocumentCallback {

    @Override
    public void onAdded(DocumentKey id) {
        // A callback passed to DocumentService.addDocument must override this, because that call
        // reports success through onAdded.
        throw new UnsupportedOperationException("This method needs to be implemented in the child class.");
    }

    @Override
    public void onUpdated(Boolean result) {
        throw new UnsupportedOperationException("This method needs to be implemented in the child class.");
    }

    @Override
    public void onRetrieved(DocumentDisplay result) {
        throw new UnsupportedOperationException("This method needs to be implemented in the child class.");
    }
    
    /**
     * Errors are dropped unless a subclass overrides this method.
     */
    @Override
    public void onError(String error) {
    
    }
}
