package com.calnorel.http;

import com.calnorel.exception.SbException;

import java.net.URI;

public class SbHttpRequest extends SbAbstractRequest {
	
	public SbHttpRequest() {
		super();
	}
    
    public SbHttpRequest(boolean useCache) {
        super(useCache);
    }

    /**
	 * GET's the given url and returns the response body as a String. Essentially just a wrapper for RestTemplate.
	 * 
	 * @param urlString - the url
	 * @return the response body
	 * @throws SbException 
	 */
    public String execute(String urlString) throws SbException {
		// Takes a full URL and skips getRequestUri, so the uri field used as the cache key keeps
		// whatever it held before.
		String response = null;
		try {
			response = this.restTemplate.getForObject(new URI(urlString), String.class);
		} catch (Exception e) {
			response = this.handleHttpException(e);
		}
		cacheResult(response);
		return response;
    }

}
