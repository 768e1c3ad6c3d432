package com.sb.data.client.exception;

/**
 * This exception is used for students trying to signup for invalid premium year.
 
 */
public class InvalidPremiumException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Other exceptions here share
	 * the value, which is harmless because each class is checked on its own. Changing it stops
	 * older serialized instances from being read.
	 */
	static final long serialVersionUID = 19840515L;
	/**
	 * Constructs an {@code InvalidPremiumException} with {@code null}
	 * as its error detail message.
	 */
	public InvalidPremiumException() {
	}

	/**
	 * Constructs an {@code InvalidPremiumException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public InvalidPremiumException(String message) {
		// This class has no field for the rejected year, so only the message text can carry it.
		// The class is checked through SBDetailedException.
		super(message);
	}
	
    /**
     * Constructs an {@code InvalidPremiumException} with the specified cause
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
    public InvalidPremiumException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code InvalidPremiumException} with the specified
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
    public InvalidPremiumException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null.
        super( message, cause );
    }    
    
}
