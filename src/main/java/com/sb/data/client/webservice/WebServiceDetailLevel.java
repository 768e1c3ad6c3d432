/*
 * Lists the detail levels a web-service value can be tagged with.
 */
package com.sb.data.client.webservice;

public enum WebServiceDetailLevel {
    ID, BASIC, DETAIL, EXTRA
}
