/*
 * Kind of entity named by a session's bucketKey: FOLDER or DOCUMENT.
 */
package com.sb.data.client.scoring;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum SessionBucket implements Serializable, IsSerializable {
	FOLDER,
	DOCUMENT,
}
