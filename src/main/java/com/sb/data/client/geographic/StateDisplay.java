/*
 * Carries a state's key and full name as a serializable value for JSON and web-service output.
 * Equality and hashing depend only on the state key, which combines an abbreviation with a country
 * key. A display can therefore be matched against another display or against a bare StateKey.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * State display pojo.
 * 
 *
 */
@LegacyType("com.sb.data.client.geographic.StateDisplay")
@WebServiceValue("state")
public class StateDisplay implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;
    
    private String fullName;
    
    /**
     * This is the only field used by equals and hashCode. Two displays with different full names
     * but equal keys count as equal.
     */
    private StateKey stateKey;

    /**
     * State full name.
     * 
     * @return
     */
    @JsonProperty("fullName")
    @WebServiceValue("fullName")
    public String getFullName()
    {
        return fullName;
    }

    /**
     * State full name
     * 
     * @param fullName
     */
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    /**
     * State primary key
     * 
     * @param stateKey
     */
    public void setStateKey(StateKey stateKey)
    {
        this.stateKey = stateKey;
    }

    /**
     * State primary key
     * 
     * @return
     */
    @JsonProperty("stateKey")
    @WebServiceValue("stateKey")
    public StateKey getStateKey()
    {
        return stateKey;
    }
    
    /**
     * Override equals to compare based on the unique key
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (obj instanceof StateDisplay)
        {
            StateDisplay state = (StateDisplay)obj;
            // Both keys must be non-null and equal. Two displays without keys never match,
            // although both hash to 0.
            return ((this.getStateKey() != null && state.getStateKey() != null) ? this.getStateKey().equals(state.getStateKey()) : false);
        }
        else if (obj instanceof StateKey)
        {
            // This lets display.equals(stateKey) return true when the given key equals this
            // display's key.
            return this.getStateKey() != null && this.getStateKey().equals((StateKey)obj);
        }
        else
        {
            return false;
        }
    }

    /**
     * Override hashCode to match equals, based on the unique key
     */
    @Override
    public int hashCode()
    {
        // Delegating to StateKey.hashCode gives displays that are equal by key the same hash. A
        // null key gives 0.
        return (this.getStateKey() != null) ? this.getStateKey().hashCode() : 0;
    }
}
