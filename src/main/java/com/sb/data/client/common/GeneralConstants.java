/*
 * Holds shared constants: a cookie domain, a fixed user id with its UserKey, and two prices.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.math.BigDecimal;

public class GeneralConstants implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;
    
    public final static String ROOT_COOKIE_DOMAIN =   ".cardapp.example";
    public final static int SUPER_USER_ID = 33333;
    public final static UserKey SUPER_USER = new UserKey(SUPER_USER_ID);
	/**
	 * BigDecimal.valueOf(double) works from the double's string form, so 9.00 becomes 9.0 with
	 * scale 1, while 8.99 keeps scale 2.
	 */
	public static final java.math.BigDecimal PRICING_STUDYGUIDES = BigDecimal.valueOf(9.00);
	
	public static final java.math.BigDecimal PRICING_ITUNES_STUDYGUIDES = BigDecimal.valueOf(8.99);
}
