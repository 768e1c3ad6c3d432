/*
 * Static wrappers that forward generic HTTP requests to two clients created once when the class
 * loads. One is an AsyncHttpClient that delivers results through the caller's response handler.
 * The other is a SyncHttpClient subclass whose calls return the response body as a String. Every
 * caller shares these same two instances.
 */
package com.calnorel.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.calnorel.util.Log;

/**
 * Used for making generic, non-OpenApi HTTP requests. The asynchronous methods
 * use the callback structure implemented in {@link AsyncHttpClient}.
 */
public class SbHttpClient {

	private static AsyncHttpClient asyncClient;
	private static SbSyncHttpClient syncClient;

	/**
	 * When a synchronous request fails, this logs the body and the error and returns that body.
	 * syncGet and syncPost then return it instead of throwing.
	 */
	public static class SbSyncHttpClient extends SyncHttpClient {
		@Override
		public String onRequestFailed(Throwable throwable, String responseBody) {
			Log.e("SbSyncHttpClient", responseBody, throwable);
			return responseBody;
		}
	}

	static {
		asyncClient = new AsyncHttpClient();
		syncClient = new SbSyncHttpClient();
	}

	public static void asyncDelete(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
		asyncClient.delete(url, responseHandler);
	}

	public static void asyncGet(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
		asyncClient.get(url, requestParams, responseHandler);
	}

	public static void asyncPost(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
		asyncClient.post(url, requestParams, responseHandler);
	}

	public static void asyncPut(String url, RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
		asyncClient.put(url, requestParams, responseHandler);
	}

	/**
	 * Blocks the calling thread until the request completes and returns the body; a failure yields
	 * whatever onRequestFailed returned.
	 */
	public static String syncGet(String url, RequestParams requestParams) {
		return syncClient.get(url, requestParams);
	}

	public static String syncPost(String url, RequestParams requestParams) {
		return syncClient.post(url, requestParams);
	}
}
