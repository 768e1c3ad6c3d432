package com.calnorel.exception;

/**
 * An exception to indicate an error that the client or server application should be
 * aware of. Some errors may be temporary, like a loss in connectivity, whereas
 * others are permanent, like a validation error.
 * 
 */
public abstract class SbException extends Exception {

    private static final long serialVersionUID = 4572591746805521363L;

    public SbException() {
        super();
    }

    public SbException(String message) {
        super(message);
    }

    public SbException(Throwable cause) {
        super(cause);
    }

    public SbException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Every concrete subclass must name its category, which ties the exception to a
     * ServiceErrorEnum code.
     */
    public abstract ServiceErrorEnum getServiceError();

}
