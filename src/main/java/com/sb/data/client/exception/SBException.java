/*
 * Unchecked exception, so methods may throw it undeclared; each constructor passes its message or
 * cause straight to RuntimeException.
 */
package com.sb.data.client.exception;

public class SBException extends RuntimeException
{
    public SBException()
    {
        super();
    }

    public SBException(String msg)
    {
        super(msg);
    }

	public SBException( Throwable cause )
	{
		super( cause );
	}

	public SBException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
