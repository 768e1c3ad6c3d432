/*
 * Background loader for the top-level backpack listing: it fetches the content nodes, stores the
 * group ids of folder nodes through UserUtils, and can also check whether any archived classes
 * exist. When either request raises SbHttpUsingCacheException, the fetch falls back to the cached
 * result, and the exception is kept through setException. The outcome is wrapped in
 * BackpackLoaderResult, whose content list is never null.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the initial directory of files for the mobile app.
 */
public class BackpackLoader extends SbAsyncTaskLoader<BackpackLoader.BackpackLoaderResult> {

    /**
     * Holds the backpack nodes and a flag telling whether the archive request returned at least
     * one item; it exposes only getters.
     */
    public static class BackpackLoaderResult {
        private List<ContentNode> mContentNodes;
        private boolean mArchiveItems;

        public BackpackLoaderResult(List<ContentNode> contentNodes, boolean archiveItems) {
            mContentNodes = contentNodes;
            mArchiveItems = archiveItems;
        }

        public List<ContentNode> getContentNodes() {
            return mContentNodes;
        }

        public boolean isArchiveItems() {
            return mArchiveItems;
        }

        @Override
        public String toString() {
            return "BackpackLoaderResult{" +
                    "mContentNodes=" + mContentNodes +
                    ", mArchiveItems=" + mArchiveItems +
                    '}';
        }
    }

    private static final String TAG = BackpackLoader.class.getSimpleName();
    private final String mToken;
    private final boolean mFetchArchive;

    public BackpackLoader(Context context, String token, boolean fetchArchive) {
        super(context, true);
        mToken = token;
        mFetchArchive = fetchArchive;
    }

    @Override
    public BackpackLoaderResult load() throws SbException {
        Log.d(TAG, "loading");
        // Filled from folder nodes only; the stored user group ids are replaced even when this
        // list stays empty, for example when the backpack holds no folders.
        ArrayList<Integer> userGroupIds = new ArrayList<Integer>();
        List<ContentNode> content;
        try {
            content = Documents.getBackpack(mToken);
        } catch (SbHttpUsingCacheException e) {
            // The cached backpack is used, and the exception is recorded alongside it, as
            // RecentsLoader does; left to SbAsyncTaskLoader, the cached list would be delivered
            // in place of a BackpackLoaderResult.
            content = (List<ContentNode>) e.getResult();
            setException(e);
        }
        if(content!=null) {
            for (ContentNode contentNode : content) {
                if(contentNode instanceof FolderContentNode) {
                    if (contentNode.getGroupKey() != null) {
                        userGroupIds.add(contentNode.getGroupKey().getId());
                    }
                }
            }
        } else {
            // A null backpack becomes an empty list, so callers of getContentNodes need no null
            // check; the stored group id list is then empty too.
            content = new ArrayList<ContentNode>();
        }
        UserUtils.setUserGroupIds(userGroupIds);
        boolean archiveItems = false;
        // The archive request runs only when fetchArchive was passed as true; otherwise
        // archiveItems stays false. If the archive also falls back to the cache, setException is
        // called a second time.
        if(mFetchArchive) {
            List<ContentNode> archive;
            try {
                archive = Documents.getArchivedClasses(mToken);
            } catch (SbHttpUsingCacheException e) {
                archive = (List<ContentNode>) e.getResult();
                setException(e);
            }
            // Only the presence of archived items matters: a null or empty list leaves the flag
            // false, and the archive nodes themselves are not kept.
            if (archive != null && !archive.isEmpty()) {
                archiveItems = true;
            }
        }
        return new BackpackLoaderResult(content, archiveItems);
    }
}
