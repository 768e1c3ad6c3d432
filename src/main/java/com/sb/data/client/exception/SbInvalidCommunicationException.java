package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Extends SBGenericException, not SBDetailedException. Serializable and IsSerializable are also
 * inherited from that parent.
 */
public class SbInvalidCommunicationException extends SBGenericException implements Serializable, IsSerializable
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public SbInvalidCommunicationException()
    {
        super();
    }

    /**
     * Constructor to create an {@code SbInvalidCommunicationException} with the specified detail message.
     *
     * @param message The detail message.
     */
    public SbInvalidCommunicationException(String message)
    {
        super( message );
    }

    /**
     * Constructor to create an {@code SbInvalidCommunicationException} with the specified cause.
     *
     * @param cause The cause.
     */
	public SbInvalidCommunicationException( Throwable cause )
	{
		super( cause );
	}

    /**
     * Constructor to create an {@code SbInvalidCommunicationException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
	public SbInvalidCommunicationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
