/*
 * Holds one network search result: the network profile, its state and country displays, and the
 * count of registered users. Unlike NetworkProfile, it implements no serialization interface and
 * has no mapping annotations.
 */
package com.sb.data.client.network;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.StateDisplay;

public class NetworkSearchContent {

	private NetworkProfile networkProfile;
	private StateDisplay stateDisplay;
	private CountryDisplay countryDisplay;
	/**
	 * A primitive int, so an unset count reads as 0 and cannot be told apart from a network with
	 * zero users.
	 */
	private int registeredUsers;
	
	public NetworkProfile getNetworkProfile() {
		return networkProfile;
	}

	public void setNetworkProfile(NetworkProfile networkProfile) {
		this.networkProfile = networkProfile;
	}

	public StateDisplay getStateDisplay() {
		return stateDisplay;
	}

	public void setStateDisplay(StateDisplay stateDisplay) {
		this.stateDisplay = stateDisplay;
	}

	public int getRegisteredUsers() {
		return registeredUsers;
	}

	public void setRegisteredUsers(int registeredUsers) {
		this.registeredUsers = registeredUsers;
	}

	public CountryDisplay getCountryDisplay() {
		return countryDisplay;
	}

	public void setCountryDisplay(CountryDisplay countryDisplay) {
		this.countryDisplay = countryDisplay;
	}
	
}
