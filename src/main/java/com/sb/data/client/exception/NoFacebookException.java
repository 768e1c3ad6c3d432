package com.sb.data.client.exception;

/**
 * A class that indicates a user trying to use Facebook related services does not have
 * facebook.
 */
public class NoFacebookException extends SBDetailedException
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Constructs an {@code NoFacebookException} with {@code null}
	 * as its error detail message.
	 */
	public NoFacebookException() {
	}

	/**
	 * Constructs an {@code NoFacebookException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public NoFacebookException(String message) {
		// Checked through SBDetailedException, and GWT RPC can carry it because that parent
		// implements IsSerializable. A null message is allowed and makes getMessage() return null.
		super(message);
	}
	
    /**
     * Constructs an {@code NoFacebookException} with the specified cause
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
    public NoFacebookException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code NoFacebookException} with the specified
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
    public NoFacebookException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null, and the cause can be read back with
        // getCause().
        super( message, cause );
    }    
}
