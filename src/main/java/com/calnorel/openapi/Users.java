package com.calnorel.openapi;

import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

/**
 * Open API methods for <code>user</code> end points.
 */
public class Users extends SbAbstractOpenApi {

    /**
     * Fetch the details of currently logged in user.
     *
     * @param token the user token
     * @return user
     * @throws SbException error if user token invalid or other server error occurs
     * @see UserContainer
     */
    public static UserContainer getUser(String token) throws SbException {
        // The user is identified only by the token; no id goes in the path.
        return new SbGetRequest().execute("user.{format}?token={token}", UserContainer.class, "json", token);
    }

    /**
     * Fetch the details of the user based on the id.
     *
     * @param userId user id to fetch details of
     * @return user
     * @throws SbException error if user token invalid or other server error occurs
     * @see UserContainer
     */
    public static UserContainer findSingleUser(String token, int userId) throws SbException {
        // The id fills {id} and is passed before the format, matching placeholder order. The token
        // is still required.
        return new SbGetRequest().execute("user/{id}.{format}?token={token}", UserContainer.class, userId, "json", token);
    }

    /**
     * Fetches the details of a user's active subscription (aka paid plan).
     * @param token The user token for the user whose info we wish to retrieve
     * @return UserBillingInfo
     * @throws SbException
     */
    public static UserBillingInfo findUserBillingDetail(String token) throws SbException {
        // Reads billing/status, not a user path; the token picks the user.
        return new SbGetRequest().execute("billing/status.{format}?token={token}", UserBillingInfo.class, "json", token);
    }
}
