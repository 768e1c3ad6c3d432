/*
 * Describes a school network as an Entity whose identity is its NetworkKey: getEntityKey and
 * getNetworkKey hand back the same object, and each getter is exposed to Jackson and the
 * web-service layer under its own field name. Only name, type and subType have setters; state,
 * country and users have none here, so they keep null or 0 unless written directly.
 */
package com.sb.data.client.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * A network (a school) as shown to users. The network key doubles as the entity key.
 */
@LegacyType("com.sb.data.client.network.NetworkDisplay")
@WebServiceValue("network")
public class NetworkDisplay extends Entity implements WebServiceObject, Serializable {
	private static final long serialVersionUID = 1L;

	private NetworkKey networkKey;
	private String name;
	private NetworkTypeEnum type;
	private NetworkSubTypeEnum subType;
	private String state;
	private String country;
	private int users;

	/**
	 * Leaves networkKey null, so both key getters return null until the key is filled in some
	 * other way.
	 */
	public NetworkDisplay() {
	}

	/**
	 * Wraps the numeric id in a NetworkKey; for example, new NetworkDisplay(42) makes both key
	 * getters return one key built from 42.
	 */
	public NetworkDisplay(int networkID) {
		networkKey = new NetworkKey(networkID);
	}

	@Override
	public EntityKey getEntityKey() {
		return networkKey;
	}

	@JsonProperty("networkKey")
	@WebServiceValue("networkKey")
	public NetworkKey getNetworkKey() {
		return networkKey;
	}

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("type")
	@WebServiceValue("type")
	public NetworkTypeEnum getType() {
		return type;
	}

	public void setType(NetworkTypeEnum type) {
		this.type = type;
	}

	@JsonProperty("subType")
	@WebServiceValue("subType")
	public NetworkSubTypeEnum getSubType() {
		return subType;
	}

	public void setSubType(NetworkSubTypeEnum subType) {
		this.subType = subType;
	}

	/**
	 * State abbreviation, e.g. "CA".
	 */
	@JsonProperty("state")
	@WebServiceValue("state")
	public String getState() {
		return state;
	}

	/**
	 * Country abbreviation, e.g. "US".
	 */
	@JsonProperty("country")
	@WebServiceValue("country")
	public String getCountry() {
		return country;
	}

	/**
	 * Number of users in the network; 0 when unknown.
	 */
	@JsonProperty("users")
	@WebServiceValue("users")
	public int getUsers() {
		return users;
	}
}
