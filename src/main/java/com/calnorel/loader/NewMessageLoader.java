/*
 * Builds the list of users offered as message recipients: the classmates of the token's user,
 * optionally preceded by one specific user fetched by id.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classmates;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.List;

public class NewMessageLoader extends SbAsyncTaskLoader<List<UserDisplay>> {
    
    private String token;
    
    /**
     * -1 means "no specific user". Only the two-argument constructor sets it, and an id of -1
     * passed to the three-argument constructor also loads classmates only.
     */
    private int userId;
    
    /**
     * Loads only the classmates.
     * @param context
     * @param token
     */
    public NewMessageLoader(Context context, String token) {
        super(context);
        this.token = token;
        this.userId = -1;
    }
    
    /**
     * Loads the given user followed by the classmates.
     * @param context
     * @param token
     * @param userId
     */
    public NewMessageLoader(Context context, String token, int userId) {
        super(context);
        this.token = token;
        this.userId = userId;
    }
    
    @Override
    public List<UserDisplay> load() throws SbException {
        List<UserDisplay> usersList = new ArrayList<UserDisplay>();
        if (userId != -1) {
            // The single user is added first so it heads the list; the classmates follow in the
            // order Classmates.findClassmates returns them.
            usersList.add(Users.findSingleUser(token, userId).getUser().getUser());
            usersList.addAll(Classmates.findClassmates(token));
        } else {
           // Here the list returned by findClassmates becomes the result itself, replacing the
           // empty list created above.
           usersList = Classmates.findClassmates(token);
        }
        
        return usersList;
    }
}
