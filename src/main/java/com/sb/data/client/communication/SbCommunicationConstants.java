/*
 * Holds the query parameter names that code building and reading communication URLs shares. Both
 * sides must use these constants, since the URL values are looked up only by these exact names.
 */
package com.sb.data.client.communication;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class SbCommunicationConstants implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	// Parameter names used in communication URLs
	public static final String USER_ID_PARAMETER = "user_id";
	public static final String RESET_PASSWORD_PARAMETER = "r";
	public static final String COMMUNICATION_ID_PARAMETER = "comm_id";
	public static final String PARENT_VERIFICATION_PARAMETER = "pv";
	public static final String CONTACT_EMAIL_PARAMETER = "s";
	
	
	/**
	 * Each name must stay distinct from the others, because two parameters with one name in the
	 * same URL could not be told apart.
	 */
	public static final String VERIFICATION_CODE_PARAMETER = "v";
	public static final String SIGNUP_EMAIL_PARAMETER = "e";
	
}
