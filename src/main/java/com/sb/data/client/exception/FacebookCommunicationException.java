package com.sb.data.client.exception;

public class FacebookCommunicationException extends SBDetailedException
{
	/**
	 * Stream version identifier; changing it stops older serialized instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Empty constructor.
     */
    public FacebookCommunicationException()
    {
    }

    /**
     * Constructor to create an {@code FacebookCommunicationException} with the specified detail message
     * and cause.
     *
     * @param message The detail message.
     * @param t The cause.
     */
    public FacebookCommunicationException( String message, Throwable t )
    {
        super( message, t );
    }

	/**
	 * Constructor to create an {@code FacebookCommunicationException} with the specified detail message.
	 *
	 * @param message The detail message.
	 */
    public FacebookCommunicationException( String message )
    {
        super( message );
    }

	/**
	 * Constructor to create an {@code FacebookCommunicationException} with the specified status code.
	 *
	 * @param statuscode The HTTP status code returned from Facebook
	 */
	public FacebookCommunicationException( int statuscode )
	{
        // Example: 404 gives "Facebook connect returned http status code = 404". The code is not
        // checked, so 200 or a negative value is accepted as is.
        super( "Facebook connect returned http status code = " + statuscode );
	}
}
