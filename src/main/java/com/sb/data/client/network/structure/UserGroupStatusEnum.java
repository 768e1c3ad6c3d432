/*
 * Four fixed status values, carried by Java serialization and GWT RPC.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserGroupStatusEnum implements Serializable, IsSerializable {
	CURRENT,
	DROPPED,
	COMPLETED,
	ARCHIVED
}
