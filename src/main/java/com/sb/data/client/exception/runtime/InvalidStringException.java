/*
 * Unchecked exception for a rejected string. As Serializable and IsSerializable, it can travel
 * over Java serialization and GWT RPC. Each constructor passes its arguments straight to
 * RuntimeException.
 */
package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class InvalidStringException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public InvalidStringException() {
		super();
	}

	public InvalidStringException(String message) {
		super(message);
	}

	public InvalidStringException(Throwable cause) {
		super(cause);
	}

	public InvalidStringException(String message, Throwable cause) {
		super(message, cause);
	}
}
