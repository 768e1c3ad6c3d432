package com.sb.data.client.exception;

/**
 * Exception that represents a non-transient type of exception.  In other words, subclasses of
 * this type should not be retried.
 *
 */
public class SBNonTransientException extends SBGenericException
{

    /**
     * Extends SBGenericException, so it is not an SBDetailedException and is not caught as one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor. 
     */
    public SBNonTransientException()
    {
    }

    /**
     * Constructor to create an {@code SBNonTransientException} with the specified detail message.
     *
     * @param msg The detail message.
     */
    public SBNonTransientException( String msg )
    {
        // The message is stored as given; null is allowed.
        super( msg );
    }

    /**
     * Constructor to create an {@code SBNonTransientException} with the specified cause.
     *
     * @param cause The cause.
     */
    public SBNonTransientException( Throwable cause )
    {
        // The message becomes cause.toString(), or null when cause is null.
        super( cause );
    }

    /**
     * Constructor to create an {@code SBNonTransientException} with the specified detail 
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
    public SBNonTransientException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
