package com.sb.data.client.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * An exception indicating that a user is required to do age verification in order to perform an operation.
 *
 */
public class AgeVerificationRequiredException extends Exception implements IsSerializable, Serializable
{

    /**
     * Extends Exception directly rather than SBDetailedException, so handlers that catch
     * SBDetailedException let it through. GWT RPC needs this no-argument constructor for
     * deserialization; it leaves message and cause null.
     */
    public AgeVerificationRequiredException()
    {
    }

    /**
     * Constructor to create a {@code AgeVerificationRequiredException} with the
     * specified detail message.
     *
     * @param message the detail message.
     */
    public AgeVerificationRequiredException( String message )
    {
        super( message );
    }

    /**
     * Constructor to create a {@code AgeVerificationRequiredException} with the
     * specified cause.
     *
     * @param cause the cause.
     */
    public AgeVerificationRequiredException( Throwable cause )
    {
        // The message becomes cause.toString(), or null when cause is null.
        super( cause );
    }

    /**
     * Constructor to create a {@code AgeVerificationRequiredException} with the
     * specified detail message and cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public AgeVerificationRequiredException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
