/*
 * Billing exception for a bad card, carrying a null code and a fixed message.
 */
package com.sb.data.client.exception.billing;

public class InvalidCreditCardException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public InvalidCreditCardException() {
		super(null, "Invalid Credit Card");
	}
	
}
