/*
 * Carries values read from a page URL into the page: campaign tracking fields, invite and premium
 * details, a coupon, temporary sign-up details and three SEO ids. Most fields are stored and
 * returned exactly as given. The SEO ids alone are kept as raw strings and parsed to Integer on
 * each read, so a bad value is stored without complaint and only shows up as null when read.
 */
package com.sb.data.client.webapp;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * @description Represents an object to pass parameters from the url to the page. 
 */

public class ReferralParameters implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	private String tempEmail;
	private String site;
	private String utm_campaign;
	private String utm_source;
	private String utm_medium;
	private String utm_content;
	private String utm_term;
	private String inviteEmail;
	private String premiumEvent;
	private String coupon;
	/**
	 * The SEO ids stay as strings so that any URL text can be stored without failing; parsing
	 * waits until the getter.
	 */
	private String SEODocID;
	private String SEOSchoolID;
	private String SEOClassID;

	private String tempName;
	
	private String tempUniName;
	
	/**
	 * Primitive int, so it reads 0 until set, never null.
	 */
	private int tempUniId;
	
	public String getTempEmail() {
		return tempEmail;
	}
	
	public void setTempEmail(final String tempEmail) {
		this.tempEmail = tempEmail;
	}
	
	public String getTempUniName() {
		return tempUniName;
	}
	
	public void setTempUniName(final String tempUniName) {
		this.tempUniName = tempUniName;
	}
	
	public int getTempUniId() {
		return tempUniId;
	}
	
	public void setTempUniId(final int tempUniId) {
		this.tempUniId = tempUniId;
	}
	
	public String getSite() {
		return site;
	}
	
	public void setSite(final String site) {
		this.site = site;
	}

	/**
	 * The utm getters and setters use camel-case names over the underscore-named fields.
	 */
	public String getUtmCampaign() {
		return utm_campaign;
	}
	
	public void setUtmCampaign(final String utm_campaign) {
		this.utm_campaign = utm_campaign;
	}
	
	public String getUtmSource() {
		return utm_source;
	}
	
	public void setUtmSource(final String utm_source) {
		this.utm_source = utm_source;
	}
	
	public String getUtmMedium() {
		return utm_medium;
	}
	
	public void setUtmMedium(final String utm_medium) {
		this.utm_medium = utm_medium;
	}
	
	public String getUtmContent() {
		return utm_content;
	}
	
	public void setUtmContent(final String utm_content) {
		this.utm_content = utm_content;
	}
	
	public String getUtmTerm() {
		return utm_term;
	}
	
	public void setUtmTerm(final String utm_term) {
		this.utm_term = utm_term;
	}

	public void setTempName(final String tempName) {
		this.tempName = tempName;
	}

	public String getTempName() {
		return this.tempName;
	}

	public String getInviteEmail() {
		return inviteEmail;
	}

	public void setInviteEmail(String inviteEmail) {
		this.inviteEmail = inviteEmail;
	}

	public String getPremiumEvent() {
		return premiumEvent;
	}

	public void setPremiumEvent(String premiumEvent) {
		this.premiumEvent = premiumEvent;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	/**
	 * Parses on every call; for example "42" gives 42, while null or "abc" gives null.
	 */
	public Integer getSEOSchoolID() {
		return getInteger(SEOSchoolID);
	}

	public void setSEOSchoolID(String schoolID) {
		SEOSchoolID = schoolID;
	}

	public Integer getSEODocID() {
		return getInteger(SEODocID);
	}

	public void setSEODocID(String docID) {
		SEODocID = docID;
	}

	public Integer getSEOClassID() {
		return getInteger(SEOClassID);
	}

	public void setSEOClassID(String classID) {
		SEOClassID = classID;
	}
	/**
	 * Returns the parsed value, or null whenever Integer.parseInt throws: null input, empty text,
	 * non-digits such as "12a", or a number beyond int range such as "3000000000".
	 */
	public Integer getInteger(final String input){
		Integer i = 0;
		try{
			return Integer.parseInt(input);
		} catch (Exception e){
			return null;
		}
		
	}

}
