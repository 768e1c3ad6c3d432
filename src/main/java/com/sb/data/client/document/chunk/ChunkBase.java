/*
 * Base for document chunks: it holds a type and sub type pair, a creator, a creation date and an
 * order number, and gives each instance a locally generated key from a static counter as it is
 * constructed. Both constructors draw the key first, so keys rise in creation order within one
 * running program. Equality and hashing look only at type and sub type, so two chunks of the same
 * class and kinds compare equal whatever their key, creator or order. Subclasses decide what
 * counts as empty.
 */
package com.sb.data.client.document.chunk;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.Android;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Date;

@LegacyType("com.sb.data.client.document.chunk.ChunkBase")
public abstract class ChunkBase implements WebServiceObject, IsSerializable, Serializable {

	// locally generated chunk keys, unique per class
	private static int nextFakeChunkKey = 1;
	/**
	 * Set once during construction and never changed afterwards; it plays no part in equals or
	 * hashCode.
	 */
	private int fakeChunkKey;
	
	@WebServiceValue("chunkKey")
	@Deprecated
	public int getChunkKey() {
		return fakeChunkKey;
	}

	@Deprecated
	private void setChunkKey() {
		// One counter is shared by every subclass, so the lock is taken on the base class.
		// All subclasses therefore lock against each other.
		synchronized(ChunkBase.class) {
			// Post-increment: the first chunk gets 1 and the counter moves to 2; after
			// Integer.MAX_VALUE chunks the int counter wraps to negative values.
			fakeChunkKey = nextFakeChunkKey++;
		}
	}
	
	private static final long serialVersionUID = 1L;

	private UserKey creator;
	
	/**
	 * Package-private, so classes in this package can read it directly; the typed constructor and
	 * setType write it.
	 */
	CHUNK_TYPE type;
	
	CHUNK_SUB_TYPE subType;
	
	private Date createdOn;
	
	private int sideOrderNumber;
	
	public enum CHUNK_TYPE implements Serializable, IsSerializable {
		FILE, NOTE, CARD
	}
	
	public enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {
		AUDIO, VIDEO, IMAGE, TEXT, EQUATION
	}
	
	public ChunkBase() {
		setChunkKey();
	}
	
	public ChunkBase(CHUNK_TYPE type, CHUNK_SUB_TYPE subType) {
		setChunkKey();
		this.type = type;
		this.subType = subType;
	}
	
	@JsonProperty("type")
	@WebServiceValue("type")
	public CHUNK_TYPE getType() {
		return type;
	}
	
	public void setType(CHUNK_TYPE type) {
		this.type = type;
	}
	
	@JsonProperty("subType")
	@WebServiceValue("subType")
	public CHUNK_SUB_TYPE getSubType() {
		// A null sub type, such as FileChunk passes, is reported as TEXT, but equals and hashCode
		// use the raw field, so a chunk set to TEXT and one left null return the same value here
		// yet compare unequal.
		if (subType == null) {
			return CHUNK_SUB_TYPE.TEXT;
		}
		
		return subType;
	}
	
	public void setSubType(CHUNK_SUB_TYPE subType) {
		this.subType = subType;
	}
	
	public UserKey getCreator() {
		return creator;
	}
	
	public void setCreator(UserKey creator) {
		this.creator = creator;
	}
	
	public Date getCreatedOn() {
		return createdOn;
	}
	
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
	
	@JsonProperty("sideOrderNumber")
	@WebServiceValue("sideOrderNumber")
	public int getSideOrderNumber() {
		return sideOrderNumber;
	}
	
	public void setSideOrderNumber(int sideOrderNumber) {
		this.sideOrderNumber = sideOrderNumber;
	}
	
	@Override
	public int hashCode() {
		// Hashes subType and then type, the same fields equals compares, so chunks that are equal
		// always share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((subType == null) ? 0 : subType.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a FileChunk never equals a CardChunk even when their
		// kinds match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ChunkBase other = (ChunkBase) obj;
		if (subType != other.subType) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		return true;
	}
	
	@Override
	@Android
	public String toString() {
		return "ChunkBase{" +
				"type=" + type +
				", subType=" + subType +
				", sideOrderNumber=" + sideOrderNumber +
				'}';
	}

	/**
	 * Each subclass defines emptiness; FileChunk, for example, is empty when it has no original
	 * URL.
	 */
	public abstract boolean isEmpty();
}
