/*
 * Lists three folder statuses, current, archived and trash, and is serializable through both Java
 * serialization and GWT RPC.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum FolderStatusEnum implements Serializable, IsSerializable {
	CURRENT, ARCHIVED, TRASH
}
