/*
 * Extends the network display with an email domain, a parent network id and a list of alias
 * strings. The JSON names on the getters differ from the Java field names ("parentId", "alias"),
 * so clients see those names.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.network.NetworkProfile")
@WebServiceValue("networkProfile")
public class NetworkProfile extends NetworkDisplay implements WebServiceObject, Serializable {
    private static final long serialVersionUID = 1L;
    String emailDomain;
    /**
     * Package-private like the other two fields, so classes in this package can bypass the
     * setters; an unset parent reads as 0.
     */
    int parentID;
    List<String> aliases;

    @JsonProperty("parentId")
    @WebServiceValue("parentId")
    public int getParentID() {
        return parentID;
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    @JsonProperty("emailDomain")
    @WebServiceValue("emailDomain")
    public String getEmailDomain() {
        return emailDomain;
    }

    public void setEmailDomain(String emailDomain) {
        this.emailDomain = emailDomain;
    }

    /**
     * Mapped under the singular "alias" even though it holds a list; renaming it would change the
     * JSON contract.
     */
    @JsonProperty("alias")
    @WebServiceValue("alias")
    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }



}
