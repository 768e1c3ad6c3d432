/*
 * Carries a country's key and full name as a serializable value, which the annotated getters
 * expose to JSON and web-service output. Identity rests only on the country key. Both equals and
 * hashCode delegate to it, so an instance can be matched against another display or against a bare
 * CountryKey in lists and hash-based sets.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * Country display pojo.
 *
 */
@LegacyType("com.sb.data.client.geographic.CountryDisplay")
@WebServiceValue("country")
public class CountryDisplay implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    /**
     * This is the only field that equals and hashCode read, so the full name plays no part. While
     * it is null, the instance equals only itself.
     */
    private CountryKey countryKey;
    
    String fullName;

    /**
     * Country key.
     * 
     * @return
     */
    @JsonProperty("countryKey")
    @WebServiceValue("countryKey")
    public CountryKey getCountryKey()
    {
        return countryKey;
    }

    /**
     * Country key
     * 
     * @param countryKey
     */
    public void setCountryKey(CountryKey countryKey)
    {
        this.countryKey = countryKey;
    }

    /**
     * Country full name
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
     * Country full name
     * 
     * @param fullName
     */
    public void setFullName(String fullName)
    {
        this.fullName = fullName;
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
        else if (obj instanceof CountryDisplay)
        {
            CountryDisplay other = (CountryDisplay)obj;
            // Two displays match only when both keys are non-null and equal. Two displays with
            // null keys never match, even though both hash to 0.
            return ((this.getCountryKey() != null && other.getCountryKey() != null) ? this.getCountryKey().equals(other.getCountryKey()) : false);
        }
        else if (obj instanceof CountryKey)
        {
            // A display can be compared directly with a key. For example, display.equals(key) is
            // true when key equals the display's country key.
            return this.getCountryKey() != null && this.getCountryKey().equals((CountryKey)obj);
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
        // Using the key's hash gives any two displays with equal keys the same hash code. A null
        // key gives 0.
        return (this.getCountryKey() != null) ? this.getCountryKey().hashCode() : 0;
    }

}
