/*
 * Carries one read-only study field name, which can travel by Java and GWT RPC serialization and
 * is exposed to Jackson and the web service as "name".
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A field of study that a user lists on the profile.
 */
@LegacyType("com.sb.data.client.network.Major")
@WebServiceValue("major")
public class Major implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;

	/**
	 * No setter exists here, so this stays null unless the field is written directly.
	 */
	private String name;

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return name;
	}
}
