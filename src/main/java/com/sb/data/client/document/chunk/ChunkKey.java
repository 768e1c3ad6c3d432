/*
 * Entity key for a chunk, built from an int id passed to the superclass, or left unset by the
 * no-argument constructor.
 */
package com.sb.data.client.document.chunk;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.document.chunk.ChunkKey")
public class ChunkKey extends EntityKey implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public ChunkKey() {}
	
	public ChunkKey(int id) {
		super(id);
	}
}
