/*
 * Composite identifier for a state, made of a country key plus an abbreviation. Both equals and
 * hashCode use both parts, so the same abbreviation under two different countries gives two
 * distinct keys. Either part may be null, and toString shows only the abbreviation.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * Key for the composite state primary key.
 * 
 *
 */
@LegacyType("com.sb.data.client.geographic.StateKey")
public class StateKey implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Both parts can change through setters. If either changes after the key is stored in a
     * hash-based collection, its hash code changes too.
     */
    CountryKey countryKey;
    String abbrev;

    /**
     * This is needed for GWT for default serialization
     */
    public StateKey(){}
    
    
    /**
     * State key.
     * 
     * @param countryKey
     * @param abbrev
     */
    public StateKey(CountryKey countryKey, String abbrev)
    {
        this.countryKey = countryKey;
        this.abbrev = abbrev;
    }

    /**
     * State abbreviation
     * @return
     */
    @JsonProperty
    public String getAbbrev()
    {
        return this.abbrev;
    }

    /**
     * State abbreviation
     * 
     * @param abbrev
     */
    public void setAbbrev(String abbrev)
    {
        this.abbrev = abbrev;
    }

    /**
     * Country key
     * 
     * @return
     */
    @JsonProperty
    public CountryKey getCountryKey()
    {
        return this.countryKey;
    }

    /**
     * Country key.
     * 
     * @param countryKey
     */
    public void setCountryKey(CountryKey countryKey)
    {
        this.countryKey = countryKey;
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((abbrev == null) ? 0 : abbrev.hashCode());
        // Worked example with both parts null: result goes from 1 to 31 to 961. With an
        // abbreviation set, its string hash is added before the second multiply by 31.
        result = prime * result + ((countryKey != null) ? countryKey.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof StateKey))
            return false;
        StateKey other = (StateKey)obj;
        // A null part equals only a null part. Two keys with null abbreviations match if their
        // country keys match.
        if (abbrev == null)
        {
            if (other.abbrev != null)
                return false;
        }
        else if (!abbrev.equals(other.abbrev))
            return false;
        if (countryKey == null)
        {
            if (other.countryKey != null)
                return false;
        }
        else if (!countryKey.equals(other.countryKey))
            return false;
        return true;
    }
    
    @Override
    public String toString()
    {
        // This returns null when no abbreviation is set. The country is left out, so keys from
        // different countries can print the same text.
        return this.getAbbrev();
    }
}
