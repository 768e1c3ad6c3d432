/*
 * Reports why a code was rejected as a code type and a reason rather than as a message. It extends
 * the detailed exception directly, so it has no billing error code.
 */
package com.sb.data.client.exception.billing;

import com.sb.data.client.exception.SBDetailedException;

public class InvalidCodeException extends SBDetailedException {

	/**
	 * These are shared values that callers put into codeType or reason. This class never checks
	 * which value goes into which field.
	 */
	public static final String NOT_FOUND = "NOT_FOUND";
	public static final String REDEEMED = "REDEEMED";
	public static final String EXPIRED = "EXPIRED";
	public static final String PROMO = "PROMO";
	public static final String GIFT = "GIFT";
	public static final String BILL_TYPE = "BILL_TYPE";
	public static final String BILL_LEVEL = "BILL_LEVEL";
	public static final String NETWORK = "NETWORK";
	public static final String BOTH = "BOTH";
	public static final String USER = "USER";

	private static final long serialVersionUID = 1L;

	private String codeType;
	private String reason;

	/**
	 * This calls the superclass's no-argument constructor, so the details travel only in these two
	 * fields.
	 */
	public InvalidCodeException(String codeType, String reason) {
		this.codeType = codeType;
		this.reason = reason;
	}

	public InvalidCodeException() { }

	public String getCodeType() {
		return codeType;
	}

	public String getReason() {
		return reason;
	}
	
}
