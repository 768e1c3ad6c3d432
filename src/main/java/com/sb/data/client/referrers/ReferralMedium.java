/*
 * Lists the media a referral link is sent through. toString returns the lowercased name, so FB_AD
 * gives fb_ad, which is used as the utm_medium value.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferralMedium implements Serializable, IsSerializable {
	SHARE, EMAIL, FB_AD, FB_CONNECT_AD, APP;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}
}
