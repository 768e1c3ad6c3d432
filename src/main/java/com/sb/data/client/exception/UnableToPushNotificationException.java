package com.sb.data.client.exception;

public class UnableToPushNotificationException extends SBDetailedException
{

	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public UnableToPushNotificationException()
    {
        super();
    }

    /**
     * Constructor to create an {@code UnableToPushNotificationException} with the specified detail
     * message.
     *
     * @param message The detail message.
     */
    public UnableToPushNotificationException( String message )
    {
        super( message );
    }

    /**
     * Constructor to create an {@code UnableToPushNotificationException} with the specified cause,
     * taking the detail message from the cause.
     *
     * @param cause The cause.
     */
    public UnableToPushNotificationException( Throwable cause )
    {
        // Unlike the other cause-only constructors here, the message is cause.getMessage(), not
        // cause.toString(), so the cause's class name is left out. A null cause throws
        // NullPointerException before super runs.
        super( cause.getMessage(), cause );
    }

    /**
     * Constructor to create an {@code UnableToPushNotificationException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
    public UnableToPushNotificationException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
