/*
 * Holds the data kept for a user's linked account: the owning user key, the account's user name
 * and shard id, an auth token, and timestamps for the last sync and the last update. Every field
 * is a plain bean property set without checks, and each of the six getters is marked for JSON
 * output.
 */
package com.sb.data.client.share;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * Class contains relevant user data and access token provided by Evernote during OAuth authentication process.
 *
 */
@LegacyType("com.sb.data.client.share.EvernoteUser")
public class EvernoteUser implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	private Date lastSync;
	private String shardId;
	private UserKey user;
	private Date timeUpdated;
	private String authToken;
	private String userName;

	@JsonProperty
	public Date getLastSync() {
		return lastSync;
	}
	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}
	@JsonProperty
	public String getShardId() {
		return shardId;
	}
	public void setShardId(String shardId) {
		this.shardId = shardId;
	}
	@JsonProperty
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}
	/**
	 * The token is a JSON property like the others, so it appears in any JSON produced from this
	 * object.
	 */
	@JsonProperty
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	@JsonProperty
	public Date getTimeUpdated() {
		return timeUpdated;
	}
	public void setTimeUpdated(Date timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
	@JsonProperty
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}



}
