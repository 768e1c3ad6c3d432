/*
 * Pairs a loader's data with the SbException it hit, so one object can carry a plain success, a
 * failure with null data, or cached data plus the exception that caused the cache to be used.
 */
package com.calnorel.loader;

import com.calnorel.exception.SbException;

/**
 * Custom loader result for {@link SbLoaderCallbacks} which holds
 * data and exceptions thrown
 */
public class SbLoaderResult<D>
{
    private D data;
    private SbException exception;
    
    public SbLoaderResult() {
        data = null;
        exception = null;
    }

    public SbLoaderResult(D result) {
        this.data = result;
        this.exception = null;
    }

    public D getData() { return data; }
    public void setData(D result) { this.data = result; }
    
    public SbException getException() { return exception; }
    public void setException(SbException exception) { this.exception = exception; }

    /**
     * Text form for logging, built from the data's and exception's own toString.
     */
    @Override
    public String toString() {
        return "SbLoaderResult{" +
        		"data=" + data + 
        		", exception=" + exception + 
        		"}";
    }
}
