package com.sb.data.client.exception;

/**
 * Exception indicating that an email sending was unable to be performed. Generally
 * sending an email is done asynchronously, but this exception is designed to
 * signal that an email could not be sent for some reason prior to being
 * queued.
 *
 */
public class UnableToSendEmailException extends SBDetailedException
{
    /**
     * Stream version identifier; changing it stops older serialized instances from being read.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public UnableToSendEmailException()
    {
        super();
    }

    /**
     * Constructor to create an {@code UnableToSendEmailException} with the specified detail
     * message.
     *
     * @param message The detail message.
     */
    public UnableToSendEmailException( String message )
    {
        super( message );
    }

    /**
     * Constructor to create an {@code UnableToSendEmailException} with the specified cause.
     *
     * @param cause The cause.
     */
    public UnableToSendEmailException( Throwable cause )
    {
        // Unlike UnableToPushNotificationException, the message here is cause.toString(), which
        // includes the cause's class name. A null cause is allowed and leaves the message null.
        super( cause );
    }

    /**
     * Constructor to create an {@code UnableToSendEmailException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
    public UnableToSendEmailException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
