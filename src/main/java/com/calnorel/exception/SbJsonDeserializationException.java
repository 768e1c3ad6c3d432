package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with handling the server's JSON response
 * 
 */
public class SbJsonDeserializationException extends SbException {

    private static final long serialVersionUID = -1672978820358260730L;

    public SbJsonDeserializationException(Throwable cause) {
        super(cause);
    }

    public SbJsonDeserializationException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return ServiceErrorEnum.JSON_DESERIALIZATION_ERROR;
    }

}
