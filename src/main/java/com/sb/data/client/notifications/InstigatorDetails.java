/*
 * Gson-mapped record of the person described by the instigatorDetails entry of NotificationsV2.
 * Each field is read from the JSON key of the same name. Each field has a plain getter and setter
 * that do no checks.
 */
package com.sb.data.client.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class InstigatorDetails {

	/**
	 * Boxed types are used throughout, so any key missing from the JSON leaves its field null
	 * rather than 0 or false.
	 */
	@SerializedName("id")
    @Expose
    private Integer id;
	/**
	 * Declared as Object, so Gson fills it with a generic value: a Map for an object, a List for
	 * an array, or a String or Boolean. Any number becomes a Double, so 5 turns into 5.0.
	 */
	@SerializedName("scoringSession")
    @Expose
    private Object scoringSession;
	@SerializedName("lastName")
    @Expose
    private String lastName;
	@SerializedName("signupEmail")
    @Expose
    private String signupEmail;
	@SerializedName("contactEmail")
    @Expose
    private String contactEmail;
	@SerializedName("firstName")
    @Expose
    private String firstName;
	/**
	 * Parsed by Gson's Date adapter, so the JSON text must match the date format of the Gson
	 * instance in use, or parsing fails.
	 */
	@SerializedName("memberSince")
    @Expose
    private Date memberSince;
	@SerializedName("vip")
    @Expose
    private Boolean vip;
	/**
	 * Also typed Object, so a value here is never converted to a Date and stays as whatever
	 * generic value Gson produced.
	 */
	@SerializedName("vipExpirationDate")
    @Expose
    private Object vipExpirationDate;
	@SerializedName("userType")
    @Expose
    private String userType;
	@SerializedName("refundEligible")
    @Expose
    private Boolean refundEligible;
	@SerializedName("picLink")
    @Expose
    private String picLink;
    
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
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getSignupEmail() {
		return signupEmail;
	}
	public void setSignupEmail(String signupEmail) {
		this.signupEmail = signupEmail;
	}
	public String getContactEmail() {
		return contactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public Date getMemberSince() {
		return memberSince;
	}
	public void setMemberSince(Date memberSince) {
		this.memberSince = memberSince;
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
	public Boolean getRefundEligible() {
		return refundEligible;
	}
	public void setRefundEligible(Boolean refundEligible) {
		this.refundEligible = refundEligible;
	}
	public String getPicLink() {
		return picLink;
	}
	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}
}
