/*
 * The states a referrer can be in. ReferrerContainer groups referred users by these values.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferrerStatusEnum implements Serializable, IsSerializable {
	ACTIVE, DEACTIVATED, PENDING;

}
