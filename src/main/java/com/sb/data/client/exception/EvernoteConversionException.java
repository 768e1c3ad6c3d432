package com.sb.data.client.exception;

public class EvernoteConversionException extends SBDetailedException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to true, so the empty and message-only constructors mark the failure as
	 * recoverable. Only the constructors that take the flag can make it false.
	 */
	boolean recoverable = true; //to know if something can actually be exported after this.
	
    /**
     * Empty constructor.
     */
    public EvernoteConversionException()
    {
        super();
    }

    /**
     * Constructor to create an {@code EvernoteConversionException} with the specified detail message.
     *
     * @param message The detail message.
     */
    public EvernoteConversionException( String message )
    {
        super( message );
    }
    
    public EvernoteConversionException( String message, Throwable cause, boolean recoverable )
    {
    	super(message, cause);
    	this.recoverable = recoverable;
    }
    
    public EvernoteConversionException( String message, boolean recoverable )
    {
    	super( message );
    	this.recoverable = recoverable;
    }
    
    public EvernoteConversionException(Throwable cause, boolean recoverable)
    {
    	// The message is taken from the cause as cause.toString(), or is null when cause is null.
    	super(cause);
    	this.recoverable = recoverable;
    }
    
    public boolean isRecoverable(){
    	return this.recoverable;
    }
}
