/*
 * Carries the ErrorMessage a service returned and derives its ServiceErrorEnum from that message's
 * numeric code; the Throwable arguments only set the usual cause and message.
 */
package com.calnorel.exception;

import com.sb.data.client.common.ErrorMessage;

/**
 * An exception that carries an error message returned by the service
 * 
 */
public class SbOpenApiException extends SbException {

    private static final long serialVersionUID = -5637161294375946445L;
    private ErrorMessage errorMessage;

    public SbOpenApiException(ErrorMessage errorMessage) {
        super();
        this.errorMessage = errorMessage;
    }

    public SbOpenApiException(ErrorMessage errorMessage, Throwable throwable) {
        super(throwable);
        this.errorMessage = errorMessage;
    }

    public SbOpenApiException(ErrorMessage errorMessage, String message, Throwable cause) {
        super(message, cause);
        this.errorMessage = errorMessage;
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        // Rescans the enum on each call in declaration order, returning the first code match or
        // UNKNOWN; code 30 yields AGE_VERIFICATION_REQUIRED, declared before NO_DATA_CONNECTION.
        return ServiceErrorEnum.findByErrorMessage(errorMessage);
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }
}
