/*
 * Wraps the network endpoints. It looks up nearby schools by latitude and longitude, asks for a
 * new school to be added by name, country, state and subtype, and adds or removes a network on the
 * user's account. The two POST calls report success through the shared OK check, and the delete
 * returns nothing.
 */
package com.calnorel.openapi;

import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.exception.SbException;
import com.calnorel.http.SbDeleteRequest;
import com.calnorel.http.SbGetRequest;
import com.calnorel.http.SbPostRequest;

import java.util.List;

public class Schools extends SbAbstractOpenApi {

    private final static String TAG = "Schools";

    public static List<NetworkDistanceDisplay> getSchoolsByLocation(String token, float latitude, float longitude) throws SbException {
        String url = "latitude/{latitude}/longitude/{longitude}/networks.{format}?token={token}&placeholder=value";
        // Arguments follow placeholder order: latitude, longitude, format, token; the fixed
        // placeholder=value pair is part of the template and takes no argument.
        List<NetworkDistanceDisplay> schools = new SbGetRequest().execute(url, List.class, latitude, longitude, FORMAT, token);

        return schools;
    }

    public static boolean createSchoolRequest(String token, String schoolName, String country, String state, NetworkSubTypeEnum networkSubTypeEnum) throws SbException {
        String url = "networkrequests.{format}?token={token}&schoolName={schoolName}&countryAbbrev={countryAbrev}&stateAbbrev={stateAbbrev}&networkSubType={networkSubType}";

        // Country and state fill the two abbreviation slots, and the subtype enum fills
        // networkSubType.
        String response = new SbPostRequest().execute(url, String.class, FORMAT, token, schoolName, country, state, networkSubTypeEnum);

        return ok(response);
    }

    public static boolean addNetworkForUser(String token, int networkId) throws SbException {
        String url = "userNetwork/{networkId}.{format}?token={token}&default=1";
        String response = new SbPostRequest().execute(url, String.class, networkId, FORMAT, token);

        return ok(response);
    }

    public static void deleteNetworkForUser(String token, int networkId) throws SbException {
        // Uses the same path and default=1 query as addNetworkForUser and differs only in the HTTP
        // method.
        String url = "userNetwork/{networkId}.{format}?token={token}&default=1";
        new SbDeleteRequest().execute(url, networkId, FORMAT, token);
    }
}
