/*
 * Empty marker interface that WebServiceListWrapper and WebServiceResult build on.
 */
package com.sb.data.client.webservice;

public interface WebServiceObject {
}
