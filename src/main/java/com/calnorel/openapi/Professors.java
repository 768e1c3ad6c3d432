/*
 * Lists the professors for a course as GroupDisplay items. The int courseId fills the template's
 * {familyId} placeholder, and the decoded list is cast unchecked.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

@SuppressWarnings("unchecked")
public class Professors extends SbAbstractOpenApi {
    
    public static List<GroupDisplay> getProfessors(String token, int courseId) throws SbException {
        return (List<GroupDisplay>) new SbGetRequest().execute(
                "professors/{familyId}.{format}?token={token}",
                List.class,
                courseId,
                "json",
                token);
    }

}
