package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The network (school) of a v2 search result, as Gson reads it: {"networkKey": n, "name": "..."}.
 * A plain pojo, not a NetworkKey, so FamilyDisplay can overload setNetwork for both.
 */
public class Network implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("networkKey")
	@Expose
	private Integer networkKey;
	@SerializedName("name")
	@Expose
	private String name;

	public Network() {
	}

	public Network(int networkKey) {
		this.networkKey = networkKey;
	}

	/**
	* 
	* @param networkKey
	*     The networkKey
	*/
	public void setNetworkKey(int networkKey) {
	this.networkKey = networkKey;
	}

	/**
	* 
	* @return
	*     The name
	*/
	public String getName() {
	return name;
	}

	/**
	* 
	* @param name
	*     The name
	*/
	public void setName(String name) {
	this.name = name;
	}
}
