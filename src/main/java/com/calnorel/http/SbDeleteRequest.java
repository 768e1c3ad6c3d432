package com.calnorel.http;

import com.calnorel.exception.SbException;

public class SbDeleteRequest extends SbAbstractRequest {

	public SbDeleteRequest() {}

    /**
     * Executes a DELETE request using the given predicate and URI variables. The given predicate should contain the Open API URI.
     * 
     * @param predicate - the request URI
     * @param uriVariables - the URI variables, if any
     * @throws SbException - if the request fails
     */
    public void execute(String predicate, Object... uriVariables) throws SbException {
        try {
            // useCache is always false for this type, so any failure is rethrown as
            // SbHttpException.
            restTemplate.delete(getRequestUri(predicate, true, uriVariables));
        } catch (Exception e) {
            handleHttpException(e);
        }
    }

}
