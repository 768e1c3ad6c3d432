/*
 * Describes one subject as an Entity: a SubjectKey that doubles as its entity key, a short and a
 * long name, and a network type and subtype. The Jackson name for each getter is set explicitly.
 */
package com.sb.data.client.network.structure;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.network.structure.SubjectDisplay")
@WebServiceValue("subject")
public class SubjectDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;

	private SubjectKey subject;
	/**
	 * These two name fields are package-private, unlike the others, so code in the same package
	 * can set them directly.
	 */
	String shortName;
	String name;
	private NetworkTypeEnum networkType;
	private NetworkSubTypeEnum networkSubType;

	/**
	 * Leaves the key null, so getEntityKey and getSubjectKey return null until setSubjectKey is
	 * called.
	 */
	public SubjectDisplay() {
		super();
	}

	/**
	 * Wraps the id in a new SubjectKey, so an id of 7 gives a key built from Integer 7.
	 */
	public SubjectDisplay(int id) {
		super();
		this.subject = new SubjectKey(id);
	}

	/**
	 * Returns the same object as getSubjectKey, so replacing the key through setSubjectKey also
	 * changes the entity key.
	 */
	@Override
	public EntityKey getEntityKey() {
		return this.subject;
	}

	@JsonProperty("subjectKey")
	@WebServiceValue("subjectKey")
	public SubjectKey getSubjectKey() {
		return this.subject;
	}

	public void setSubjectKey(SubjectKey subject) {
		this.subject = subject;
	}

	@JsonProperty("shortName")
	@WebServiceValue("shortName")
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	@JsonProperty("name")
	@WebServiceValue("name")
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("networkType")
	@WebServiceValue("networkType")
	public NetworkTypeEnum getNetworkType() {
		return networkType;
	}

	public void setNetworkType(NetworkTypeEnum networkType) {
		this.networkType = networkType;
	}

	@JsonProperty("networkSubType")
	@WebServiceValue("networkSubType")
	public NetworkSubTypeEnum getNetworkSubType() {
		return networkSubType;
	}

	public void setNetworkSubType(NetworkSubTypeEnum networkSubType) {
		this.networkSubType = networkSubType;
	}

}
