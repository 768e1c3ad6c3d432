/*
 * Web-service and JSON value that pairs a group's display data with its network's display data.
 * The class is exposed as "groupInfo" and tagged with its legacy type name. Its getters are
 * serialized as "group" and "network".
 */
package com.sb.data.client.folder;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.folder.GroupInfo")
@WebServiceValue("groupInfo")
public class GroupInfo implements WebServiceObject {

    private GroupDisplay groupDisplay;
    private NetworkDisplay networkDisplay;
    
    /**
     * The no-argument constructor leaves both parts null, so an empty instance can be created and
     * then filled through the setters.
     */
    public GroupInfo() {
        groupDisplay = null;
        networkDisplay = null;
    }
    
    /**
     * Both references are stored exactly as given, and null is accepted for either one.
     */
    public GroupInfo(GroupDisplay gInfo, NetworkDisplay ninfo) {
        groupDisplay = gInfo;
        networkDisplay = ninfo;
    }
    
    /**
     * JsonProperty marks this getter for JSON output, while WebServiceValue names its web-service
     * field "group".
     */
    @JsonProperty
    @WebServiceValue("group")
    public GroupDisplay getGroupDisplay() {
        return groupDisplay;
    }
    
    public void setGroupDisplay(GroupDisplay info) {
        groupDisplay = info;
    }
    
    @JsonProperty
    @WebServiceValue("network")
    public NetworkDisplay getNetworkDisplay() {
        return networkDisplay;
    }
    
    public void setNetworkDisplay(NetworkDisplay ninfo) {
        networkDisplay = ninfo;
    }
}
