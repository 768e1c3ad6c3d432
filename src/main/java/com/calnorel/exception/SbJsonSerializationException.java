package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client JSON submission
 * 
 */
public class SbJsonSerializationException extends SbException {

    private static final long serialVersionUID = 8139252252821954255L;

    public SbJsonSerializationException(Throwable cause) {
        super(cause);
    }

    public SbJsonSerializationException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return ServiceErrorEnum.JSON_SERIALIZATION_ERROR;
    }

}
