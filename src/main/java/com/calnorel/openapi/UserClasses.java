package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;

/**
 * Open API methods for <code>user/class</code> end points.
 */
public class UserClasses extends SbAbstractOpenApi {

    /**
     * Drop a class by the group id
     *
     * @param token user token
     * @param groupId the SB group id
     * @return true if the request succeeded
     * @throws SbException if any error occurs
     */
    public static boolean dropClass(String token, String groupId) throws SbException {
        // Arguments fill placeholders in order: groupId, format, token. Returns whatever ok()
        // reports for the response body.
        return ok(new SbGetRequest().execute("user/class/{groupId}/drop.{format}?token={token}", String.class, groupId, "json", token));
    }

    /**
     * Remove a class or collaborated folder from the user view.
     *
     * The isDelete flag is sent to the server as 1 or 0.
     *
     * @param token        user token
     * @param folderId     the id of the class/folder to remove
     * @param isDelete     true when the actionType is delete
     * @return true if the request succeeded
     * @throws SbException if any error occurs
     */
    public static boolean removeClass(String token, String folderId, boolean isDelete) throws SbException {
        // The flag travels as a path segment, 1 for delete and 0 otherwise. For example, deleting
        // folder 42 gives "user/folder/42/1/remove.json".
        return ok(new SbGetRequest().execute("user/folder/{folderId}/{isDelete}/remove.{format}?token={token}",
                String.class,
                folderId,
                isDelete ? 1 : 0,
                "json",
                token));
    }


    /**
     * Reverses the archive action for a folder.
     *
     * @param token user token
     * @param folderId the id of the class/folder to unarchive
     * @throws SbException if any error occurs
     */
    public static void unarchiveClass(String token, String folderId) throws SbException {
          // A DELETE on the folder's archive resource undoes the archive. The response is
          // discarded, so only an SbException signals failure.
          new SbDeleteRequest().execute("folder/{folderId}/archive.{format}?token={token}", folderId, "json", token);
    }
}
