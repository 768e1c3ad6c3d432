package com.calnorel.exception;

/**
 * An exception that indicates a technical error occurred during a http request. If there are useful cached results
 * they will be maintained. The use of this exception should be used used to make a judgment call whether or not an
 * exception should be thrown or whether it is okay to use the results. If the exception is being thrown then the
 * results are useless.
 * 
 */
public class SbHttpUsingCacheException extends SbHttpException {

    private static final long serialVersionUID = -3855190478251148643L;

    private Object result;

    /**
     * res is kept as given and may be null. Whether getResult is usable depends on the caller
     * choosing not to throw this exception.
     */
    public SbHttpUsingCacheException(Throwable throwable, Object res) {
        super(throwable);
        result = res;
    }

    public Object getResult() {
        return result;
    }
}
