/*
 * Exception for a membership in the wrong state. It extends the detailed exception directly, with
 * no error code. Each constructor passes its message and cause unchanged to the superclass.
 */
package com.sb.data.client.exception.billing;

import com.sb.data.client.exception.SBDetailedException;

public class InvalidMembershipStateException extends SBDetailedException {

	private static final long serialVersionUID = 1L;

	public InvalidMembershipStateException() {	}

	public InvalidMembershipStateException(String message) {
		super(message);
	}

	public InvalidMembershipStateException(Throwable cause) {
		super(cause);
	}

	public InvalidMembershipStateException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
