package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Holds a platform name, a campaign label and the number of users counted for that pair, and can
 * be sent through Java serialization or GWT RPC.
 */
public class PlatformReferralCount implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private String platform;
	private int userCount;
	private String utm_campaign;

	public String getUtmCampaign() {
		return this.utm_campaign;
	}

	public void setUtmCampaign(String utm_campaign) {
		this.utm_campaign = utm_campaign;
	}

	public int getUserCount() {
		return this.userCount;
	}

	/**
	 * The value passed in, named session_count, becomes the user count.
	 */
	public void setUserCount(final int session_count) {
		this.userCount = session_count;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
