package com.sb.data.client.exception;

/**
 * Checked through SBDetailedException, so callers must catch or declare it. GWT RPC can carry it
 * because that parent implements IsSerializable.
 */
public class SbInvalidCardIdException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Changing it stops older
	 * serialized instances from being read.
	 */
	static final long serialVersionUID = 1L;
	/**
	 * Constructs an {@code SbInvalidCardIdException} with {@code null}
	 * as its error detail message.
	 */
	public SbInvalidCardIdException() {
	}

	/**
	 * Constructs an {@code SbInvalidCardIdException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public SbInvalidCardIdException(String message) {
		// A null message is stored as is and makes getMessage() return null.
		super(message);
	}
	
    /**
     * Constructs an {@code SbInvalidCardIdException} with the specified cause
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
    public SbInvalidCardIdException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code SbInvalidCardIdException} with the specified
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
    public SbInvalidCardIdException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null.
        super( message, cause );
    }    
    
}
