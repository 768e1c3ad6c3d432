/*
 * Carries the details of a new sign-up from client to server: name, picture link, birth date,
 * email and password, the chosen network, referral data, the application used, a user type, an
 * optional class code and social sign-in values. Identity rests only on the email. The email is
 * stored and returned in lower case, so equals and hashCode treat two registrants with the same
 * address in any letter case as the same. isMobile derives the kind of client from the application
 * field.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.webapp.ReferralParameters;

import java.io.Serializable;
import java.util.Date;

/**
 * Transfer object for new user registration.
 */
public class NewRegistrant implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String picLink;
	private Date birthDate;
	private String email;
	private String password;
	/**
	 * Stays 0 when never set, since it is a primitive int.
	 */
	private int networkID;
	private NetworkTypeEnum network;
	private NetworkSubTypeEnum subNetwork;
	private StateKey networkState;
	private CountryKey networkCountry;
	private String networkName;
	private Date registeredOn;
	private ReferralParameters referralParams;
	private SbApps application;
	private UserTypeEnum userType; // token for signifying account
									// user:instructor membership level
	private String classCode = null;
	private String facebookAuth;
	private String facebookProfileId;
	private String googleAuth;

	/**
	 * Only the email feeds the hash, matching equals; a null email gives 31 (31 * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		// Using getClass rather than instanceof keeps a subclass instance from equalling a
		// NewRegistrant, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;

		NewRegistrant other = (NewRegistrant) obj;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;

		return true;
	}

	public SbApps getApplication() { return application; }

	public void setApplication(SbApps application) { this.application = application; }

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		// Lower-cases again on the way out, so the returned value is lower case even if the field
		// was filled without going through setEmail.
		return email != null ? email.toLowerCase() : null;
	}

	public void setEmail(String email) {
		this.email = email != null ? email.toLowerCase() : null;
	}

	public int getNetworkID() {
		return networkID;
	}

	public void setNetworkID(int networkID) {
		this.networkID = networkID;
	}

	public NetworkTypeEnum getNetwork() {
		return network;
	}

	public void setNetwork(NetworkTypeEnum network) {
		this.network = network;
	}

	public NetworkSubTypeEnum getSubNetwork() {
		return subNetwork;
	}

	public void setSubNetwork(NetworkSubTypeEnum subNetwork) {
		this.subNetwork = subNetwork;
	}

	public String getNetworkName() {
		return networkName;
	}

	public void setNetworkName(String networkName) {
		this.networkName = networkName;
	}

	public StateKey getNetworkState() {
		return networkState;
	}

	public void setNetworkState(StateKey networkState) {
		this.networkState = networkState;
	}

	public CountryKey getNetworkCountry() {
		return networkCountry;
	}

	public void setNetworkCountry(CountryKey networkCountry) {
		this.networkCountry = networkCountry;
	}

	public Date getRegisteredOn() {
		return registeredOn;
	}

	public void setRegisteredOn(Date registeredOn) {
		this.registeredOn = registeredOn;
	}

	public ReferralParameters getReferralParameters() {
		return referralParams;
	}

	public void setReferralParameters(ReferralParameters referralParams) {
		this.referralParams = referralParams;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getClassCode() {
		return this.classCode;
	}

	public void clearClassCode() {
		this.classCode = null;
	}

	public String getFacebookAuth() {
		return this.facebookAuth;
	}

	public void setFacebookAuth(String facebookAuth) {
		this.facebookAuth = facebookAuth;
	}

	public String getFacebookProfileId() {
		return this.facebookProfileId;
	}

	public void setFacebookProfileId(String facebookProfileId) {
		this.facebookProfileId = facebookProfileId;
	}

	public void setUserType(UserTypeEnum userType) { this.userType = userType; }

	public UserTypeEnum getUserType() {	return userType; }

	public boolean isMobile() {
		// A null application counts as not mobile, as do the web app, the admin tool and the
		// unknown value. Every other SbApps constant counts as mobile.
		return application != null &&
			application != SbApps.WEBAPP &&
			application != SbApps.ADMIN &&
			application != SbApps.UNKNOWN;
	}

	public String getPicLink(){
		return this.picLink;
	}

	public void setPicLink(String picLink){
		this.picLink = picLink;
	}

	public Date getBirthDate(){
		return this.birthDate;
	}

	public void setBirthDate(Date birthDate){
		this.birthDate = birthDate;
	}

	public void setGoogleAuth(String auth) { this.googleAuth = auth; }

	public String getGoogleAuth() { return this.googleAuth ; }
}
