/*
 * Sends a GET that accepts gzip and maps the JSON body to the requested type, with caching on by
 * default. When the device is offline and caching is on, it reads the cache instead of the
 * network. When the request fails, it uses the cached body supplied by handleHttpException and
 * then throws SbHttpUsingCacheException, which carries both the failure and the parsed cached
 * object.
 */
package com.calnorel.http;

import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.util.Log;

import java.net.URI;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class SbGetRequest extends SbAbstractRequest {
	
	private static final String TAG = SbGetRequest.class.getSimpleName();

	/**
	 * Caching is on unless the other constructor turns it off.
	 */
	public SbGetRequest() {
        super(true);
    }

    public SbGetRequest(boolean useCache) {
        super(useCache);
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(String predicate, Class<T> responseType, Object... uriVariables) throws SbException {
		URI uri = null;
		String json = null;
		Exception exc = null;
		try {
		    uri = getRequestUri(predicate, true, uriVariables); 
		    // When offline with caching on, no request is made; a cache miss leaves json null, and
		    // the method returns null.
		    if (!NetworkReceiver.isOnline() && useCache) {
		        json = getCachedResult();
		    } else {
                Log.d("sessionRequest: ", uri.toString());
                HttpHeaders headers = new HttpHeaders();
                headers.setAcceptEncoding(ContentCodingType.GZIP);
                HttpEntity requestEntity = new HttpEntity(headers);
                ResponseEntity<String> responseEntity = restTemplate.exchange(uri, HttpMethod.GET, requestEntity,
                        String.class);
                if (responseEntity != null) {
                    json = responseEntity.getBody();
                }
            }
		} catch (Exception e) {
		    // Kept so that a successful parse of the cached fallback below is reported as a
		    // cache-backed result rather than as a plain success.
		    exc = e;
		    json = handleHttpException(e);
		}
		// A body that is exactly the quoted DOCUMENT_PRIVACY_ERROR name is treated like an empty
		// response.
		if(json == null || json.equals("\"" + ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR.toString() + "\"")) {
            return null;
        }
		
        Object obj = null;
        try {
            obj = SbJsonMapper.jsonToObject(json, responseType);
        } catch (Exception e) {
            handleJsonException(HttpMethod.GET.toString(), uri, json, e);
        }

        // Fresh bodies are cached only while online; a body read from the offline cache is not
        // written back.
        if (obj != null) {
            try {
                if (exc != null) {
                    throw new SbHttpUsingCacheException(exc, obj);
                } else if (NetworkReceiver.isOnline()) {
                    cacheResult(json);
                }
            } catch (SbHttpUsingCacheException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure here, such as one from cacheResult, makes the method return
                // null even though parsing succeeded.
                return null;
            }
        }
        return (T) obj;
	}
}
