/*
 * Checked exception for an invalid billing receipt; the four constructors pass message and cause
 * unchanged to SbException.
 */
package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client
 * 
 */
public class InvalidBillingReceiptException extends SbException {

    private static final long serialVersionUID = 9113862891027217129L;

    public InvalidBillingReceiptException() {
        super();
    }

    public InvalidBillingReceiptException(String message) {
        super(message);
    }

    public InvalidBillingReceiptException(Throwable cause) {
        super(cause);
    }

    public InvalidBillingReceiptException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        // Fixed to BILLING_INVALID_RECEIPT, code 20, whatever constructor was used, so callers
        // branch on the enum rather than on message text.
        return ServiceErrorEnum.BILLING_INVALID_RECEIPT;
    }

}
