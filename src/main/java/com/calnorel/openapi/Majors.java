/*
 * Fetches the list of majors for the session token. The JSON list is cast unchecked to Major
 * elements, and the class-wide suppression covers that cast.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.Major;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

@SuppressWarnings("unchecked")
public class Majors extends SbAbstractOpenApi {

    public static List<Major> findMajors(String token) throws SbException {
        return (List<Major>) new SbGetRequest().execute(
                "majors.{format}?token={token}",
                List.class,
                "json",
                token);
    }
}
