/*
 * Describes a user account for display and web-service output: its UserKey, names, picture link,
 * contact and signup emails, deactivated and banned flags with a reason, scoring session,
 * registration time, user type and VIP status. As an Entity it reports its UserKey as its entity
 * key. Annotated getters give the JSON and web-service names, with userKey marked at the ID detail
 * level. Several getters derive their result instead of returning the field: the contact email and
 * picture links fall back to other values, and two methods join the first and last names in
 * different ways.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.StringConstants;
import com.sb.data.client.common.StringUtils;
import com.sb.data.client.webservice.WebServiceDetailLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.user.UserDisplay")
@WebServiceValue("user")
public class UserDisplay extends Entity implements WebServiceObject {
	
	private static final long serialVersionUID = 1L;
	private String scoringSession;

	private UserKey userKey;
	
	private String firstName;
	private String lastName;
	private String picLink;
	private String contactEmail;
	
	private boolean deactivated;
	
	private String signupEmail;
	
	private boolean banned;

	private String bannedReason;
	
	private boolean showingMobileAds;
	
	private Date timeRegistered;
	
	private UserTypeEnum userType;
	
	private boolean vip;

	private Date vipExpirationDate;


	public UserDisplay() {
	}

	/**
	 * Wraps the integer id in a new UserKey, which then also serves as the entity key.
	 */
	public UserDisplay(int userId) {
		userKey = new UserKey(userId);
	}

	@JsonProperty("userKey")
	@WebServiceValue(level=WebServiceDetailLevel.ID, value="userKey")
	public UserKey getUserKey() {
		return userKey;
	}
	
	/**
	 * Same object as getUserKey; null when built with the no-argument constructor and no key has
	 * been set.
	 */
	@Override
	public EntityKey getEntityKey() {
		return userKey;
	}


	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}


	@JsonProperty("firstName")
	@WebServiceValue("firstName")
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	@JsonProperty("lastName")
	@WebServiceValue("lastName")
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@JsonProperty("picLink")
	@WebServiceValue("picLink")
	public String getPicLink() {
		return picLink;
	}
	
	/**
	 * Falls back to a fixed site-relative image path when picLink is empty by StringUtils.isEmpty.
	 */
	public String getPicLinkWithDefaultValue() {
		if (StringUtils.isEmpty(picLink)) {
			return "/css/images/head.png";
		}
		
		return picLink;
	}
	
	/**
	 * Same check as above, but the fallback is the onboarding picture path from StringConstants.
	 */
	public String getPicLinkWithOnboardingDefaultValue() {
		if (StringUtils.isEmpty(picLink)) {
			return StringConstants.defaultOBPicturePath;
		}
		
		return picLink;
	}


	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}
	
	@JsonProperty("contactEmail")
	@WebServiceValue("contactEmail")
	public String getContactEmail() {
		// A user without a contact email reports the signup email instead, so the JSON
		// contactEmail can differ from the stored field; the result is null whenever the contact
		// email is empty and the signup email is null.
		if (StringUtils.isEmpty(contactEmail)) {
			return signupEmail;
		}
		return contactEmail;
	}
	
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	
	/**
	 * Joins with one space and trims, so one empty part leaves no stray space; a null part becomes
	 * the text "null", e.g. "Ann" and null give "Ann null".
	 */
	public String getDisplayName() {
		return (firstName + " " + lastName).trim();
	}

	public boolean isDeactivated() {
		return deactivated;
	}

	public void setDeactivated(boolean deactivated) {
		this.deactivated = deactivated;
	}
	
	@JsonProperty("signupEmail")
	@WebServiceValue("signupEmail")
	public String getSignupEmail() {
		return signupEmail;
	}

	public void setSignupEmail(String signupEmail) {
		this.signupEmail = signupEmail;
	}

	public boolean isBanned() {
		return banned;
	}

	public void setBanned(boolean banned) {
		this.banned = banned;
	}

	public String getBannedReason() {
		return bannedReason;
	}

	public void setBannedReason(String bannedReason) {
		this.bannedReason = bannedReason;
	}

	public void setScoringSession(String scoringSession) {
		this.scoringSession = scoringSession;
	}

	@JsonProperty("scoringSession")
	@WebServiceValue("scoringSession")
	public String getScoringSession() {
		return scoringSession;
	}

	public void setShowingMobileAds(boolean showingMobileAds) {
		this.showingMobileAds = showingMobileAds;
	}

	// Always reported as true, regardless of the stored flag
	@JsonProperty("showingMobileAds")
	@WebServiceValue("showingMobileAds")
	public boolean isShowingMobileAds() {
		return true;
	}
	
	/**
	 * Skips null parts but does not trim: null and "Lee" give " Lee", "Ann" and null give "Ann",
	 * and both null give an empty string.
	 */
	public String getFullName() {
		String temp = "";
		if (getFirstName() != null) 
			temp = temp + getFirstName();
		if (getLastName() != null)
			temp = temp + " " + getLastName();
		return temp;
	}

	public Date getTimeRegistered() {
		return timeRegistered;
	}

	public void setTimeRegistered(Date timeRegistered) {
		this.timeRegistered = timeRegistered;
	}

	@JsonProperty("userType")
	@WebServiceValue("userType")
	public UserTypeEnum getUserType() {
		return userType;
	}

	public void setUserType(UserTypeEnum userType) {
		this.userType = userType;
	}
	
	@JsonProperty("vip")
	@WebServiceValue("vip")
	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	@JsonProperty("vipExpirationDate")
	@WebServiceValue("vipExpirationDate")
	public Date getVipExpirationDate() {
		return vipExpirationDate;
	}

	public void setVipExpirationDate(Date vipExpirationDate) {
		this.vipExpirationDate = vipExpirationDate;
	}

}
