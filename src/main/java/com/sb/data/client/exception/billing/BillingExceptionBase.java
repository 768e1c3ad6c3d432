/*
 * Base for billing failures that may carry an error code. Only the two-argument constructor
 * records a code. The other constructors leave the code null and keep the message unchanged.
 */
package com.sb.data.client.exception.billing;

import com.sb.data.client.exception.SBDetailedException;

public class BillingExceptionBase extends SBDetailedException {

	private static final long serialVersionUID = 1L;
	
	private String errorCode;

	public BillingExceptionBase() {	}

	public BillingExceptionBase(String errorCode, String message) {
		// The code is appended in parentheses, so message "Declined" with code "E27" becomes
		// "Declined (E27)". A null code gives "Declined (null)".
		super(message + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
	
	public BillingExceptionBase(String message) {
		super(message);
	}

	public BillingExceptionBase(Throwable cause) {
		super(cause);
	}

	public BillingExceptionBase(String message, Throwable cause) {
		super(message, cause);
	}

}
