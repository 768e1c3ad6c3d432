package com.sb.data.client.exception;

public class SBAccountAlreadyLinkedException extends SBDetailedException
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an {@code SBAccountAlreadyLinkedException} with {@code null}
	 * as its error detail message.
	 */
	public SBAccountAlreadyLinkedException() {
		// Message and cause stay null. GWT RPC relies on a no-argument constructor like this one
		// to rebuild the exception during deserialization.
		super();
	}

	/**
	 * Constructs an {@code SBAccountAlreadyLinkedException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public SBAccountAlreadyLinkedException(String message) {
		// Checked through SBDetailedException, so callers must catch or declare it. A null message
		// is stored as is.
		super(message);
	}

	/**
	 * Constructs an {@code SBAccountAlreadyLinkedException} with the specified cause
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
	public SBAccountAlreadyLinkedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs an {@code SBAccountAlreadyLinkedException} with the specified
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
	public SBAccountAlreadyLinkedException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
