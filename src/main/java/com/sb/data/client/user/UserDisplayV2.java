/*
 * Maps a user summary to and from JSON with Gson, each @Expose field bound to the key named in its
 * @SerializedName: names, emails, picture link, id, member-since value, premium and premium level,
 * pro-for-all, refund and VIP data, user type and a group of kill-switch settings. Wrapper types
 * such as Boolean and Integer stay null when a key is missing. userKey carries no Gson annotations
 * and is not derived from id, so getEntityKey returns null until setUserKey is called. The
 * accessors only read and write fields.
 */
package com.sb.data.client.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.user.billing.PremiumLevel;

public class UserDisplayV2 extends Entity {

	/**
	 * Typed Object, so Gson keeps whatever generic form it builds for the JSON value, such as a
	 * String, a number or a map; the same holds for scoringSession, signupEmail and
	 * vipExpirationDate.
	 */
	@Expose
	@SerializedName("contactEmail")
	private Object contactEmail;
	@Expose
	@SerializedName("firstName")
	private String firstName;
	/**
	 * Boxed, so an absent or null id stays null and unboxing it throws a NullPointerException.
	 */
	@Expose
	@SerializedName("id")
	private Integer id;
	/**
	 * The kill-switch fields are independent values; nothing here checks that the package or page
	 * URL is present when killSwitch is true.
	 */
	@Expose
	@SerializedName("killSwitch")
	private Boolean killSwitch;
	@Expose
	@SerializedName("killSwitchAndroidPackage")
	private String killSwitchAndroidPackage;
	@Expose
	@SerializedName("killSwitchCloseable")
	private Boolean killSwitchCloseable;
	@Expose
	@SerializedName("killSwitchPageURL")
	private String killSwitchPageURL;
	@Expose
	@SerializedName("lastName")
	private String lastName;
	@Expose
	@SerializedName("memberSince")
	private Double memberSince;
	@Expose
	@SerializedName("picLink")
	private String picLink;
	@Expose
	@SerializedName("premium")
	private Boolean premium;
	@Expose
	@SerializedName("premiumLevel")
	private PremiumLevel premiumLevel;
	@Expose
	@SerializedName("proForAll")
	private Boolean proForAll;
	@Expose
	@SerializedName("refundEligible")
	private Boolean refundEligible;
	@Expose
	@SerializedName("scoringSession")
	private Object scoringSession;
	@Expose
	@SerializedName("signupEmail")
	private Object signupEmail;
	/**
	 * Kept as the raw string, unlike UserDisplay, which types the user type as UserTypeEnum.
	 */
	@Expose
	@SerializedName("userType")
	private String userType;
	@Expose
	@SerializedName("vip")
	private Boolean vip;
	@Expose
	@SerializedName("vipExpirationDate")
	private Object vipExpirationDate;
	
	private UserKey userKey;

	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Object getScoringSession() {
		return scoringSession;
	}

	public void setScoringSession(Object scoringSession) {
		this.scoringSession = scoringSession;
	}

	public Object getSignupEmail() {
		return signupEmail;
	}

	public void setSignupEmail(Object signupEmail) {
		this.signupEmail = signupEmail;
	}

	public Object getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(Object contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Boolean getVip() {
		return vip;
	}

	public void setVip(Boolean vip) {
		this.vip = vip;
	}

	public Object getVipExpirationDate() {
		return vipExpirationDate;
	}

	public void setVipExpirationDate(Object vipExpirationDate) {
		this.vipExpirationDate = vipExpirationDate;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPicLink() {
		return picLink;
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}

	public Boolean getPremium() {
		return premium;
	}

	public void setPremium(Boolean premium) {
		this.premium = premium;
	}

	public Boolean getProForAll() {
		return proForAll;
	}

	public void setProForAll(Boolean proForAll) {
		this.proForAll = proForAll;
	}

	public Boolean getRefundEligiblel() {
		return refundEligible;
	}

	public void setRefundEligible(Boolean refundEligible) {
		this.refundEligible = refundEligible;
	}

	public Boolean getKillSwitch() {
		return killSwitch;
	}

	public void setKillSwitch(Boolean killSwitch) {
		this.killSwitch = killSwitch;
	}

	public Boolean getKillSwitchCloseable() {
		return killSwitchCloseable;
	}

	public void setKillSwitchCloseable(Boolean killSwitchCloseable) {
		this.killSwitchCloseable = killSwitchCloseable;
	}

	public String getKillSwitchAndroidPackage() {
		return killSwitchAndroidPackage;
	}

	public void setKillSwitchAndroidPackage(String killSwitchAndroidPackage) {
		this.killSwitchAndroidPackage = killSwitchAndroidPackage;
	}

	public String getKillSwitchPageURL() {
		return killSwitchPageURL;
	}

	public void setKillSwitchPageURL(String killSwitchPageURL) {
		this.killSwitchPageURL = killSwitchPageURL;
	}

	public PremiumLevel getPremiumLevel() {
		return premiumLevel;
	}

	public void setPremiumLevel(PremiumLevel premiumLevel) {
		this.premiumLevel = premiumLevel;
	}

	/**
	 * Returns the separately set userKey, not one built from id.
	 */
	@Override
	public EntityKey getEntityKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

}
