package com.sb.data.client.exception;

/**
 * This exception would be thrown when the account selects any
 * HS or middle school related feature e.g. competition, group etc. 
 
 */
public class ValidOnlyForCollegeException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Sibling exceptions share the
	 * value, which is harmless because each class is checked on its own. Changing it breaks
	 * reading older serialized instances.
	 */
	static final long serialVersionUID = 19840515L;
	/**
	 * Constructs an {@code ValidOnlyForCollegeException} with {@code null}
	 * as its error detail message.
	 */
	public ValidOnlyForCollegeException() {
	}

	/**
	 * Constructs an {@code ValidOnlyForCollegeException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public ValidOnlyForCollegeException(String message) {
		// Checked through SBDetailedException; callers must catch or declare it. GWT RPC can carry
		// it because that parent implements IsSerializable. A null message is allowed.
		super(message);
	}
	
    /**
     * Constructs an {@code ValidOnlyForCollegeException} with the specified cause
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
    public ValidOnlyForCollegeException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code ValidOnlyForCollegeException} with the specified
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
    public ValidOnlyForCollegeException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null.
        super( message, cause );
    }    
}
