package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * A generic exception that can be used to represent and detail a specific exception
 * in the logs.
 */
public class SBDetailedException extends Exception implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Checked base for most exceptions in this package. Because it is IsSerializable, it and its
	 * subclasses can be declared on GWT RPC service methods and sent to the caller.
	 */
	public SBDetailedException()
	{
        super();
    }

    public SBDetailedException(String msg)
    {
        super(msg);
    }

	public SBDetailedException( Throwable cause )
	{
		super( cause );
	}

	public SBDetailedException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
