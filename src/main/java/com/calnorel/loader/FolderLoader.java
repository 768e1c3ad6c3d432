/*
 * Fetches the user's folders on a new background thread and reports the outcome by posting a
 * sticky FoldersLoadedEvent on the supplied EventBus, rather than through a loader callback. Each
 * call to load or loadAfterDelay starts its own thread, so repeated calls run concurrently and
 * each posts its own event.
 */
package com.calnorel.loader;

import com.sb.data.client.ContentNode;
import com.calnorel.openapi.Classes;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads SB folders using a background thread.
 *
 * @see de.greenrobot.event.EventBus
 */
public class FolderLoader {

    /**
     * Carries either the folder list or the failure that ended the fetch; each constructor sets
     * one field and leaves the other null.
     */
    public static class FoldersLoadedEvent {
        public final List<ContentNode> folders;
        public final Throwable exception;

        public FoldersLoadedEvent(List<ContentNode> folders) {
            this.folders = folders;
            exception = null;
        }

        public FoldersLoadedEvent(Throwable t) {
            folders = null;
            exception = t;
        }
    }

    private static final String TAG = FolderLoader.class.getSimpleName();
    private final EventBus mEventBus;
    private final String mUnfiledFolderName;
    private final String mToken;

    public FolderLoader(EventBus eventBus, String unfiledFolderName, String token) {
        mEventBus = eventBus;
        mUnfiledFolderName = unfiledFolderName;
        mToken = token;
    }

    public void load() {
        loadAfterDelay(0);
    }

    public void loadAfterDelay(final long delay) {
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                // An interrupted sleep is only logged, and the fetch then runs at once.
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Log.w(TAG, e);
                    }
                }
                try {
                    List<ContentNode> folders = Classes.getMyFolders(mToken);
                    // TODO: What should we do when the folders list is returned with a null value? Currently just providing
                    //   an empty list, but this seems odd
                    folders = folders == null ? new ArrayList<ContentNode>() : folders;
                    mEventBus.postSticky(new FoldersLoadedEvent(folders));
                } catch (Throwable e) {
                    mEventBus.postSticky(new FoldersLoadedEvent(e));
                }

            }
        });
        thread.start();


    }

}
