/*
 * Entity key for network requests; the int constructor passes the id to EntityKey, while the
 * no-argument constructor sets no id itself.
 */
package com.sb.data.client.network;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.network.NetworkRequestKey")
public class NetworkRequestKey extends EntityKey{

	private static final long serialVersionUID = 1L;
	public NetworkRequestKey() {
		
	}
	public NetworkRequestKey(int id) {
		super(id);
	}

}
