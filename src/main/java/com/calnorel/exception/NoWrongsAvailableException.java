package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem getting a wrong
 */
public class NoWrongsAvailableException extends SbException {

    public NoWrongsAvailableException() {
        super();
    }

    public NoWrongsAvailableException(String message) {
        super(message);
    }

    public NoWrongsAvailableException(Throwable cause) {
        super(cause);
    }

    public NoWrongsAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        // Reported as UNKNOWN, the same value used for unmatched server codes, so the category
        // alone cannot tell the two apart.
        return ServiceErrorEnum.UNKNOWN;
    }

}
