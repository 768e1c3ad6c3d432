package com.sb.data.client.exception;

public class SBEvernoteException extends SBDetailedException
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Empty constructor.
     */
    public SBEvernoteException()
    {
        // Message and cause stay null. GWT RPC uses the no-argument form when it rebuilds the
        // exception.
        super();
    }

    /**
     * Constructor to create an {@code SBEvernoteException} with the specified detail message.
     *
     * @param message The detail message.
     */
    public SBEvernoteException( String message )
    {
        super( message );
    }

    /**
     * Constructor to create an {@code SBEvernoteException} with the specified cause.
     *
     * @param cause The cause.
     */
    public SBEvernoteException( Throwable cause )
    {
        super( cause );
    }

    /**
     * Constructor to create an {@code SBEvernoteException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
    public SBEvernoteException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
