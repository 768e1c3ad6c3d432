package com.calnorel.loader;

import android.support.v4.app.LoaderManager;

/**
 * For non-specific loader callbacks.  
 * result.getData() will give you the loaded data,
 * and result.getException() will give a corresponding SbException
 */
public interface SbLoaderCallbacks<D> extends LoaderManager.LoaderCallbacks<SbLoaderResult<D>> { }
