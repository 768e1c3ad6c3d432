package com.calnorel.http;

import com.calnorel.exception.SbException;
import com.calnorel.json.SbJsonMapper;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SbExchangeRequest extends SbAbstractRequest {
	
	public SbExchangeRequest() {
        super();
    }
	
    public SbExchangeRequest(boolean useCache) {
        super(useCache);
    }

	/**
	 * Executes an exchange request using the given URI and HTTP method, without the common query params. The request will include the given request entity,
	 * and return the given response type.
	 * 
	 * @param <T> - the response type
	 * @param predicate - the request URI
	 * @param httpMethod - the HTTP method (POST, GET, etc.)
	 * @param requestEntity - the request entity (typically null for GET requests)
	 * @param responseType - the response type (can be <code>null</code>)
	 * @param uriVariables - the URI variables, if any
	 * @return the response
	 * @throws SbException - if an error occurs
	 */
    public <T> T execute(String predicate, HttpMethod httpMethod, HttpEntity<?> requestEntity, Class<T> responseType, Object... uriVariables) throws SbException {
		// This overload leaves out the common query params.
		return execute(predicate, httpMethod, requestEntity, responseType, false, uriVariables);
	}

	/**
	 * Executes an exchange request using the given URI and HTTP method. The request will include the given request entity, and return the given response type.
	 * 
	 * @param <T> - the response type
	 * @param predicate - the request URI
	 * @param httpMethod - the HTTP method (POST, GET, etc.)
	 * @param requestEntity - the request entity (typically null for GET requests)
	 * @param responseType - the response type (can be <code>null</code>)
	 * @param includeCommonQueryParms - whether the request should include the default query string
	 * @param uriVariables - the URI variables, if any
	 * @return the response
	 * @throws SbException - if an error occurs
	 */
    @SuppressWarnings("unchecked")
    public <T> T execute(String predicate, HttpMethod httpMethod, HttpEntity<?> requestEntity, Class<T> responseType, boolean includeCommonQueryParms, Object... uriVariables) throws SbException {
		URI uri = null;
		String json = null;
		ResponseEntity<String> responseEntity = null;
		try {
		    uri = getRequestUri(predicate, includeCommonQueryParms, uriVariables);
			responseEntity = restTemplate.exchange(uri, httpMethod, requestEntity, String.class);
		} catch (Exception e) {
		    // A non-null result is cached JSON standing in for the failed request. It is mapped
		    // and re-cached below like a fresh body.
		    json = handleHttpException(e);
		}
		if (json == null) {
			if (responseEntity != null) {
				json = responseEntity.getBody();
			} 
			// A response without a body returns null rather than throwing.
			if (json == null) {
				return null;
			}
		}
		Object object = null;
		try {
			object = SbJsonMapper.jsonToObject(json, responseType);
            // Only JSON that maps to responseType gets cached.
            cacheResult(json);
		} catch (Exception e) {
			// This call always throws, so the cast below only ever sees a successfully mapped
			// object.
			handleJsonException(httpMethod == null ? null : httpMethod.toString(), uri, json, e);
		}
		return (T) object;
    }
}
