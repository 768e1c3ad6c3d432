/*
 * Wraps a failed HTTP request and classifies it once, in the constructor, into a network
 * ServiceErrorEnum value that getServiceError and getMessage both read back.
 */
package com.calnorel.exception;

import com.calnorel.util.Log;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * An exception that indicates a technical error occurred during a http request
 * 
 */
public class SbHttpException extends SbException {

    private static final String TAG = SbHttpException.class.getSimpleName();
    private static final long serialVersionUID = -5637161294375946445L;

    // cache the error as it is used by both getServiceError and getMessage
    private ServiceErrorEnum error = null;

    /**
     * Checks throwable and at most four of its causes, five levels in all; the first level that is
     * one of the three timeout or host types sets error and ends the loop. Example: a wrapper
     * whose cause's cause is an UnknownHostException matches at level 2 and gives
     * NO_DATA_CONNECTION.
     */
    public SbHttpException(Throwable throwable) {
        super(throwable);

        // this should check up to 5 causes to find the UnknownHost/Timeout exceptions
        Throwable t = throwable;
        int levelCount = 0;
        while (levelCount < 5 && error == null && t != null) {
            if (t instanceof UnknownHostException) {
                error = ServiceErrorEnum.NO_DATA_CONNECTION;
            }
            else if (t instanceof ConnectTimeoutException) {
                error = ServiceErrorEnum.SERVER_CONNECTION_TIMEOUT;
            }
            else if (t instanceof SocketTimeoutException) {
                error = ServiceErrorEnum.SERVER_RESPONSE_TIMEOUT;
            }
            levelCount++;
            t = t.getCause();
        }

        // No match within five levels, or a chain that ends sooner, logs the throwable at debug
        // level and falls back to SERVER_UNAVAILABLE_ERROR.
        if (error == null) {
            Log.d(TAG, "Unknown http exception", throwable);
            error = ServiceErrorEnum.SERVER_UNAVAILABLE_ERROR;
        }
    }

    @Override
    public ServiceErrorEnum getServiceError() {
        return error;
    }

    @Override
    public String getMessage() {
        // error is non-null after every constructor path; SERVER_UNAVAILABLE_ERROR reaches the
        // default branch and reads as "Unknown http error."
        switch (error) {
        case NO_DATA_CONNECTION:
            return "No data connection.";
        case SERVER_CONNECTION_TIMEOUT:
            return "Connection attempt timed out.";
        case SERVER_RESPONSE_TIMEOUT:
            return "Read timed out.";
        default:
            return "Unknown http error.";
        }
    }

}
