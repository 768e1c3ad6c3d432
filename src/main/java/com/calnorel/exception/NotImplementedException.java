package com.calnorel.exception;

/**
 * A placeholder exception for features that are not yet implemented.
 */
public class NotImplementedException extends RuntimeException {

    /**
     * Unchecked, and only the default constructor exists, so no message or cause can be attached.
     */
    private static final long serialVersionUID = 1L;
    
}
