/*
 * Identifies a comment by the numeric id inherited from EntityKey plus a COMMENT_TYPE, and defines
 * equality and hashing over both.
 */
package com.sb.data.client.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.asset.CommentKey")
public class CommentKey extends EntityKey implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	COMMENT_TYPE type;
	
	public static enum COMMENT_TYPE
	{
		DOCUMENT,
		CHUNK
	};
	
	public CommentKey() {
		super();
	}

	public CommentKey(Integer id) {
		super(id);
	}
	
	public COMMENT_TYPE getType() {
		return(type);
	}
	
	public void setType(COMMENT_TYPE type) {
		this.type = type;
	}
	
	/**
	 * Combines id and type with the usual 31 multiplier; for id 5 and a null type, 31*1+5 gives
	 * 36, then 31*36+0 gives 1116.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return(result);
	}

	/**
	 * Two keys are equal only when their classes, ids and types all match, so the same id under
	 * DOCUMENT and under CHUNK gives two distinct keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CommentKey other = (CommentKey) obj;
		if (getId() == null ? other.getId() != null : !getId().equals(other.getId()))
			return false;
		if (type != other.type)
			return false;
		return true;
	}
	
	

}
