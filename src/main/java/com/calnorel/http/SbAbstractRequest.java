/*
 * Base for the HTTP request classes: it holds a shared RestTemplate with 30-second timeouts,
 * builds request URIs from the configured API server, and turns failures into SbException
 * subtypes. Subclasses call getRequestUri first, which stores the URI in the uri field.
 * cacheResult and getCachedResult then key the JSON cache by that URI's path, so they must run
 * after it. On an HTTP failure, handleHttpException falls back to the cached body when caching is
 * on. On a parse failure, handleJsonException throws either an API error or a deserialization
 * error. In debuggable builds the shared template also logs requests and responses.
 */
package com.calnorel.http;

import com.sb.data.client.common.ErrorMessage;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbJsonDeserializationException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.json.SbJsonMapper;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplate;

public abstract class SbAbstractRequest {
	private static final String TAG = SbAbstractRequest.class.getSimpleName();
	private static final int DEFAULT_CONNECT_TIMEOUT = 30000; // 30 seconds
	private static final int DEFAULT_READ_TIMEOUT = 30000; // 30 seconds
	/**
	 * Every instance uses this template until debug() replaces that instance's own reference; it
	 * is configured once in the static block below.
	 */
	private static RestTemplate defaultRestTemplate;
	static {
		defaultRestTemplate = new RestTemplate(true);
		defaultRestTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        requestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);
        defaultRestTemplate.setRequestFactory(requestFactory);
        // Only debuggable builds get the logging interceptor and a handler whose hasError always
        // returns false, so error statuses come back as ordinary responses instead of exceptions;
        // other builds keep RestTemplate's default error handling.
        if (PreferenceUtils.isDebuggable()) {
    		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
    		interceptors.add(new SbHttpRequestInterceptor());
    		defaultRestTemplate.setInterceptors(interceptors);
    		defaultRestTemplate.setErrorHandler(new SbHttpResponseHandler());
        }
	}
	/**
	 * When true, failed requests fall back to the JSON cache and parsed bodies are stored in it.
	 */
	protected boolean useCache;
	protected RestTemplate restTemplate;
	/**
	 * Set by getRequestUri and read by the cache methods, so it always reflects the most recent
	 * request built on this instance.
	 */
	protected URI uri;

	/**
	 * By default, this class uses the static RestTemplate for most requests. However, if debug options need to be set, call {@link #debug()}
	 * to set up a temporary instance of a RestTemplate.
	 */
	public SbAbstractRequest() {
	    this(false);
	}
	
	public SbAbstractRequest(boolean useCache) {
	    this.useCache = useCache;
        restTemplate = defaultRestTemplate;
	}

	/**
	 * If extra debug options need to be enable, call this method. This will set the restTemplate instance to a temporary restTemplate.
	 */
	public void debug() {
	    // Only this instance's field changes; the shared default template and every other request
	    // object are untouched.
	    restTemplate = new RestTemplate(true);
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        requestFactory.setReadTimeout(DEFAULT_READ_TIMEOUT);
        // Buffered so the debug handler can read the body and the caller still receives it.
        restTemplate.setRequestFactory(new BufferingClientHttpRequestFactory(requestFactory));
	    List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(new SbHttpRequestInterceptor());
        restTemplate.setInterceptors(interceptors);
        // Unlike the shared handler, this one reads and logs the whole response body.
        restTemplate.setErrorHandler(new SbHttpDebugResponseHandler());
	}

    /**
     * Returns the cached body for the current uri when caching is on and an entry exists, so
     * callers parse it as if the request had succeeded; otherwise it throws SbHttpException
     * wrapping the cause.
     */
    protected String handleHttpException(Exception e) throws SbException {
        Log.d(TAG, "handleHttpException", e);
        String cachedResult = null;
        if (useCache && (cachedResult = getCachedResult())!=null) {
            return cachedResult;
        }
        
        throw new SbHttpException(e);
    }

    protected void handleJsonException(String method, URI uri, String json, Exception e) throws SbException {
        handleJsonException(method, uri, null, json, e);
    }

    /**
     * Never returns normally: it throws SbOpenApiException when the body parses as an
     * ErrorMessage, and SbJsonDeserializationException in every other case, including a null body.
     */
    protected void handleJsonException(String method, URI uri, MultiValueMap<?, ?> params, String json, Exception e) throws SbException {
        String truncatedJson = null;
        if (json != null) {
            // Only the first 1000 characters are logged, so a large body does not flood the log.
            truncatedJson = (json.length() < 1000) ? json : json.substring(0, 1000);
        }
        
        if (params != null) {
            Log.d(TAG, "handleJsonException: " + method + " " + uri + " form=" + params + " -> " + truncatedJson, e);
        } else {
            Log.d(TAG, "handleJsonException: " + method + " " + uri + " -> " + truncatedJson, e);
        }

        if (json != null) {
            ErrorMessage em = null;
            // A failure to read the body as an ErrorMessage is only logged, so control falls
            // through to the deserialization error below.
            try {
                em = SbJsonMapper.jsonToObject(json, ErrorMessage.class);
            } catch (Exception e1) {
                Log.e(TAG, "Cannot determine ErrorMessage", e1);
            }
            if (em != null) {
                Log.d(TAG, "ErrorMessage: " + em.getText());
                throw new SbOpenApiException(em);
            }   
        }
        throw new SbJsonDeserializationException("Error deserializing json", e);
    }

	/**
	 * Returns the complete URI from the given arguments by expanding the Open API predicate with the given URI server, and then doing a second expansion using
	 * the given URI variables. The predicate should contain URI variables using the curly braces syntax (i.e. <code>{foo}</code>), with variables containing
	 * alphanumeric characters, and optionally periods (<code>.</code>), hyphens (<code>-</code>), and underscores (<code>_</code>).
	 * 
	 * @param predicate - the Open API URI
	 * @param includeCommonQueryParms - should include the current common query params for the application
	 * @param uriVariables - the URI variables
	 * @return the complete URI
	 */
	protected URI getRequestUri(String predicate, boolean includeCommonQueryParms, Object... uriVariables) {
		// The common params begin with '&', so they expect the predicate to already hold a '?'
		// query: with server prefix S, predicate '/a/{id}?x=1' and variable 5, expansion gives
		// S/a/5?x=1&applicationName=ANDROID plus any version params.
		String template = includeCommonQueryParms ? PreferenceUtils.getApiServer() + predicate + getCommonQueryParams() : PreferenceUtils.getApiServer() + predicate;
		// Variables fill the placeholders in the order those placeholders appear in the template.
		uri = new UriTemplate(template).expand(uriVariables);
		return uri;
	}

    protected void cacheResult(String json) {
        // Nothing is stored when caching is off or the configured maximum cache size is zero or
        // less.
        if (useCache && PreferenceUtils.getMaxJsonCacheSize() > 0) {
            // The key is the path only, so two requests that differ only in their query string
            // share one entry.
            SbJsonCache.getInstance().putOrUpdate(uri.getPath(), json);
        }
    }
    
    protected String getCachedResult() {
        // Reads the uri field, so getRequestUri must already have run for the current request.
        return SbJsonCache.getInstance().get(uri.getPath());
    }

    /**
     * Builds the suffix from manifest metadata: with ver_major 3, ver_minor 1 and bamboo_ver 42 it
     * returns '&applicationName=ANDROID&verMajor=3&verMinor=1&verPatch=42'; any missing or empty
     * value is simply left out.
     */
    protected static String getCommonQueryParams() {
        String params = "&applicationName=ANDROID";
        try {
            String majorVersion = Utils.getManifestMetadata("ver_major");
            if (majorVersion != null && majorVersion.length() > 0) {
                params = "&applicationName=ANDROID&verMajor=" + majorVersion; 
            }
            String minorVersion = Utils.getManifestMetadata("ver_minor");
            if (minorVersion != null && minorVersion.length() > 0) {
                params += "&verMinor=" + minorVersion; 
            }
            String patch = Utils.getManifestMetadata("bamboo_ver");
            if (patch != null && patch.length() > 0) {
                params += "&verPatch=" + patch; 
            }
        } catch (Exception e) {
        }
        // Exceptions from the lookups are swallowed, so the parts built before the failure are
        // returned and the applicationName part is always present.
        return params;
    }
	
	/**
	 * Logs the method and URI of requests that have no body, then passes every request on
	 * unchanged.
	 */
	private static class SbHttpRequestInterceptor implements ClientHttpRequestInterceptor {
		@Override
		public ClientHttpResponse intercept(HttpRequest req, byte[] body, ClientHttpRequestExecution exe) throws IOException {
			if (body != null && body.length > 0) {
				try {
					new String(body, Charset.forName("UTF-8"));
				} catch (Throwable t) {
				}
			} else {
				Log.d(TAG, "request: " + req.getMethod() + " '" + req.getURI().toString() + "'");
			}
			return exe.execute(req, body);
		}
	}

	/**
	 * Logs the status and headers of each response and reports no error, so handleError is never
	 * reached and error statuses return normally.
	 */
	private static class SbHttpResponseHandler implements ResponseErrorHandler {
		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			Log.d(TAG, "response: " + response.getStatusText() + ", " + response.getHeaders());
			return false;
		}

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
		}
	};

	/**
	 * Installed only by debug(). It logs the status, the headers and each body line, then reports
	 * no error, so every response goes back to the caller.
	 */
	private static class SbHttpDebugResponseHandler implements ResponseErrorHandler {
		@Override
		public boolean hasError(ClientHttpResponse response) throws IOException {
			Log.d(TAG, "response: " + response.getStatusText() + ", " + response.getHeaders());
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getBody(), "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				Log.d(TAG, line);
			}
			response.getBody().close();
			response.getBody().reset();
			return false;
		}

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
		}
	};

}
