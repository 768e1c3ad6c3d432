/*
 * Gathers everything loaded about one user into a single transferable object: the profile, its
 * group memberships, majors, networks, referrer details, linked Evernote, Google, Facebook and
 * Twitter accounts, last login user agent, premium start and end strings, per-app mobile details
 * and a pending-network-request flag. Only the profile, groups, majors, networks and pending-flag
 * getters carry JSON and web-service names. Identity rests on the profile alone: hashCode and
 * equals look only at user, so two containers holding equal profiles are equal even when their
 * lists differ. getUserKey and the UserKey branch of equals read through the profile, so it must
 * be set before either is used.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.Major;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.referrers.ReferrerDetails;
import com.sb.data.client.share.EvernoteUser;
import com.sb.data.client.share.FacebookUser;
import com.sb.data.client.share.GoogleUser;
import com.sb.data.client.share.TwitterUser;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.user.UserContainer")
@WebServiceValue("userContainer")
public class UserContainer implements Serializable, IsSerializable, WebServiceObject  {

	private static final long serialVersionUID = 1L;
	UserProfile user;
	List<GroupUserProfile> groups;
	List<Major> majors;
	List<NetworkDisplay> networks;
	/**
	 * Read through getReferrerDetails but written through setRepDetails, so the two accessors name
	 * the property differently.
	 */
	ReferrerDetails repDetails;
	EvernoteUser evernoteUser;
	GoogleUser googleUser;
	FacebookUser facebookUser;
	TwitterUser twitterUser;
	String lastLoginUserAgent;
    /**
     * Premium dates are held as plain strings; nothing here parses or checks their format.
     */
    String premiumStartDate;
    String premiumEndDate;

    List<UserMobileDetails> userMobileDetails;
	boolean pendingNetworkRequest;

	@JsonProperty("userProfile")
    @WebServiceValue("userProfile")
	public UserProfile getUser() {
		return user;
	}
	public void setUser(UserProfile user) {
		this.user = user;
	}

	/**
	 * Delegates to the profile, so calling this before setUser throws a NullPointerException.
	 */
	public UserKey getUserKey() {
		return user.getUserKey();
	}	

	@Override
	public int hashCode() {
		// Hashes only the profile to stay consistent with equals; a null profile gives 31 * 1 + 0
		// = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// A UserKey argument is compared with the profile's own user field, so a container can
		// equal a bare key; this branch needs a non-null profile.
		if (obj instanceof UserKey) {
			return obj.equals(user.user);
		}
		// Otherwise only an object of exactly this class can match, so subclass instances never
		// compare equal.
		if (getClass() != obj.getClass())
			return false;
		UserContainer other = (UserContainer) obj;
		// Null-safe comparison of profiles: two containers that both have no profile are equal.
		if (user == null) {
			if (other.user != null)
				return false;
		} else if (!user.equals(other.user))
			return false;
		return true;
	}
	
	@JsonProperty("groups")
    @WebServiceValue("groups")
	public List<GroupUserProfile> getGroups() {
		return groups;
	}
	public void setGroups(List<GroupUserProfile> groups) {
		this.groups = groups;
	}
	
	@JsonProperty("majors")
    @WebServiceValue("majors")
	public List<Major> getMajors() {
		return majors;
	}
	public void setMajors(List<Major> majors) {
		this.majors = majors;
	}
	
	@JsonProperty("networks")
    @WebServiceValue("networks")
	public List<NetworkDisplay> getNetworks() {
		return networks;
	}

	public void setNetworks(List<NetworkDisplay> networks) {
		this.networks = networks;
	}
	
	public ReferrerDetails getReferrerDetails() {
		return repDetails;
	}

	public void setRepDetails(ReferrerDetails repDetails) {
		this.repDetails = repDetails;
	}

	public EvernoteUser getEvernoteUser() {
		return evernoteUser;
	}

	public void setEvernoteUser(EvernoteUser evernoteUser) {
		this.evernoteUser = evernoteUser;
	}

	public GoogleUser getGoogleUser() {
		return googleUser;
	}

	public void setGoogleUser(GoogleUser googleUser) {
		this.googleUser = googleUser;
	}

	public FacebookUser getFacebookUser() {
		return facebookUser;
	}

	public void setFacebookUser(FacebookUser facebookUser) {
		this.facebookUser = facebookUser;
	}

	public TwitterUser getTwitterUser() {
		return twitterUser;
	}

	public void setTwitterUser(TwitterUser twitterUser) {
		this.twitterUser = twitterUser;
	}

	@JsonProperty("pendingNetworkRequest")
  @WebServiceValue("pendingNetworkRequest")
	public boolean isPendingNetworkRequest() {
		return pendingNetworkRequest;
	}

	public void setPendingNetworkRequest(boolean pendingNetworkRequest) {
		this.pendingNetworkRequest = pendingNetworkRequest;
	}

	public String getLastLoginUserAgent() {
		return lastLoginUserAgent;
	}

	public void setLastLoginUserAgent(String lastLoginUserAgent) {
		this.lastLoginUserAgent = lastLoginUserAgent;
	}

	public List<UserMobileDetails> getUserMobileDetails() {
		return userMobileDetails;
	}

	public void setUserMobileDetails(List<UserMobileDetails> userMobileDetails) {
		this.userMobileDetails = userMobileDetails;
	}

	public String getPremiumStartDate() {
		return premiumStartDate;
	}

	public void setPremiumStartDate(String premiumStartDate) {
		this.premiumStartDate = premiumStartDate;
	}

	public String getPremiumEndDate() {
		return premiumEndDate;
	}

	public void setPremiumEndDate(String premiumEndDate) {
		this.premiumEndDate = premiumEndDate;
	}
}
