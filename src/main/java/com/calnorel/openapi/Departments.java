/*
 * Lists the departments of one network as SubjectDisplay entries; networkId fills the {network}
 * path placeholder before "json" fills {format}.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbGetRequest;

import java.util.List;

public class Departments extends SbAbstractOpenApi {

    public static List<SubjectDisplay> findDepartments(String token, int networkId) throws SbException {
        return new SbGetRequest().execute("departments/{network}.{format}?token={token}", List.class,
                networkId, "json", token);
    }

}
