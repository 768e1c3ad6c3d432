/*
 * Billing exception for an iOS transaction id that is already taken. One form names both the user
 * and the id, the other names only the id. Both pass a null code.
 */
package com.sb.data.client.exception.billing;

import com.sb.data.client.user.UserKey;

public class InvalidIOSTransactionException extends BillingExceptionBase {

	private static final long serialVersionUID = 1L;

	public InvalidIOSTransactionException(UserKey userKey, String transactionId) {
		super(null, "User " + userKey + " tried to use IOS transaction '" + transactionId + "' which is registered to another user.");
	}

	public InvalidIOSTransactionException(String transactionId) {
		super(null, "Duplicate mobile transactionId: " + transactionId);
	}
	
}
