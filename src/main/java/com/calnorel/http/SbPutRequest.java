/*
 * Sends a bodiless PUT to the expanded URI; caching stays off, so any failure throws
 * SbHttpException.
 */
package com.calnorel.http;

import com.calnorel.exception.SbException;

import java.net.URI;

public class SbPutRequest extends SbAbstractRequest {

	public void execute(String predicate, Object... uriVariables) throws SbException {
        URI uri = null;
		try {
			uri = getRequestUri(predicate, true, uriVariables);
			restTemplate.put(uri, null);
		} catch (Exception e) {
			handleHttpException(e);
		}
	}
}
