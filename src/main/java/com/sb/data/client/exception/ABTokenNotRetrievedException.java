package com.sb.data.client.exception;

/**
 * Exception that represents the inability to retrieve a security token.
 *
 */
public class ABTokenNotRetrievedException extends SBDetailedException
{
	/**
	 * Stream version identifier for Java serialization; changing it stops previously serialized
	 * instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Empty constructor.
     */
    public ABTokenNotRetrievedException()
    {
        // Message and cause stay null. GWT RPC needs a no-argument constructor like this one to
        // rebuild the exception.
        super();
    }

    /**
     * Constructor to create an {@code ABTokenNotRetrievedException} with the specified detail message.
     *
     * @param message The detail message.
     */
    public ABTokenNotRetrievedException( String message )
    {
        super( message );
    }

    /**
     * Constructor to create an {@code ABTokenNotRetrievedException} with the specified cause.
     *
     * @param cause The cause.
     */
    public ABTokenNotRetrievedException( Throwable cause )
    {
        super( cause );
    }

    /**
     * Constructor to create an {@code ABTokenNotRetrievedException} with the specified detail
     * message and cause.
     *
     * @param message The detail message.
     * @param cause The cause.
     */
    public ABTokenNotRetrievedException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
