/*
 * Marks types that Jackson serializes wrapped in an object keyed by their type name.
 */
package com.sb.data.client.common;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
public interface Legacy {

}
