/*
 * Groups preference value sets; here, the four mobile ad test buckets.
 */
package com.sb.data.client.user.detail;

public class UserPreferenceTypeValues {

	public enum MOBILE_ADS_AB_TEST {
		LIST_BANNER_ADS_BUCKET,
		TOP_BANNER_ADS_BUCKET,
		INTERSTITIAL_ADS_BUCKET,
		NO_ADS_BUCKET
	}
}
