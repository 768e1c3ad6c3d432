package com.sb.data.client.exception;

public class GoogleMissingDataException extends SBDetailedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public GoogleMissingDataException()
    {
    }

    /**
     * Constructor to create an {@code GoogleMissingDataException} for the missing field.
     *
     * @param field The name of the missing field.
     */
    public GoogleMissingDataException( String field )
    {
        // A null field name is printed literally, as "...required field: null". No constructor
        // here takes a cause.
        super( "Google response was missing required field: " + field );
    }
}
