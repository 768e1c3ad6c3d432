/*
 * Reads class, folder, group and interest listings from the server, each method being a single GET
 * whose trailing arguments fill the URL placeholders in order. Path placeholders such as
 * {networkId} or {groupKey} come before "json", which fills {format}, and the token goes last.
 */
package com.calnorel.openapi;

import com.sb.data.client.ContentNode;
import com.sb.data.client.folder.GroupInfo;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.FamilySearchResult;
import com.sb.data.client.search.InterestSearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.ArrayList;
import java.util.List;

public class Classes extends SbAbstractOpenApi {

    private static final String TAG = "Classes";

    public static List<FamilyDisplay> findClasses(String token, int networkId) throws SbException {
        // Passes -1 as subjectId, so networkId 12 yields the path courses/12/-1.{format}.
        return findClasses(token, networkId, -1);
    }

    public static List<FamilyDisplay> findClasses(String token, int networkId, int subjectId) throws SbException {
        return new SbGetRequest().execute("courses/{networkId}/{subjectId}.{format}?token={token}", List.class, networkId, subjectId, "json", token);
    }

    public static List<ContentNode> getMyFolders(String token) throws SbException {
        return new SbGetRequest().execute("user/folderTree.{format}?token={token}", List.class, "json", token);
    }

    public static List<ContentNode> getArchivedFolders(String token, int pageNumber) throws SbException {
        // The archived folders endpoint takes no page, so pageNumber is not sent.
        return new SbGetRequest().execute("/folders/archived.{format}?token={token}", List.class, "json", token);
    }

    public static GroupInfo getGroupInfo(String token, GroupKey groupKey) throws SbException {
        // The key's toString output is placed in the path, and a null groupKey throws before any
        // request is made.
        return new SbGetRequest().execute("group/{groupKey}.{format}?token={token}", GroupInfo.class, groupKey.toString(), "json", token);
    }

    public static GroupInfo getGroupInfo(String token, FamilyKey familyKey) throws SbException {
        // Same as the GroupKey overload but reads the family endpoint; which overload runs depends
        // on the declared key type.
        return new SbGetRequest().execute("family/{familyKey}.{format}?token={token}", GroupInfo.class, familyKey.toString(), "json", token);
    }

    public static NetworkInfo listAllGroupsAndFamilies(String token, int networkId) throws SbException {
        // networkId fills the {network} placeholder, so the placeholder name need not match the
        // parameter name.
        return new SbGetRequest().execute("networks/{network}/groups.{format}?token={token}",
                NetworkInfo.class, networkId, "json", token);
    }

    public static ArrayList<FamilySearchResult> listPopularGroupsAndFamilies(String token, int networkId) throws SbException {
        // Only networkId and "json" are supplied, and the query string after the question mark is
        // empty.
        return new SbGetRequest().execute("networks/{network}/popular.{format}?", ArrayList.class, networkId, "json");
    }

    public static List<InterestSearchResult> getInterestsPopular(String token) throws SbException {
        return new SbGetRequest().execute("interests/popular.{format}?token={token}", List.class, "json", token);
    }
}
