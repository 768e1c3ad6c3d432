/*
 * Creates a folder under a parent folder through the same folder endpoint, either reporting
 * success as a boolean or, with returnNode=1 appended, returning the new folder as a
 * FolderContentNode.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

public class AddFolder extends SbAbstractOpenApi {

    public static boolean addFolder(String token, CharSequence folderName, FolderKey parentKey) throws SbException {
        // parentKey must be non-null, since its id is read before any request is made.
        return ok(new SbPostRequest().execute("folder.{format}?folderName={folderName}&parentId={parentId}&token={token}",
                String.class, "json", folderName, parentKey.getId(), token));
    }

    public static FolderContentNode addFolderForNode(String token, CharSequence folderName, FolderKey parentKey) throws SbException {
        return new SbPostRequest().execute("folder.{format}?folderName={folderName}&parentId={parentId}&token={token}&returnNode=1",
                FolderContentNode.class, "json", folderName, parentKey.getId(), token);
    }

}
