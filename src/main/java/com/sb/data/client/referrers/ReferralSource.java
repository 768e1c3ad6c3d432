/*
 * Lists where a referral can come from. toString returns the lowercased name, so CLASS_CODE gives
 * class_code, which is used as the utm_source value.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferralSource implements Serializable, IsSerializable {
	GOOGLE, FACEBOOK, TWITTER, SBMSG, COPYPASTE, CLASS_CODE, SHORT_TAIL, DOCUMENT, BOOKS, SMS, OTHER;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}
}
