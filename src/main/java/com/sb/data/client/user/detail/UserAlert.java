/*
 * Holds one alert message for a user: its text, a HIGH, MEDIUM or LOW level, the app it belongs
 * to, whether the text is already formatted, and keys to the user and network it concerns. The
 * numeric id comes from the inherited key, so an alert is identified the same way as its
 * UserAlertKey. Only the id, body, level and preformatted getters carry JSON or web-service names;
 * app type, user and network have plain accessors only.
 */
package com.sb.data.client.user.detail;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.detail.UserAlert")
@WebServiceValue("alert")
public class UserAlert extends UserAlertKey implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;

	public enum AlertLevel {
		HIGH, MEDIUM, LOW
	};

	String body;
	AlertLevel level;
	SbApps appType;
	boolean preformatted;

	UserKey user;
	NetworkKey network;

	/**
	 * Publishes the inherited key id under the web-service name "id" and adds no state of its own.
	 */
	@WebServiceValue("id")
	public int getUserAlertId() {
		return getId();
	}

	@JsonProperty("body")
	@WebServiceValue("body")
	public String getBody() {
		return body;
	}

	public void setBody(final String body) {
		this.body = body;
	}

	/**
	 * HIGH, MEDIUM, LOW
	 */
	@JsonProperty("level")
	@WebServiceValue("level")
	public AlertLevel getLevel() {
		return level;
	}

	public void setLevel(final AlertLevel level) {
		this.level = level;
	}

	public SbApps getAppType() {
		return appType;
	}

	public void setAppType(final SbApps appType) {
		this.appType = appType;
	}

	@JsonProperty("preformatted")
	@WebServiceValue("preformatted")
	public boolean isPreformatted() {
		return this.preformatted;
	}

	public void setPreformatted(final boolean preformatted) {
		this.preformatted = preformatted;
	}

	public UserKey getUser() {
		return user;
	}

	public void setUser(final UserKey user) {
		this.user = user;
	}

	public NetworkKey getNetwork() {
		return network;
	}

	public void setNetwork(final NetworkKey network) {
		this.network = network;
	}

}
