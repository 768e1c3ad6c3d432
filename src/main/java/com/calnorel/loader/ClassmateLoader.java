/*
 * Background loader that fetches one user's UserContainer by numeric user id through
 * Users.findSingleUser, using the given token, and returns it unchanged.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Users;

public class ClassmateLoader extends SbAsyncTaskLoader<UserContainer> {

    private final String token;
    private int userId;

    public ClassmateLoader(Context context, final String token, int userId) {
        super(context, true);
        this.token = token;
        this.userId = userId;
    }

    @Override
    public UserContainer load() throws SbException {
        return Users.findSingleUser(token, userId);
    }
}
