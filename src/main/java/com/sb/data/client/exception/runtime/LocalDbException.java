package com.sb.data.client.exception.runtime;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * This is unchecked, so local database failures can pass up without throws clauses. IsSerializable
 * lets GWT RPC send it to clients.
 */
public class LocalDbException extends RuntimeException implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public LocalDbException() {
		super();
	}

	/**
	 * @param message Error Message
	 */
	public LocalDbException(String message) {
		super(message);
	}

	/**
	 * @param cause Error Cause
	 */
	public LocalDbException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message Error Message
	 * @param cause Cause Throwable
	 */
	public LocalDbException(String message, Throwable cause) {
		super(message, cause);
	}

}
