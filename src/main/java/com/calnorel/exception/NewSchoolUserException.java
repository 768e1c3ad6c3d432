/*
 * Registration failure mapped to NEW_SCHOOL_USER_ERROR, code 11; because it extends
 * UserRegistrationException, a catch of that abstract type or of SbException also catches it.
 */
package com.calnorel.exception;

/**
 * An exception to indicate that the there was a problem with the client
 * 
 */
public class NewSchoolUserException extends UserRegistrationException {

    private static final long serialVersionUID = 4572591746805521363L;

    public NewSchoolUserException() {
        super();
    }

    public NewSchoolUserException(String message) {
        super(message);
    }

    public NewSchoolUserException(Throwable cause) {
        super(cause);
    }

    public NewSchoolUserException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return ServiceErrorEnum.NEW_SCHOOL_USER_ERROR;
    }

}
