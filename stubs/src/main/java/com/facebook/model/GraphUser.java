// Stand-in for Facebook SDK 3's GraphUser, which can't be had: a user as the Graph API returns it.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
    JSONObject getInnerJSONObject();
}
