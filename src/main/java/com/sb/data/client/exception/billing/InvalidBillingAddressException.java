/*
 * Billing exception for a bad address. Both constructors pass a null code, so the base appends "
 * (null)" to the fixed or detailed message.
 */
package com.sb.data.client.exception.billing;

public class InvalidBillingAddressException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public InvalidBillingAddressException() {
		super(null, "Invalid Billing Address");
	}

	public InvalidBillingAddressException(String detail) {
		super(null, "InvalidBilling Address: " + detail);
	}
	
}
