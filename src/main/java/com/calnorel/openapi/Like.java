/*
 * like and unlike both delegate to the three-argument like, passing true or false. That method
 * sends a GET to the document's like endpoint and returns the ok check of the reply.
 */
package com.calnorel.openapi;

import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

public class Like extends SbAbstractOpenApi {

    public static boolean like(String token, String docKey) throws SbException {
        return like(token, docKey, true);
    }

    public static boolean unlike(String token, String docKey) throws SbException {
        return like(token, docKey, false);
    }

    public static boolean like(String token, String documentKey,
            boolean like) throws SbException {
        String responseValue = new SbGetRequest().execute(
                "document/{docId}/like.{format}?token={token}",
                String.class,
                documentKey,
                "json",
                token);

        return ok(responseValue);
    }
}
