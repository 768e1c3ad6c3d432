/*
 * Bundles one network display with its lists of families and groups so they move as a single
 * object, which Jackson maps under "network", "families" and "groups". The setters store the given
 * references as they are, so a caller that later changes a list it passed in also changes this
 * object.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape and any
 * field change breaks compatibility with instances serialized before.
 */
public class NetworkInfo implements WebServiceObject, Serializable {
    private NetworkDisplay network;
    private List<FamilyDisplay> families;
    private List<GroupDisplay> groups;

    @JsonProperty("network")
    @WebServiceValue("network")
    public NetworkDisplay getNetwork() {
        return network;
    }

    public void setNetwork(NetworkDisplay network) {
        this.network = network;
    }

    @JsonProperty("families")
    @WebServiceValue("families")
    public List<FamilyDisplay> getFamilies() {
        return families;
    }

    public void setFamilies(List<FamilyDisplay> families) {
        this.families = families;
    }

    @JsonProperty("groups")
    @WebServiceValue("groups")
    public List<GroupDisplay> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupDisplay> groups) {
        this.groups = groups;
    }

}
