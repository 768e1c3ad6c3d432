/*
 * Carries a request for a new network: its requested name, type and subtype, country and state
 * keys, the requesting user's key and the time of the request. Its identity for the Entity base
 * class is the NetworkRequestKey, which getEntityKey returns. None of its getters carry Jackson or
 * WebServiceValue annotations, so Jackson would use default bean-property names.
 */
package com.sb.data.client.network;

import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;

import java.util.Date;

public class NetworkRequestDisplay extends Entity implements WebServiceObject {

	private static final long serialVersionUID = 1L;
	private NetworkRequestKey networkRequestKey;
	private CountryKey country;
	private StateKey state;
	private NetworkSubTypeEnum networkSubType;
	private NetworkTypeEnum networkType;
	/**
	 * Stored by reference; java.util.Date is mutable, so a caller who changes the Date it passed
	 * in also changes this request's time.
	 */
	private Date timeRequested;
	private String name;
	private UserKey user;
	
	/**
	 * Leaves the key null, so getEntityKey returns null until setNetworkRequestKey is called.
	 */
	public NetworkRequestDisplay() {
	}
	
	/**
	 * Builds the key from the id; for example, new NetworkRequestDisplay(42) makes getEntityKey
	 * return a NetworkRequestKey for 42.
	 */
	public NetworkRequestDisplay(int networkRequestID){
		networkRequestKey=new NetworkRequestKey(networkRequestID);
	}

	/**
	 * Returns the same object as getNetworkRequestKey, typed as the base key class, so replacing
	 * the key through the setter changes this result too.
	 */
	@Override
	public EntityKey getEntityKey() {
		return networkRequestKey;
	}
	
	public NetworkRequestKey getNetworkRequestKey() {
		return networkRequestKey;
	}
	public void setNetworkRequestKey(NetworkRequestKey networkRequestKey) {
		this.networkRequestKey = networkRequestKey;
	}
	public CountryKey getCountry() {
		return country;
	}
	public void setCountry(CountryKey country) {
		this.country = country;
	}
	public StateKey getState() {
		return state;
	}
	public void setState(StateKey state) {
		this.state = state;
	}
	public NetworkSubTypeEnum getNetworkSubType() {
		return networkSubType;
	}
	public void setNetworkSubType(NetworkSubTypeEnum networkSubType) {
		this.networkSubType = networkSubType;
	}
	public NetworkTypeEnum getNetworkType() {
		return networkType;
	}
	public void setNetworkType(NetworkTypeEnum networkType) {
		this.networkType = networkType;
	}
	public Date getTimeRequested() {
		return timeRequested;
	}
	public void setTimeRequested(Date timeRequested) {
		this.timeRequested = timeRequested;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}
}
