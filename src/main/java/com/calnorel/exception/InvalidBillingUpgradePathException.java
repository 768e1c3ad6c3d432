/*
 * Checked exception for an invalid billing upgrade path; the four constructors pass message and
 * cause unchanged to SbException.
 */
package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client
 * 
 */
public class InvalidBillingUpgradePathException extends SbException {

    private static final long serialVersionUID = 6986789645086276678L;

    public InvalidBillingUpgradePathException() {
        super();
    }

    public InvalidBillingUpgradePathException(String message) {
        super(message);
    }

    public InvalidBillingUpgradePathException(Throwable cause) {
        super(cause);
    }

    public InvalidBillingUpgradePathException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        // Fixed to BILLING_INVALID_UPGRADE, code 25, whatever constructor was used, so callers
        // branch on the enum rather than on message text.
        return ServiceErrorEnum.BILLING_INVALID_UPGRADE;
    }

}
