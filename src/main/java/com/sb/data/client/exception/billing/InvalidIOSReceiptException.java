/*
 * Billing exception for a rejected iOS receipt, with a null code and a fixed message.
 */
package com.sb.data.client.exception.billing;

public class InvalidIOSReceiptException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public InvalidIOSReceiptException() {
		super(null, "Invalid IOS Reciept");
	}
	
}
