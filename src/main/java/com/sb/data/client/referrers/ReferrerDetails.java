/*
 * Describes one referrer: its key, linked user, status, type and a reason text, with the referrer
 * key also serving as its entity key. Static helpers turn a base link plus campaign, source,
 * medium and optional content and referrer into a share link with utm query parameters. The
 * referrer is written as the REF prefix followed by its key's id.
 */
package com.sb.data.client.referrers;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;

@LegacyType("com.sb.data.client.referrers.ReferrerDetails")
public class ReferrerDetails extends Entity {
	private static final long serialVersionUID = 1L;
	private ReferrerKey refKey;
	private UserKey userKey;
	private ReferrerStatusEnum referrerStatus;
	private ReferrerTypeEnum referrerType;
	private String likeReason;

	private final static String REFFERER_PREFIX = "REF";

	/**
	 * Leaves the key null, so getEntityKey returns null and getReferrerTerm cannot run until
	 * setReferrerKey is called.
	 */
	public ReferrerDetails() {
	}

	public ReferrerDetails(int refId) {
		this.refKey = new ReferrerKey(refId);
	}

	@Override
	public EntityKey getEntityKey() {
		return refKey;
	}

	@JsonProperty
	public ReferrerKey getReferrerKey() {
		return refKey;
	}

	public void setReferrerKey(ReferrerKey referrerKey) {
		refKey = referrerKey;
	}

	@JsonProperty
	public ReferrerStatusEnum getReferrerStatus() {
		return referrerStatus;
	}

	public void setReferrerStatus(ReferrerStatusEnum referrerStatus) {
		this.referrerStatus = referrerStatus;
	}

	@JsonProperty
	public ReferrerTypeEnum getReferrerType() {
		return referrerType;
	}

	public void setReferrerType(ReferrerTypeEnum referrerType) {
		this.referrerType = referrerType;
	}

	@JsonProperty
	public UserKey getUserKey() {
		return userKey;
	}

	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	@JsonProperty
	public String getLikeReason() {
		return likeReason;
	}

	public void setLikeReason(String likeReason) {
		this.likeReason = likeReason;
	}

	public static String getShareLink(ReferralUrl link, ReferralCampaign campaign, ReferralSource source, ReferralMedium medium,
			ReferralContent content, ReferrerDetails referrerDetails) {
		StringBuilder sb = new StringBuilder(link.toString());
		if (sb.indexOf("?") < 0) {
			sb.append("?");
		} else {
			sb.append("&");
		}
		sb.append("utm_campaign=");
		sb.append(campaign);
		sb.append("&utm_source=");
		sb.append(source);
		sb.append("&utm_medium=");
		sb.append(medium);
		if (content != null) {
		    sb.append("&utm_content=");
		    sb.append(content);
		}
		if (referrerDetails != null) {
			sb.append("&utm_term=");
			sb.append(getReferrerTerm(referrerDetails));
		}

		return sb.toString();
	}

	/**
	 * Puts the REF prefix before the key's id, so id 7 gives REF7. The details must already carry
	 * a referrer key.
	 */
	public static String getReferrerTerm(ReferrerDetails referrerDetails) {
		return REFFERER_PREFIX + referrerDetails.getReferrerKey().getId();
	}
}
