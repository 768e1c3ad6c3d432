/*
 * A no-op CardCallback: every method ignores its argument, so a subclass can override only the
 * events it needs.
 */
package com.calnorel.service.document;

public class DocumentServiceCardCallbackBasicImpl implements DocumentService.CardCallback{

    @Override
    public void onAdded(Integer id) {
    
    }
    
    @Override
    public void onUpdated(Boolean result) {

    }

    @Override
    public void onDeleted(Boolean result) {

    }
    
    @Override
    public void onError(String error) {
    
    }
}
