/*
 * Lists classmates as UserDisplay entries, either for the whole account or filtered by a family id
 * through the classmates path or by a group id through the coursemates path. Ids are Strings
 * inserted directly into the path.
 */
package com.calnorel.openapi;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Classmates extends SbAbstractOpenApi {

    public static List<UserDisplay> findClassmatesByFamily(String token, String familyId) throws SbException {
        return new SbGetRequest().execute("classmates/{familyId}.{format}?token={token}", List.class, familyId, "json", token);
    }

    public static List<UserDisplay> findClassmatesByGroup(String token, String groupId) throws SbException {
        return new SbGetRequest().execute("coursemates/{groupId}.{format}?token={token}", List.class, groupId, "json", token);
    }

    public static List<UserDisplay> findClassmates(String token) throws SbException {
        return new SbGetRequest().execute("classmates.{format}?token={token}", List.class, "json", token);
    }

}
