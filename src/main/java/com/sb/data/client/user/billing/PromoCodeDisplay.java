/*
 * Holds a promo code's data for display and transfer: its key, validity dates, discount, code
 * text, optional owner links, and bill type and level. The setters for key, dates, code, discount,
 * bill type and bill level reject bad input with IllegalArgumentException. The user, network and
 * marketing-group key setters accept null. Checks run only in setters, so a new instance has a
 * null key, null dates and a null code until they are set.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.internal.MarketingGroupKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;

public class PromoCodeDisplay implements Serializable, IsSerializable
{

    private static final long serialVersionUID = 1L;

    public static enum PromoBillType
    {
        M, Y, B
    };

    public static enum PromoBillLevel
    {
        P, G, B
    };

    private PromoCodeKey key;
    private Date timeCreated;
    private Date timeExpires;
    private Date timeStarts;
    /**
     * Starts at 0 until set; the setter allows 0 through 100 inclusive.
     */
    private int discountPercentage;
    private String code;
    private UserKey userKey;
    private NetworkKey networkKey;
    private MarketingGroupKey marketingGroupKey;
    /**
     * Bill type and level start as B, and their setters refuse null, so through the setters they
     * are never null.
     */
    private PromoBillType billType = PromoBillType.B;
    private PromoBillLevel billLevel = PromoBillLevel.B;

    public PromoCodeKey getKey()
    {
        return key;
    }

    public void setKey(PromoCodeKey key)
    {
        if (key == null)
        {
            throw new IllegalArgumentException("You cannot set a null key");
        }

        this.key = key;
    }

    public Date getTimeCreated()
    {
        return timeCreated;
    }

    public void setTimeCreated(Date timeCreated)
    {
        if (timeCreated == null)
        {
            throw new IllegalArgumentException("You cannot set time created to null");
        }

        this.timeCreated = timeCreated;
    }

    public Date getTimeExpires()
    {
        return timeExpires;
    }

    public void setTimeExpires(Date timeExpires)
    {
        if (timeExpires == null)
        {
            throw new IllegalArgumentException("You cannot set time time expires to null");
        }

        this.timeExpires = timeExpires;
    }

    public Date getTimeStarts()
    {
        return timeStarts;
    }

    public void setTimeStarts(Date timeStarts)
    {
        if (timeStarts == null)
        {
            throw new IllegalArgumentException("You cannot set time time starts to null");
        }

        this.timeStarts = timeStarts;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        if (code == null)
        {
            throw new IllegalArgumentException("You cannot set the code to null");
        }

        // A 40-character code is accepted and a 41-character one is rejected; the message repeats
        // the supplied code and its length.
        if (code.length() > 40)
        {
            throw new IllegalArgumentException("You cannot set a code with more than 40 characters you supplied " + code + " which is " + code.length() + " characters long");
        }

        this.code = code;
    }

    public int getDiscountPercentage()
    {
        return discountPercentage;
    }

    public void setDiscountPercentage(int discountPercentage)
    {
        // Both ends are allowed: 0 and 100 pass, while -1 and 101 throw.
        if (discountPercentage < 0 || discountPercentage > 100)
        {
            throw new IllegalArgumentException("Discount percentage must be a number between 0 and 100. You supplied " + discountPercentage);
        }

        this.discountPercentage = discountPercentage;
    }

    public UserKey getUserKey()
    {
        return userKey;
    }

    public void setUserKey(UserKey userKey)
    {
        this.userKey = userKey;
    }

    public PromoBillType getBillType()
    {
        return billType;
    }

    public void setBillType(PromoBillType billType)
    {
        if (billType == null)
        {
            throw new IllegalArgumentException("You cannot set bill type to null.");
        }

        this.billType = billType;
    }

    public NetworkKey getNetworkKey()
    {
        return networkKey;
    }

    public void setNetworkKey(NetworkKey networkKey)
    {
        this.networkKey = networkKey;
    }

    public MarketingGroupKey getMarketingGroupKey()
    {
        return marketingGroupKey;
    }

    public void setMarketingGroupKey(MarketingGroupKey marketingGroupKey)
    {
        this.marketingGroupKey = marketingGroupKey;
    }

    public PromoBillLevel getBillLevel()
    {
        return billLevel;
    }

    public void setBillLevel(PromoBillLevel billLevel)
    {
        if (billLevel == null)
        {
            throw new IllegalArgumentException("You cannot set bill level to null.");
        }

        this.billLevel = billLevel;
    }

}
