package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client
 * 
 */
public abstract class UserRegistrationException extends SbException {

    private static final long serialVersionUID = 4572591746805521363L;

    /**
     * The class stays abstract and does not implement getServiceError, so each registration
     * subclass must supply its own category.
     */
    public UserRegistrationException() {
        super();
    }

    public UserRegistrationException(String message) {
        super(message);
    }

    public UserRegistrationException(Throwable cause) {
        super(cause);
    }

    public UserRegistrationException(String message, Throwable cause) {
        super(message, cause);
    }

}
