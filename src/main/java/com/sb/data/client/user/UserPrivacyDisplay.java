/*
 * Pairs a user's key with separate privacy levels for email, address and phone, each set on its
 * own and null until set. Unlike the other user classes here, it implements neither Serializable
 * nor IsSerializable and carries no JSON or web-service annotations.
 */
package com.sb.data.client.user;

import com.sb.data.client.user.detail.UserPrivacyLevel;

public class UserPrivacyDisplay {
	
	private UserKey userKey;
	
	private UserPrivacyLevel emailPrivacy;
	private UserPrivacyLevel addressPrivacy;
	private UserPrivacyLevel phonePrivacy;
	
	public UserKey getUserKey() {
		return userKey;
	}
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}
	public UserPrivacyLevel getEmailPrivacy() {
		return emailPrivacy;
	}
	public void setEmailPrivacy(UserPrivacyLevel emailPrivacy) {
		this.emailPrivacy = emailPrivacy;
	}
	public UserPrivacyLevel getAddressPrivacy() {
		return addressPrivacy;
	}
	public void setAddressPrivacy(UserPrivacyLevel addressPrivacy) {
		this.addressPrivacy = addressPrivacy;
	}
	public UserPrivacyLevel getPhonePrivacy() {
		return phonePrivacy;
	}
	public void setPhonePrivacy(UserPrivacyLevel phonePrivacy) {
		this.phonePrivacy = phonePrivacy;
	}
	
	

}
