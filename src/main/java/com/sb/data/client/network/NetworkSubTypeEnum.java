/*
 * Lists the school subtypes a network can have, university and high school, and is serializable
 * through both Java serialization and GWT RPC.
 */
package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum NetworkSubTypeEnum implements Serializable, IsSerializable {
	UNIVERSITY, HIGH_SCHOOL
}
