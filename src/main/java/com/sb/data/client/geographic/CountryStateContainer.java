/*
 * Bundles a list of states and a list of countries into one serializable object, so both can be
 * passed around as a single value.
 */
package com.sb.data.client.geographic;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryStateContainer implements Serializable, IsSerializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Both lists start empty rather than null. The getters hand back these same list objects, so a
     * caller who adds to them changes the container. The setters replace the reference and accept
     * null, after which the matching getter returns null.
     */
    public List<StateDisplay> stateDisplays = new ArrayList<StateDisplay>();
    public List<CountryDisplay> countryDisplays = new ArrayList<CountryDisplay>();
    /**
     * @return the stateDisplays
     */
    public List<StateDisplay> getStateDisplays()
    {
        return stateDisplays;
    }
    /**
     * @param stateDisplays the stateDisplays to set
     */
    public void setStateDisplays(List<StateDisplay> stateDisplays)
    {
        this.stateDisplays = stateDisplays;
    }
    /**
     * @return the countryDisplays
     */
    public List<CountryDisplay> getCountryDisplays()
    {
        return countryDisplays;
    }
    /**
     * @param countryDisplays the countryDisplays to set
     */
    public void setCountryDisplays(List<CountryDisplay> countryDisplays)
    {
        this.countryDisplays = countryDisplays;
    }


}
