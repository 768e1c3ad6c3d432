/*
 * Narrower membership-state exception for a conversion the code does not support. A handler
 * catching InvalidMembershipStateException also catches it. Each constructor passes its arguments
 * through unchanged.
 */
package com.sb.data.client.exception.billing;

public class UnsupportedMembershipConversionException extends
		InvalidMembershipStateException {

	private static final long serialVersionUID = 1L;
	
	public UnsupportedMembershipConversionException() {
		super();
	}
	
	public UnsupportedMembershipConversionException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public UnsupportedMembershipConversionException(String message) {
		super(message);
	}
	
	public UnsupportedMembershipConversionException(Throwable cause) {
		super(cause);
	}

}
