/*
 * Lists kinds of premium-membership events, such as subscribing, recurring billing, credits,
 * purchases, cancellations, redemptions and emails. Several constants are marked @Deprecated but
 * kept.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PremiumEventType implements Serializable, IsSerializable {
    SUBSCRIBE, 
	RECUR, 
	CREDIT,
    @Deprecated GIFT,
    DOCUMENT,
    @Deprecated ONE_DAY,
    @Deprecated THIRTY_DAY,
    COMP,
    BUY, 
    CANCEL,  
    ERROR,
    REVOKE,
    REDEEM,
    @Deprecated SUSPEND,
    @Deprecated RESUME,
    EMAIL;
}
