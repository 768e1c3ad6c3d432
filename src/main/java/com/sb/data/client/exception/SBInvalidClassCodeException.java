package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * An exception that tells the client that the class code entered for a family is invalid.  For
 * instance, if it represents a class code that is no longer valid, or does not exist.
 *
 */
public class SBInvalidClassCodeException extends SBDetailedException implements Serializable, IsSerializable
{
	/**
	 * Serializable and IsSerializable are already inherited from SBDetailedException; listing them
	 * again changes nothing.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public SBInvalidClassCodeException()
    {
        // Message and cause stay null. GWT RPC relies on a no-argument constructor to rebuild this
        // type.
        super();
    }

    /**
     * Constructor to create an {@code SBInvalidClassCodeException} with the specified detail message.
     *
     * @param message The detail message.
     */
    public SBInvalidClassCodeException(String message)
    {
        super( message );
    }

    /**
     * Constructor to create an {@code SBInvalidClassCodeException} with the specified cause.
     *
     * @param cause The cause.
     */
	public SBInvalidClassCodeException( Throwable cause )
	{
		// The message becomes cause.toString(), or null when cause is null.
		super( cause );
	}

    /**
     * Constructor to create an {@code SBInvalidClassCodeException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
	public SBInvalidClassCodeException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
