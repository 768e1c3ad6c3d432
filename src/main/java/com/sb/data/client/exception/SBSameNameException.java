package com.sb.data.client.exception;

/**
 * An exception to indicate that an item cannot take a name because there is already another item with that
 * name.
 *
 */
public class SBSameNameException extends SBGenericException
{
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public SBSameNameException()
    {
        // Only empty and message-only constructors exist. A cause can still be attached once
        // through initCause.
        super();
    }

    /**
     * Constructor to create an {@code SBSameNameException} with the specified detail message.
     *
     * @param msg The detail message.
     */
    public SBSameNameException( String msg )
    {
        super( msg );
    }
}
