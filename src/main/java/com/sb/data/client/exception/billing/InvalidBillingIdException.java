/*
 * Billing exception for a bad billing id that mirrors each base constructor. Only the two-argument
 * form stores an error code and appends it to the message. The others leave the code null.
 */
package com.sb.data.client.exception.billing;

public class InvalidBillingIdException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public InvalidBillingIdException() {	}

	public InvalidBillingIdException(String errorCode, String message) {
		super(errorCode, message);
	}
	
	public InvalidBillingIdException(String message) {
		super(message);
	}

	public InvalidBillingIdException(Throwable cause) {
		super(cause);
	}

	public InvalidBillingIdException(String message, Throwable cause) {
		super(message, cause);
	}

}
