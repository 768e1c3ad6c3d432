/*
 * Holds what is needed to keep a session between an application user and their linked account: the
 * user key, the remote profile id, an access token with its expiry time, and a refresh token. The
 * fields are plain bean properties set without validation, and each getter is exposed for JSON.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains relevant data for for creating a session between the user's Google account and
 * the application, including the refresh token minted by Google OAuth 2.0 auth.
 */
@LegacyType("com.sb.data.client.share.GoogleUser")
public class GoogleUser implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	private UserKey user;
	private String profileID;
	private String accessToken;
	/**
	 * Nothing in this class compares expiresOn with the current time, so a caller must check it
	 * before relying on accessToken.
	 */
	private Date expiresOn;
	private String refreshToken;

	@JsonProperty
	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	@JsonProperty
	public String getProfileID() {
		return this.profileID;
	}

	public void setProfileID(String id) {
		this.profileID = id;
	}

	@JsonProperty
	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@JsonProperty
	public Date getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(Date expiresOn) {
		this.expiresOn = expiresOn;
	}

	@JsonProperty
	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
