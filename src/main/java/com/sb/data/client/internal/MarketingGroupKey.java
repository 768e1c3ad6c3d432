/*
 * Key that identifies a marketing group by an Integer id handed to EntityKey, and implements both
 * Java serialization and GWT RPC serialization.
 */
package com.sb.data.client.internal;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.io.Serializable;

/**
 * {@link EntityKey} implementation for marketing groups
 *
 */
@LegacyType("com.sb.data.client.internal.MarketingGroupKey")
public class MarketingGroupKey extends EntityKey implements Serializable,IsSerializable {

	private static final long serialVersionUID = 1L;

	public MarketingGroupKey(final Integer uid) {	
		super(uid);
	}

	/**
	 * GWT RPC deserialization needs a no-argument constructor.
	 */
	public MarketingGroupKey() { }
}
