package com.sb.data.client.exception;

public class FacebookMissingDataException extends SBDetailedException
{
    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public FacebookMissingDataException()
    {
    }

    /**
     * Constructor to create an {@code FacebookMissingDataException} for the missing field.
     *
     * @param field The name of the missing field.
     */
    public FacebookMissingDataException( String field )
    {
        // A null field name is printed literally, as "...required field: null". No constructor
        // here takes a cause.
        super( "Facebook response was missing required field: " + field );
    }
}
