/*
 * Marker subtype of WebServiceObject that adds no methods of its own.
 */
package com.sb.data.client.webservice;

public interface WebServiceResult extends WebServiceObject {
}
