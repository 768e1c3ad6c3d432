/*
 * Checked exception that GWT RPC can carry to the client through IsSerializable;
 * SBNonTransientException, SBSameNameException and SbInvalidCommunicationException extend it.
 */
package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Generic server exception class.
 *
 */
public class SBGenericException extends Exception implements Serializable, IsSerializable
{
    /**
     * An explicit ID stops Java serialization from computing one that shifts when the class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    public SBGenericException()
    {
        super();
    }

    public SBGenericException(String msg)
    {
        super(msg);
    }

	public SBGenericException( Throwable cause )
	{
		super( cause );
	}

	public SBGenericException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
