/*
 * Session filter options, each with a fixed label that toDisplayString returns; SessionInfo maps
 * them to integers and SessionPreferences stores one.
 */
package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum SessionFilter implements Serializable, IsSerializable {
	ALL_SHUFFLED("Random"), 
	ALL_IN_ORDER("In Order"), 
	WRONGS("Wrongs"),
	HARDEST_TO_EASIEST("Hardest to Easiest"), 
	LEAST_STUDIED("Least Studied"),
	HIDDENS_ONLY("Hiddens Only");

	/**
	 * Package-private and set once by the constructor from the constant's declaration.
	 */
	String filterName;

	SessionFilter(String filterName) {
		this.filterName = filterName;
	}

	public String toDisplayString() {
		return filterName;
	}
}
