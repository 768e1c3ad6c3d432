package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Holds a count of objects and a count of users, and can be sent through Java serialization or GWT
 * RPC.
 */
public class ObjectUserCount implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private int num_objects;
	private int num_users;

	public int getNumUsers() {
		return this.num_users;
	}

	public void setNumUsers(final int num_users) {
		this.num_users = num_users;
	}

	public int getNumObjects() {
		return this.num_objects;
	}

	public void setNumObjects(final int num_objects) {
		this.num_objects = num_objects;
	}
}
