/*
 * Gathers what is shown about one referrer: their details, the users they referred grouped by
 * referrer status, and whether they currently have complimentary premium and when it ends. The
 * fields are set and read only through plain accessors.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.user.UserDisplay;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ReferrerContainer implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	private ReferrerDetails details;
	private Map<ReferrerStatusEnum, List<UserDisplay>> referrees; // map of ReferrerStatusEnum to referrees for that status 
	private boolean currentlyComplimentaryPremium;	
	/**
	 * Stored as given; nothing here ties it to currentlyComplimentaryPremium.
	 */
	private Date complimentaryExpiration;
	
	public void setDetails(ReferrerDetails details) {
		this.details = details;
	}
	public ReferrerDetails getDetails() {
		return details;
	}
	public void setReferrees(Map<ReferrerStatusEnum, List<UserDisplay>> referrees) {
		this.referrees = referrees;
	}
	public Map<ReferrerStatusEnum, List<UserDisplay>> getReferrees() {
		return referrees;
	}
	public void setCurrentlyComplimentaryPremium(boolean currentlyComplimentaryPremium) {
		this.currentlyComplimentaryPremium = currentlyComplimentaryPremium;
	}
	public boolean isCurrentlyComplimentaryPremium() {
		return currentlyComplimentaryPremium;
	}
	public Date getComplimentaryExpiration() {
		return this.complimentaryExpiration;
	}
	public void setComplimentaryExpiration(Date date) {
		this.complimentaryExpiration = date;
	}
}
