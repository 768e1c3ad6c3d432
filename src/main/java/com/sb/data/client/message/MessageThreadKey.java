/*
 * Identifies a message thread by an int id handed to EntityKey, and supports both Java
 * serialization and GWT RPC so the key can cross either boundary.
 */
package com.sb.data.client.message;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * {@link EntityKey} implementation for {@link MessageThreadDisplay}
 * 
 */
@LegacyType("com.sb.data.client.message.MessageThreadKey")
public class MessageThreadKey extends EntityKey implements Serializable,
		IsSerializable {

	private static final long serialVersionUID = 1L;

	public MessageThreadKey() {
	}
	
	public MessageThreadKey(final int uid){
		super(uid);
	}
	
}
