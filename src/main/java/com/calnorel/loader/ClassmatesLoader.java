/*
 * Background loader for classmate lists. The list can be scoped to a group or to a family, or,
 * with neither id set, it covers all of the user's classmates. The three constructors differ only
 * in which of the two ids they set.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classmates;

import java.util.List;

public class ClassmatesLoader extends SbAsyncTaskLoader<List<UserDisplay>> {

    private String token;
    private String groupId;
    private String familyId;

    public ClassmatesLoader(Context context, final String token) {
        super(context, true);
        this.token = token;
        groupId = null;
        familyId = null;
    }
    public ClassmatesLoader(Context context, final String token, String groupId) {
        super(context, true);
        this.token = token;
        this.groupId = groupId;
        familyId = null;
    }
    public ClassmatesLoader(Context context, final String token, String groupId, String familyId) {
        super(context, true);
        this.token = token;
        this.groupId = groupId;
        this.familyId = familyId;
    }

    @Override
    public List<UserDisplay> load() throws SbException {
        // The checks run in the order group, then family, then neither. A non-null groupId
        // therefore wins even when familyId is also given: the four-argument constructor with both
        // ids queries by group only.
        if(groupId != null) {
            return Classmates.findClassmatesByGroup(token,groupId);
        } else if(familyId != null) {
            return Classmates.findClassmatesByFamily(token,familyId);
        } else {
            return Classmates.findClassmates(token);
        }
    }
}
