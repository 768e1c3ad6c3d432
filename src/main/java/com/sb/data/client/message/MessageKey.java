/*
 * Identifies a message by an Integer id passed to EntityKey, and implements both Java and GWT
 * serialization so the key can cross either boundary.
 */
package com.sb.data.client.message;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * {@link EntityKey} implementation for {@link MessageDisplay}
 * 
 */
@LegacyType("com.sb.data.client.message.MessageKey")
public class MessageKey extends EntityKey implements Serializable,
		IsSerializable {

	private static final long serialVersionUID = 1L;

	public MessageKey(Integer uid) {
		super(uid);
	}

	public MessageKey() {
	}
}
