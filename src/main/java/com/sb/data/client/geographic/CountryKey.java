/*
 * Identifies a country by its abbreviation string, such as "US", and gives it value semantics: two
 * keys are equal when their abbreviations match or both are null, hashCode agrees with that, and
 * toString returns the abbreviation itself. It can be serialized through Java, GWT RPC and
 * Jackson, which writes the abbreviation as the abbrev property.
 */
package com.sb.data.client.geographic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * Key for a country: its abbreviation, e.g. "US".
 *
 */
@LegacyType("com.sb.data.client.geographic.CountryKey")
public class CountryKey implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;

    String abbrev;

    /**
     * This is needed for GWT for default serialization
     */
    public CountryKey(){}

    /**
     * Country key.
     * 
     * @param abbrev
     */
    public CountryKey(String abbrev)
    {
        this.abbrev = abbrev;
    }

    /**
     * Country abbreviation
     * @return
     */
    @JsonProperty
    public String getAbbrev()
    {
        return this.abbrev;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // A null abbreviation hashes as 0, so a key built with the no-argument constructor still
        // hashes.
        result = prime * result + ((abbrev == null) ? 0 : abbrev.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Because instanceof is used, a subclass of CountryKey can equal a plain key with the same
        // abbreviation.
        if (!(obj instanceof CountryKey))
            return false;
        CountryKey other = (CountryKey)obj;
        if (abbrev == null)
        {
            if (other.abbrev != null)
                return false;
        }
        else if (!abbrev.equals(other.abbrev))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Returns null when the key has no abbreviation.
        return this.getAbbrev();
    }
}
