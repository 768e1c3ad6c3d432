/*
 * Lists finer-grained reasons attached to premium events. MEMBERSHIP_RESUMING is kept but marked
 * @Deprecated.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PremiumEventSubtype implements Serializable, IsSerializable {
    ANNUAL_REBILL, 
	CARD_EXPIRING,
	GIFT_EXPIRING,
	@Deprecated MEMBERSHIP_RESUMING,
	CARD_DECLINED
}
