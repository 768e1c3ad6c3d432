/*
 * Billing exception for prices of one type whose validity dates overlap. Only the no-argument form
 * builds a message, ending in " (null)". The others pass their arguments straight through.
 */
package com.sb.data.client.exception.billing;

public class PriceOverlapException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public PriceOverlapException() {
		super(null, "Prices of same type have overlapping validity dates");
	}

	public PriceOverlapException(String message) {
		super(message);
	}

	public PriceOverlapException(Throwable cause) {
		super(cause);
	}

	public PriceOverlapException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
