/*
 * Background loader for the user's draft content nodes; like BackpackLoader, it stores the group
 * ids of folder nodes through UserUtils before returning the list.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftsLoader extends SbAsyncTaskLoader<List<ContentNode>> {

    private static final String TAG = DraftsLoader.class.getSimpleName();
    private final String token;

    public DraftsLoader(Context context, final String token) {
        super(context, true);
        this.token = token;
    }

    @Override
    public List<ContentNode> load() throws SbException {
        Log.d(TAG, "loading");
        ArrayList<Integer> userGroupIds = new ArrayList<Integer>();
        List<ContentNode> content = Documents.getDrafts(token);
        // Unlike in BackpackLoader, a null list is returned as null, while the stored group ids
        // are still replaced, here with an empty list. Folder nodes without a group key are
        // skipped.
        if(content!=null) {
            for (ContentNode contentNode : content) {
                if(contentNode instanceof FolderContentNode) {
                    if (contentNode.getGroupKey() != null) {
                        userGroupIds.add(contentNode.getGroupKey().getId());

                    }
                }
            }
        }
        UserUtils.setUserGroupIds(userGroupIds);

        return content;
    }
}
