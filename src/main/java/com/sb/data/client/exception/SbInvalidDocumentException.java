package com.sb.data.client.exception;

/**
 * A document is invalid if atleast one of the following is not true: There is at least one section in the document.
 * Each section has a header and body. The header and body of each section is non-empty.
 * 
 *
 */
public class SbInvalidDocumentException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Changing it stops older
	 * serialized instances from being read.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Constructs an {@code SbInvalidDocumentException} with {@code null}
	 * as its error detail message.
	 */
	public SbInvalidDocumentException() {
	}

	/**
	 * Constructs an {@code SbInvalidDocumentException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public SbInvalidDocumentException(String message) {
		// Nothing in this class checks the document rules listed above; the code that throws it
		// decides when they are broken.
		super(message);
	}
	
    /**
     * Constructs an {@code SbInvalidDocumentException} with the specified cause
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
    public SbInvalidDocumentException(Throwable cause) {
        // Checked through SBDetailedException, so callers must catch or declare it. GWT RPC can
        // carry it because that parent implements IsSerializable.
        super(cause);
    }
    
    /**
     * Constructs an {@code SbInvalidDocumentException} with the specified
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
    public SbInvalidDocumentException( String message, Throwable cause ) {
        // Neither argument is checked; both may be null.
        super( message, cause );
    }    
    
}
