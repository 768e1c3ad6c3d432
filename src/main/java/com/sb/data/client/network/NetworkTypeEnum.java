/*
 * Lists network types; SCHOOL is the only one, and the enum is serializable through both Java
 * serialization and GWT RPC.
 */
package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum NetworkTypeEnum implements Serializable, IsSerializable {
	SCHOOL
}
