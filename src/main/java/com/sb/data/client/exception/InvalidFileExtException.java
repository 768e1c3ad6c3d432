package com.sb.data.client.exception;

/**
 * Thrown when the file extension is invalid.
 *
 */
public class InvalidFileExtException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here; serialization reads it
	 * either way. Several sibling exceptions share this value, which is harmless because each
	 * class is checked on its own.
	 */
	static final long serialVersionUID = 19840515L;

	/**
	 * Constructs an {@code InvalidFileExtException} with {@code null}
	 * as its error detail message.
	 */
	public InvalidFileExtException() {
	}

	/**
	 * Constructs an {@code InvalidFileExtException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public InvalidFileExtException(String message) {
		// Checked through SBDetailedException, so callers must catch or declare it. A null message
		// is stored as is.
		super(message);
	}
	
    /**
     * Constructs an {@code InvalidFileExtException} with the specified cause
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
    public InvalidFileExtException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code InvalidFileExtException} with the specified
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
    public InvalidFileExtException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null.
        super( message, cause );
    }    
}
