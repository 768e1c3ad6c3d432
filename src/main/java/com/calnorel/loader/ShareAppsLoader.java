/*
 * Lists the activities that can handle a given intent and wraps each one, with its label and icon,
 * as a ShareApp. The list is sorted with a comparator built from the last-used invite package and
 * activity stored in preferences. A missing context, a missing package manager or a null query
 * result each produce an empty immutable list rather than an exception.
 */
package com.calnorel.loader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calnorel.exception.SbException;
import com.calnorel.referral.ShareApp;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAppsLoader extends SbAsyncTaskLoader<List<ShareApp>>
{
    private static final String TAG = ShareAppsLoader.class.getSimpleName();
    
    /**
     * Held as passed in and queried again on every load.
     */
    private final Intent mIntent;

    public ShareAppsLoader(Context context, Intent intent) {
        super(context);

        // save off the incoming intent
        mIntent = intent;
    }

    @Override
    public List<ShareApp> load() throws SbException {
        Log.d(TAG, "loading share apps for intent " + mIntent);
        
        if (getContext() == null) {
            Log.d(TAG, "returning empty list");
            // Collections.emptyList cannot be modified, so in these cases callers get an immutable
            // list instead of the ArrayList returned on success.
            return Collections.emptyList();
        }

        // retrieve the list of apps that can handle the incoming intent
        final PackageManager packageManager = getContext().getPackageManager();
        if (packageManager == null) {
            Log.d(TAG, "returning empty list");
            return Collections.emptyList();            
        }
        
        // Flag 0 applies no MATCH_DEFAULT_ONLY filter, so activities are listed whether or not
        // they accept the default category.
        final List<ResolveInfo> installedPackages = 
            packageManager.queryIntentActivities(mIntent, 0);
        if (installedPackages == null) {
            Log.d(TAG, "returning empty list");
            return Collections.emptyList();
        }
        
        // convert the package info list to a list of share-apps
        final List<ShareApp> sharePackages = 
            new ArrayList<ShareApp>(installedPackages.size());
        // Each label and icon is loaded here, on the loader's background thread.
        for (ResolveInfo info : installedPackages) {
            sharePackages.add(
                new ShareApp(info,
                             info.loadLabel(packageManager), 
                             info.loadIcon(packageManager)));
        }

        // sort the resulting list so that the last used app is first
        Collections.sort(sharePackages, 
                         new ShareApp.LastAppComparator(PreferenceUtils.getLastUsedInvitePackage(), 
                     PreferenceUtils.getLastUsedInviteActivityName()));
        Log.d(TAG, "returning list of " + sharePackages.size() + " apps");
        return sharePackages;
    }
}
