/*
 * Returned to a client after login, holding the session token string, the user's key, a
 * new-account flag, and the premium flag and level. The shorter constructors all pass false for
 * newUser, so only the full constructor or setNewUser can mark a new account. Getters carry
 * explicit JSON and web service names, and toString prints a shortened token.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Locale;

@LegacyType("com.sb.data.client.user.SbLoginToken")
@WebServiceValue("loginToken")
public class SbLoginToken implements WebServiceObject
{

	private String token;
	private UserKey key;
	private boolean newUser;  // if true, this is a new account
	private boolean premium;
	private PremiumLevel premiumLevel;


	public SbLoginToken()
	{
	}

	public SbLoginToken(String token, UserKey userKey, boolean newUser, boolean premium, PremiumLevel premiumLevel)
	{
		this.token = token;
		this.key = userKey;
		this.newUser = newUser;
		this.premium = premium;
		this.premiumLevel = premiumLevel;
	}

	public SbLoginToken(String token, UserKey userKey, boolean premium, PremiumLevel premiumLevel)
	{
		this(token, userKey, false, premium, premiumLevel);
	}

	public SbLoginToken(String token, UserDisplay user, boolean premium, PremiumLevel premiumLevel)
	{
		// Takes the key from the display object, so a null user throws a NullPointerException
		// here.
		this(token, user.getUserKey(), false, premium, premiumLevel);
	}

	@JsonProperty("token")
	@WebServiceValue("token")
	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	/**
	 * Serialized as "user", not "key", so clients read the key under that name.
	 */
	@JsonProperty("user")
	@WebServiceValue("user")
	public UserKey getKey()
	{
		return key;
	}

	public void setKey(UserKey userKey)
	{
		this.key = userKey;
	}

	@JsonProperty("newUser")
	@WebServiceValue("newUser")
	public boolean getNewUser()
	{
		return newUser;
	}

	public void setNewUser(boolean newUser)
	{
		this.newUser = newUser;
	}

	@JsonProperty("premium")
	@WebServiceValue("premium")
	public boolean getPremium()
	{
		return premium;
	}

	public void setPremium(boolean premium)
	{
		this.premium = premium;
	}

	@JsonProperty("premiumLevel")
	@WebServiceValue("premiumLevel")
	public PremiumLevel getPremiumLevel()
	{
		return premiumLevel;
	}

	public void setPremiumLevel(PremiumLevel premiumLevel)
	{
		this.premiumLevel = premiumLevel;
	}

	@Override
	@Android
	public String toString()
	{
		// Locale.US keeps the output independent of the default locale. Only the first three
		// characters of the token are shown: "abcdef" prints as "abc..." and "ab" as "ab...". A
		// null key prints user=0.
		return String.format(
			Locale.US, "<SbLoginToken: %s user=%d pre=%b tier=%s new=%b>",
			token != null ? token.substring(0, Math.min(3, token.length())) + "..." : "null",
			key != null ? key.getId().intValue() : 0, premium, premiumLevel, newUser
		);
	}
}
