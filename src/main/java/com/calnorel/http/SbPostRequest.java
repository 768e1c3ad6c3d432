/*
 * Sends POST requests through three overloads and maps the JSON response to the requested type.
 * The first sends an empty body with a gzip Accept-Encoding header, the second sends a null body
 * through postForObject, and the third sends a form-encoded body. Each builds the URI with the
 * common query params, falls back to a cached body through handleHttpException on network failure,
 * and reports parse failures through handleJsonException. The list and form overloads store a
 * parsed response in the cache; the varargs one does not.
 */
package com.calnorel.http;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.sb.data.client.quiz.Quiz;
import com.calnorel.exception.SbException;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;

import java.net.URI;
import java.util.List;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

public class SbPostRequest extends SbAbstractRequest {

    /**
     * Implicitly calls the no-argument super constructor, so caching is off.
     */
    public SbPostRequest() {}

    public SbPostRequest(boolean useCache) {
        super(useCache);
    }

    @SuppressWarnings("unchecked")
    public <T> T execute(String predicate, Class<T> responseType, List<Object> uriVariables) throws SbException {
        Object obj = null;
        URI uri = null;
        String json = null;
        try {
            uri = getRequestUri(predicate, true, uriVariables.toArray());

            HttpHeaders headers = new HttpHeaders();
            headers.setAcceptEncoding(ContentCodingType.GZIP);
            HttpEntity requestEntity = new HttpEntity(headers);
            ResponseEntity<String> responseEntity = restTemplate.exchange(uri, HttpMethod.POST, requestEntity,
                    String.class);
            if (responseEntity != null) {
                json = responseEntity.getBody();
            }
            Log.i("postResponse: ", json);
        } catch (Exception e) {
            json = handleHttpException(e);
        }
        // A null body, whether from the response or from a cache miss, skips parsing, and the
        // method returns null.
        if (json != null) {
            try {
                obj = SbJsonMapper.jsonToObject(json, responseType);
                ((Quiz) obj).setSessionID(((Quiz) obj).getSessionID() + "startJson" + json);
                cacheResult(json);
            } catch (JsonGenerationException jge) {
                Log.d("Generation Exception: ", jge.toString());
                handleJsonException(HttpMethod.POST.toString(), uri, json, jge);
            } catch (JsonMappingException jme) {
                Log.d("Mapping exception: ", jme.toString());
                handleJsonException(HttpMethod.POST.toString(), uri, json, jme);
            } catch (Exception ie) {
                Log.d("General exception: ", ie.toString());
                // Only a failed parse is an error; the Quiz cast above fails for other response
                // types after the object was read, and that object is still returned.
                if (obj == null) {
                    handleJsonException(HttpMethod.POST.toString(), uri, json, ie);
                }
            }
        }
        if (obj != null) {
            return (T) obj;
        }
        return null;
    }

    /**
     * Posts no body and never caches the result, unlike the other two overloads.
     */
    public <T> T execute(String predicate, Class<T> responseType, Object... uriVariables) throws SbException {
        URI uri = null;
        String json = null;
        try {
            uri = getRequestUri(predicate, true, uriVariables);
            json = restTemplate.postForObject(uri, null, String.class);
            Log.d("SbPostRequest", json);
        } catch (Exception e) {
            json = handleHttpException(e);
        }
        if (json != null) {
            try {
                return SbJsonMapper.jsonToObject(json, responseType);
            } catch (Exception e) {
                handleJsonException(HttpMethod.POST.toString(), uri, json, e);
            }
        }
        return null;
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body; params are also passed to
     * handleJsonException so they appear in the error log.
     */
    @SuppressWarnings("unchecked")
    public <T> T execute(String predicate, Class<T> responseType, MultiValueMap<?, ?> params, Object... uriVariables) throws SbException {
        URI uri = null;
        String json = null;
        ResponseEntity<String> responseEntity = null;
        try {
            uri = getRequestUri(predicate, true, uriVariables);

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            HttpEntity<MultiValueMap<?, ?>> requestEntity = new HttpEntity<MultiValueMap<?, ?>>(params, headers);

            responseEntity = restTemplate.exchange(uri, HttpMethod.POST, requestEntity, String.class);
        } catch (Exception e) {
            json = handleHttpException(e);
        }
        // A cached fallback body takes priority; otherwise the response body is used, and a
        // missing body yields null.
        if (json == null) {
            if (responseEntity != null) {
                json = responseEntity.getBody();
            } 
            if (json == null) {
                return null;
            }
        }
        Object object = null;
        try {
            object = SbJsonMapper.jsonToObject(json, responseType);
            cacheResult(json);
        } catch (Exception e) {
            handleJsonException(HttpMethod.POST.toString(), uri, params, json, e);
        }
        return (T) object;
    }
}
