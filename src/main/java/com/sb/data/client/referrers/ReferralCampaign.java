/*
 * Lists referral campaigns. Each carries a fixed tracking string that toString returns in place of
 * the constant name, so it can be appended straight into a link's utm_campaign parameter.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferralCampaign implements Serializable, IsSerializable{
	SOCIAL_SHARING("11006_socialsharing"),
	CONTENT_SHARING("11007_contentsharing"),
	SEOPAGES("seopages"),
	FACEBOOK_JOIN("11051_FBjoin"),
	FACEBOOK_MOBILE_JOIN("11055_FB"),
	GOOGLE_MOBILE_JOIN("13055_GOOG"),
	IDEA_GRAPH_JOIN("12001_IGjoin"),
	FACEBOOK_OG_POST("11051_FBopen"),
	HELLO_TEACHERS("1301_hello_teachers");

	private String name;
	private ReferralCampaign(String name) {
		this.name = name;
	}
	
	public String toString() {
		return this.name;
	}
}
