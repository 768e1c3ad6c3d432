/*
 * Checked exception for an invalid billing transaction; the four constructors pass message and
 * cause unchanged to SbException.
 */
package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client
 * 
 */
public class InvalidBillingTransactionException extends SbException {

    private static final long serialVersionUID = 5617180246971690589L;

    public InvalidBillingTransactionException() {
        super();
    }

    public InvalidBillingTransactionException(String message) {
        super(message);
    }

    public InvalidBillingTransactionException(Throwable cause) {
        super(cause);
    }

    public InvalidBillingTransactionException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        // Fixed to BILLING_INVALID_TRANSACTION, code 21, whatever constructor was used, so callers
        // branch on the enum rather than on message text.
        return ServiceErrorEnum.BILLING_INVALID_TRANSACTION;
    }

}
