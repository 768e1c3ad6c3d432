/*
 * Entity key that identifies a referrer by an integer id, which the int constructor boxes and
 * passes to the base EntityKey.
 */
package com.sb.data.client.referrers;

import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

@LegacyType("com.sb.data.client.referrers.ReferrerKey")
public class ReferrerKey extends EntityKey {
	private static final long serialVersionUID = 1L;
	
	public ReferrerKey() {
	}

	public ReferrerKey(int refId) {
		super(Integer.valueOf(refId));
	}
}
