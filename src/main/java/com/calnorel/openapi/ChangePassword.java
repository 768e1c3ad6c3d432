/*
 * Changes the user's password by POSTing the old and new passwords with the token and returning
 * the server's Boolean reply.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbPostRequest;

public class ChangePassword extends SbAbstractOpenApi {

    public static boolean changePassword(String token, String oldPassword, String newPassword) throws SbException {
        return new SbPostRequest().execute("user/changePassword.{format}?oldPassword={oldPassword}&newPassword={newPassword}&token={token}",
                Boolean.class, "json", oldPassword, newPassword, token);
    }

}
