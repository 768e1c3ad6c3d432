/*
 * Runs a subclass's load() on the loader's background thread and packs either its data or the
 * SbException it throws into one SbLoaderResult, so callbacks receive failures as values instead
 * of thrown exceptions. The last delivered result is kept in a field. onStartLoading redelivers it
 * instead of loading again. deliverResult swaps it and hands the replaced one to
 * onReleaseResources. onReset clears it so the next start forces a new load. A subclass can also
 * call setException during load() to report a problem alongside data it still returns.
 */
package com.calnorel.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.util.Log;

public abstract class SbAsyncTaskLoader<D> extends AsyncTaskLoader<SbLoaderResult<D>>
{
    private static final String TAG = SbAsyncTaskLoader.class.getSimpleName();
    
    /**
     * When true, a SbHttpUsingCacheException yields its cached result as data; when false, the
     * same failure is reported as a SbHttpException with no data.
     */
    private boolean useCacheOnError;
    private SbLoaderResult<D> result;
    /**
     * Set by subclasses through setException while load() runs, and cleared at the start of every
     * loadInBackground so one run's exception is not attached to the next.
     */
    private SbException exception;
    
    public SbAsyncTaskLoader(Context context) {
        this(context, false);
    }
    
    public SbAsyncTaskLoader(Context context, boolean usingCacheOnError) {
        super(context);
        useCacheOnError = usingCacheOnError;
        result = null;
        exception = null;
    }
    
    private void releaseResources(SbLoaderResult<D> result) {
    }
    
    @Override
    public SbLoaderResult<D> loadInBackground() {
        SbLoaderResult<D> result = new SbLoaderResult<D>();
        exception = null;
        // Only SbException and its subclasses are caught; any other exception propagates out of
        // the background task.
        try {
            D data = load();
            result.setData(data);
            if (exception != null) {
                result.setException(exception);
            }
        } catch (SbHttpUsingCacheException ex) {
            Log.e(TAG, "Query failed, using cached result", ex);
            if (useCacheOnError) {
                result.setException(ex);
                result.setData((D)ex.getResult());
            } else {
                result.setException(new SbHttpException(ex));
            }
        } catch (SbException ex) {
            Log.e(TAG, "Query failed", ex);
            result.setException(ex);
        }
        
        return result;
    }
    
    public abstract D load() throws SbException;
    
    /* Runs on the UI thread */
    @Override
    public void deliverResult(SbLoaderResult<D> data) {
        
        SbLoaderResult<D> oldData = result;
        result = data;
        
        if (isStarted()) {
            super.deliverResult(data);
        }
        
        // The identity check means that redelivering the cached result, as onStartLoading does,
        // does not release it.
        if (oldData != null && oldData != data) {
            onReleaseResources(oldData);
        }
    }
    
    public void onReleaseResources(SbLoaderResult<D> data) {
        
    }
    
    /**
     * Delivers the previous result if there is one, otherwise starts an asynchronous load.
     * 
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }
    
    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
    
    @Override
    protected void onReset() {
        onStopLoading();
        
        if (result != null) {
            releaseResources(result);
            result = null;
        }
    }
    
    @Override
    public void onCanceled(SbLoaderResult<D> result) {
        super.onCanceled(result);
        releaseResources(result);
    }

    protected void setException(SbException e) { exception = e; }

}
