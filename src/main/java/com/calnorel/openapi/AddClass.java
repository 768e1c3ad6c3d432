/*
 * Creates classes on the server through three addClass overloads, each posting to a different
 * user/class endpoint and returning the created folder as a FolderDisplay. Each passes "json"
 * first to fill {format}, then the remaining values in the order their placeholders appear in the
 * template.
 */
package com.calnorel.openapi;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectKey;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

public class AddClass extends SbAbstractOpenApi {

    public static FolderDisplay addClass(String token, String title, FamilyKey familyKey, GroupKey groupKey) throws SbException {
        // A missing key is sent as -1 rather than failing; with both keys null the query carries
        // familyId=-1&groupId=-1.
        int familyId = (familyKey != null) ? familyKey.getId() : -1;
        int groupId = (groupKey != null) ? groupKey.getId() : -1;
        return new SbPostRequest().execute("user/class/add.{format}?title={title}&familyId={familyId}&groupId={groupId}&token={token}",
                FolderDisplay.class, "json", title, familyId, groupId, token);
    }

    /**
     * Create a user defined class
     */
    public static FolderDisplay addClass(String token, String title, FamilyKey familyKey, String profName) throws SbException {
        int familyId = (familyKey != null) ? familyKey.getId() : -1;
        // Unlike the first overload, this one sends a professor name instead of a group id and
        // targets the newGroup endpoint.
        return new SbPostRequest().execute("user/class/newGroup.{format}?title={title}&familyId={familyId}&profName={profName}&token={token}",
                FolderDisplay.class, "json", title, familyId, profName, token);
    }

    /**
     * Create a custom class
     */
    public static FolderDisplay addClass(String token, String title, NetworkKey networkKey, SubjectKey subjectKey, String classNum, String profName) throws SbException {
        // Network and subject ids get the same -1 value when their key is null, while classNum and
        // profName are passed as given.
        int networkId = (networkKey != null) ? networkKey.getId() : -1;
        int subjectId = (subjectKey != null) ? subjectKey.getId() : -1;

        return new SbPostRequest().execute("user/class/newFamily.{format}?title={title}&networkId={networkId}&subjectId={subjectId}&classNum={classNum}&profName={profName}&token={token}",
                FolderDisplay.class,
                "json", title, networkId, subjectId, classNum, profName, token);
    }
}
