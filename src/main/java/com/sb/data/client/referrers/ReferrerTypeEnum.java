/*
 * The kinds of referrer stored in ReferrerDetails; no behavior is attached to these values here.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferrerTypeEnum implements Serializable, IsSerializable {
	USER, PAID_REP, SELF_SERVICE_REP;

}
