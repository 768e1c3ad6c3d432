package com.sb.data.client.exception;

public class GoogleCommunicationException extends SBDetailedException
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Empty constructor.
     */
    public GoogleCommunicationException()
    {
    }

    /**
     * Constructor to create an {@code GoogleCommunicationException} with the specified detail message
     * and cause.
     *
     * @param message The detail message.
     * @param t The cause.
     */
    public GoogleCommunicationException( String message, Throwable t )
    {
        super( message, t );
    }

	/**
	 * Constructor to create an {@code GoogleCommunicationException} with the specified detail message.
	 *
	 * @param message The detail message.
	 */
    public GoogleCommunicationException( String message )
    {
        super( message );
    }

	/**
	 * Constructor to create an {@code GoogleCommunicationException} with the specified status code.
	 *
	 * @param statuscode The HTTP status code returned from Google
	 */
	public GoogleCommunicationException( int statuscode )
	{
        // Example: 500 gives "Google connect returned http status code = 500". Any int is accepted
        // unchecked, including success codes and negatives.
        super( "Google connect returned http status code = " + statuscode );
	}
}
