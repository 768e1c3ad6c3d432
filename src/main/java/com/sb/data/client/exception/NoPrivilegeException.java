package com.sb.data.client.exception;

import com.sb.data.client.network.structure.FamilyKey;

/**
 * This exception is used when an sb user tries to perform an operation but does
 * not have sufficient privileges.
 *
 */
public class NoPrivilegeException extends SBDetailedException
{
	/**
	 * Package-private, unlike the private identifiers elsewhere here. Sibling exceptions share the
	 * value, which is harmless because each class is checked on its own; changing it breaks older
	 * serialized instances.
	 */
	static final long serialVersionUID = 19840515L;
	
	/**
	 * Null unless set through the FamilyKey constructor or setRedirectGroup. Every other
	 * constructor leaves it null, so callers of getRedirectGroup must handle null.
	 */
	private FamilyKey redirectFamily;
	
	/**
	 * Constructs an {@code NoPrivilegeException} with {@code null}
	 * as its error detail message.
	 */
	public NoPrivilegeException() {
	}

	/**
	 * Constructs an {@code NoPrivilegeException} with the specified
	 * detail message.
	 *
	 * @param   message
	 *          the detail message
	 */
	public NoPrivilegeException(String message) {
		super(message);
	}
	
    /**
     * Constructs an {@code NoPrivilegeException} with the specified cause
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
    public NoPrivilegeException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Constructs an {@code NoPrivilegeException} with the specified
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
    public NoPrivilegeException( String message, Throwable cause ) {
        super( message, cause );
    }    
    
    public NoPrivilegeException( String message, FamilyKey redirectGroup)
    {
    	// No cause is attached by this constructor; redirectGroup may be null.
    	super(message);
    	this.setRedirectGroup(redirectGroup);
    }

	public void setRedirectGroup(FamilyKey redirectFamily)
	{
		// Stores the reference as given. The redirect target can still be set or replaced after
		// construction.
		this.redirectFamily = redirectFamily;
	}

	public FamilyKey getRedirectGroup()
	{
		// Returns null when no redirect target was supplied.
		return redirectFamily;
	}
    
}
