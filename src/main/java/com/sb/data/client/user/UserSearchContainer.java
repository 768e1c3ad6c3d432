/*
 * Extends UserDisplay to carry a people-search hit, adding the hit's relevancy and default network
 * name. The search-result constructor copies the display properties off the result's wrapped
 * object once. The class keeps its own user type in place of the inherited one.
 */
package com.sb.data.client.user;

import com.sb.data.client.search.PeopleSearchResult;
import com.sb.data.client.search.SearchRelevancy;

public class UserSearchContainer extends UserDisplay {
    private static final long serialVersionUID = 1L;

    private SearchRelevancy relevancy;
    private String defaultNetworkName;
    /**
     * Backing field for the overridden user-type accessors below. It is filled from the search
     * result instead of through UserDisplay.
     */
    private UserTypeEnum userType;
    
    public UserSearchContainer() {
        
    }
    
    /**
     * psr and its wrapped object must both be non-null. Each property is copied once at
     * construction, so later changes to psr are not seen here. relevancy is not copied and stays
     * null until setRelevancy.
     */
    public UserSearchContainer(PeopleSearchResult psr) {
        //wrap everything
        defaultNetworkName = psr.getDefaultNetworkName();
        userType = psr.getUserType();
        
        this.setBanned(psr.getWrappedObject().isBanned());
        this.setBannedReason(psr.getWrappedObject().getBannedReason());
        this.setContactEmail(psr.getWrappedObject().getContactEmail());
        this.setDeactivated(psr.getWrappedObject().isDeactivated());
        this.setFirstName(psr.getWrappedObject().getFirstName());
        this.setLastName(psr.getWrappedObject().getLastName());
        this.setPicLink(psr.getWrappedObject().getPicLink());
        this.setScoringSession(psr.getWrappedObject().getScoringSession());
        this.setSignupEmail(psr.getWrappedObject().getSignupEmail());
        this.setUserKey(psr.getWrappedObject().getUserKey());
    }
    
    /**
     * Reads and writes only this class's field and never calls the UserDisplay version, so the two
     * stores can hold different values.
     */
    @Override
    public void setUserType(UserTypeEnum userType) {
    	this.userType = userType;
    }
    
    @Override
    public UserTypeEnum getUserType() {
    	return userType;
    }
           
    public String getDefaultNetworkName() {
        return defaultNetworkName;
    }
    
    public void setDefaultNetworkName(String defaultNetworkName) {
        this.defaultNetworkName = defaultNetworkName;
    }
      
    public SearchRelevancy getRelevancy() {
        return relevancy;
    }
    
    public void setRelevancy(SearchRelevancy relevancy) {
        this.relevancy = relevancy;
    }

}
