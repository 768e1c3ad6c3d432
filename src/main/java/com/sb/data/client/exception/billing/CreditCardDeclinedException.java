/*
 * Billing exception for a declined card. The no-argument form passes a null code, so its message
 * reads "Credit Card Declined (null)".
 */
package com.sb.data.client.exception.billing;

public class CreditCardDeclinedException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public CreditCardDeclinedException() {
		super(null, "Credit Card Declined");
	}

	public CreditCardDeclinedException(String errorCode, String message) {
		super(errorCode, message);
	}
	
}
