/*
 * Kinds of premium charge, plus a parser from constant names.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum PremiumTransactionType implements Serializable, IsSerializable
{
    MONTH_INITIAL, MONTH_RECURRING, YEAR_INITIAL, YEAR_RECURRING, SEMIANNUAL, DOCUMENT, ONE_DAY, THIRTY_DAY;
    
    /**
     * null gives null; other text must match a constant name exactly, such as "ONE_DAY", or
     * valueOf throws IllegalArgumentException.
     */
    public static PremiumTransactionType toEnum(String value)
    {
        return value == null ? null : PremiumTransactionType.valueOf(value);
    }
}
