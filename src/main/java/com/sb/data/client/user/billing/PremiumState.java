/*
 * Premium billing states a user can be in; MONTHLY, ANNUAL and SUSPENDED are deprecated but still
 * valid constants.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PremiumState implements Serializable, IsSerializable
{
    NOT_PREMIUM, @Deprecated MONTHLY, @Deprecated ANNUAL, BOUGHT, SUBSCRIBED, GOOGLE_SUBSCRIBED , IOS_SUBSCRIBED, GIFT, COMP, VIP_COMP, CANCELED, @Deprecated SUSPENDED;
}
