/*
 * Records one referral: the keys of the referring and referred users, display details of the
 * referred user, when it happened and its current status. Each getter is exposed to JSON and
 * web-service output under the name in its annotations. The referred user's details appear as
 * referralDetails rather than referreeDetails.
 */
package com.sb.data.client.referrers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@WebServiceValue("referral")
public class ReferralCredit implements Serializable, IsSerializable, WebServiceObject {

	/**
	 * The stages a referral credit can move through.
	 */
	public enum ReferralStatus {
		EARNED, REDEEMED, PENDING
	}

	/**
	 * These fields are package-private, so other classes in this package can read and write them
	 * without going through the accessors.
	 */
	UserKey referrer;

	UserKey referree;

	UserDisplay referreeDetails;

	Date referralTime;

	ReferralStatus status;

	@JsonProperty("referrer")
	@WebServiceValue("referrer")
	public UserKey getReferrer() {
		return referrer;
	}

	public void setReferrer( UserKey referrer ) {
		this.referrer = referrer;
	}

	@JsonProperty("referree")
	@WebServiceValue("referree")
	public UserKey getReferree() {
		return referree;
	}

	public void setReferree( UserKey referree ) {
		this.referree = referree;
	}

	@JsonProperty("referralDetails")
	@WebServiceValue("referralDetails")
	public UserDisplay getReferreeDetails() {
		return referreeDetails;
	}

	public void setReferreeDetails( UserDisplay referreeDetails ) {
		this.referreeDetails = referreeDetails;
	}

	@JsonProperty("referralTime")
	@WebServiceValue("referralTime")
	public Date getReferralTime() {
		return referralTime;
	}

	public void setReferralTime( Date referralTime ) {
		this.referralTime = referralTime;
	}

	@JsonProperty("status")
	@WebServiceValue("status")
	public ReferralStatus getStatus() {
		return status;
	}

	public void setStatus( ReferralStatus status ) {
		this.status = status;
	}
}
