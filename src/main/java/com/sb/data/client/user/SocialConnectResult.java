package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * The result of performing an action related to a specific social network.
 */
public class SocialConnectResult implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The no-arg constructor keeps these defaults, so an empty result has no user and is not new.
	 */
	private UserKey userKey = null;
	private boolean newUser = false;

	/**
	 * Creates an empty {@code SocialConnectResult}.
	 */
	public SocialConnectResult()
	{
	}

	/**
	 * Creates a new {@code SocialConnectResult} with certain field values.
	 *
	 * @param userKey The key of the user logged in.
	 * @param newUser {@code true} if an account was created, {@code false} if not.
	 */
	public SocialConnectResult(UserKey userKey, boolean newUser)
	{
		this.userKey = userKey;
		this.newUser = newUser;
	}

	public UserKey getUserKey()
	{
		return userKey;
	}

	public void setUserKey(UserKey userKey)
	{
		this.userKey = userKey;
	}

	/**
	 * True only when the action created an account, as set through the constructor or setNewUser.
	 */
	public boolean isNewUser()
	{
		return newUser;
	}

	public void setNewUser(boolean newUser)
	{
		this.newUser = newUser;
	}
}
