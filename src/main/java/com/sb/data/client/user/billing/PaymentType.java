/*
 * Lists payment channels. REWARDS, CASH and OTHER are marked @Deprecated, but the constants remain
 * for existing data.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PaymentType implements Serializable, IsSerializable {
    CREDIT_CARD, @Deprecated REWARDS, @Deprecated CASH, 
	IOS, GOOGLE, AMAZON,
    @Deprecated OTHER
}
