package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Serializable and IsSerializable are already inherited from SBDetailedException, so listing them
 * again has no effect. Because it is checked, callers must catch or declare it.
 */
public class SbUnverifiedUserExistsException extends SBDetailedException implements Serializable, IsSerializable
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Changing it stops older
	 * serialized instances from being read.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Constructs an {@code SbUnverifiedUserExistsException} with {@code null}
	 * as its error detail message.
	 */
	public SbUnverifiedUserExistsException() {
		// Message and cause stay null. GWT RPC uses this no-argument constructor when it rebuilds
		// the exception.
		super();
	}

	/**
	 * Constructs an {@code SbUnverifiedUserExistsException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public SbUnverifiedUserExistsException(String message) {
		super(message);
	}

	/**
	 * Constructs an {@code SbUnverifiedUserExistsException} with the specified cause
	 * and a detail message of {@code (cause==null ? null : cause.toString())}
	 * (which typically contains the class and detail message of {@code cause}).
	 * This constructor is useful for exceptions that are little more than
	 * wrappers for other throwables (for example,
	 * {@link java.security.PrivilegedActionException}).
	 *
	 * @param  cause
	 *         the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public SbUnverifiedUserExistsException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs an {@code SbUnverifiedUserExistsException} with the specified
	 * detail message and cause.
	 *
	 * <p> Note that the detail message associated with {@code cause} is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * message.
	 *
	 * @param  message
	 *         the detail message (which is saved for later retrieval
	 *         by the {@link #getMessage()} method)
	 *
	 * @param  cause
	 *         the cause (which is saved for later retrieval by the
	 *         {@link #getCause()} method).  (A null value is permitted,
	 *         and indicates that the cause is nonexistent or unknown.)
	 */
	public SbUnverifiedUserExistsException(String message, Throwable cause) {
		// Neither argument is checked; both may be null.
		super(message, cause);
	}
	
}
