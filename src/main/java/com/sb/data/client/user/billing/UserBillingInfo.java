/*
 * Holds a user's billing profile: premium flag, state and level, billing dates, renewal price,
 * payment and subscription ids, stored card fields, address and a list of premium receipts. As an
 * Entity it is keyed by the user key itself. Most fields are plain properties, but two values are
 * computed on read. The recurring-billing flag depends on whether a next bill date is set, and
 * getCreditCard builds a fresh CreditCard from the stored card fields. Some getters carry JSON and
 * web-service annotations, while the card, address and id accessors do not.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.detail.UserAddress;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.user.billing.UserBillingInfo")
@WebServiceValue("userBillingInfo")
public class UserBillingInfo extends Entity implements Serializable, IsSerializable,WebServiceObject
{

    private static final long serialVersionUID = 122782635781897308L;
    private UserKey userKey;
    private Date lastBillDate;
    /**
     * premium is a separate flag from premiumState, and nothing here keeps them in step; for
     * example, a NOT_PREMIUM state with premium true is not rejected.
     */
    private boolean premium;
    private boolean quickPurchaser;
    private PremiumState premiumState;
    private PremiumLevel premiumLevel;
    private boolean sendReceipts;
    private Date premiumStartDate;
    private Date premiumEndDate;
    private Date nextBillDate;
    private String subscriptionId;
    private String paymentProfileId;
    private UserAddress address;
    private BigDecimal renewalPrice;
    private String giftCode;
    /**
     * getCreditCard copies this value into the card number field.
     */
    private String cardLastFour;
    /**
     * Expiry parts are ints, so an unset month or year reads as 0.
     */
    private int cardExpYear;
    private int cardExpMonth;
    private String cardCode;
    private int lastPurchaseTimePeriod;
    private String skuId;
    
    /**
     * The getter uses a "has" prefix, so its JsonProperty annotation is what names this property
     * "accessAllStudyGuides" in JSON.
     */
    private boolean accessAllStudyGuides = false;
    
    /**
     * Null until set. The getter returns this same list, so a caller that changes it changes this
     * object's receipts.
     */
    private List<PremiumRecord> receipts;

    public UserKey getUserKey()
    {
        return userKey;
    }

    public void setUserKey(UserKey userKey)
    {
        this.userKey = userKey;
    }

    @JsonProperty("quickPurchaser")
    @WebServiceValue("quickPurchaser")
    public boolean isQuickPurchaser()
    {
        return quickPurchaser;
    }

    public void setQuickPurchaser(boolean quickPurchaser)
    {
        this.quickPurchaser = quickPurchaser;
    }

    @JsonProperty("premium")
    @WebServiceValue("premium")
    public boolean isPremium()
    {
        return premium;
    }

    public void setPremium(boolean premium)
    {
        this.premium = premium;
    }

    public UserAddress getAddress()
    {
        return address;
    }

    public void setAddress(UserAddress address)
    {
        this.address = address;
    }

    @JsonProperty("premiumStartDate")
    @WebServiceValue("premiumStartDate")
    public Date getPremiumStartDate()
    {
        return premiumStartDate;
    }

    public void setPremiumStartDate(Date premiumStartDate)
    {
        this.premiumStartDate = premiumStartDate;
    }

    @JsonProperty("receipts")
    @WebServiceValue("receipts")
    public List<PremiumRecord> getReceipts()
    {
        return receipts;
    }

    public void setReceipts(List<PremiumRecord> receipts)
    {
        this.receipts = receipts;
    }

    @JsonProperty("nextBillDate")
    @WebServiceValue("nextBillDate")
    public Date getNextBillDate()
    {
        return nextBillDate;
    }

    public void setNextBillDate(Date nextBillDate)
    {
        this.nextBillDate = nextBillDate;
    }

    @JsonProperty("premiumEndDate")
    @WebServiceValue("premiumEndDate")
    public Date getPremiumEndDate()
    {
        return premiumEndDate;
    }

    public void setPremiumEndDate(Date premiumEndDate)
    {
        this.premiumEndDate = premiumEndDate;
    }

    public String getSubscriptionId()
    {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }
    public String getPaymentProfileId()
    {
        return paymentProfileId;
    }
    public void setPaymentProfileId(String paymentProfileId)
    {
        this.paymentProfileId = paymentProfileId;
    }

    @JsonProperty("renewalPrice")
    @WebServiceValue("renewalPrice")
    public BigDecimal getRenewalPrice()
    {
        return renewalPrice;
    }

    public void setRenewalPrice(BigDecimal renewalPrice)
    {
        this.renewalPrice = renewalPrice;
    }

    public String getGiftCode()
    {
        return giftCode;
    }

    public void setGiftCode(String giftCode)
    {
        this.giftCode = giftCode;
    }

    public boolean isSendReceipts()
    {
        return sendReceipts;
    }

    public void setSendReceipts(boolean sendReceipts)
    {
        this.sendReceipts = sendReceipts;
    }

    public int getCardExpYear()
    {
        return cardExpYear;
    }

    public void setCardExpYear(int cardExpYear)
    {
        this.cardExpYear = cardExpYear;
    }

    public int getCardExpMonth()
    {
        return cardExpMonth;
    }

    public void setCardExpMonth(int cardExpMonth)
    {
        this.cardExpMonth = cardExpMonth;
    }

    public String getCardLastFour()
    {
        return cardLastFour;
    }

    public void setCardLastFour(String cardLastFour)
    {
        this.cardLastFour = cardLastFour;
    }
    @JsonProperty("lastBillDate")
    @WebServiceValue("lastBillDate")
    public Date getLastBillDate()
    {
        return lastBillDate;
    }

    public void setLastBillDate(Date lastBillDate)
    {
        this.lastBillDate = lastBillDate;
    }

    public String getCardCode()
    {
        return cardCode;
    }

    public void setCardCode(String cardCode)
    {
        this.cardCode = cardCode;
    }
    @JsonProperty("skuId")
    @WebServiceValue("skuId")
    public String getSkuId()
    {
        return skuId;
    }

    public void setSkuId(String skuId)
    {
        this.skuId = skuId;
    }

    @Override
    public EntityKey getEntityKey()
    {
        // Returns userKey, so this billing entity shares its key with the user it belongs to.
        return userKey;
    }
    public CreditCard getCreditCard()
    {
        // Builds a new CreditCard on each call, so changes to the returned card do not reach this
        // object. Its number comes from cardLastFour, and its code and expiry come from the stored
        // fields.
        CreditCard creditCard = new CreditCard();
        creditCard.setCardCode(cardCode);
        creditCard.setCardExpMonth(cardExpMonth);
        creditCard.setCardExpYear(cardExpYear);
        creditCard.setCardNumber(cardLastFour);
        return creditCard;

    }
    
    @JsonProperty("premiumState")
    @WebServiceValue("premiumState")
    public PremiumState getPremiumState()
    {
        return premiumState;
    }

    public void setPremiumState(PremiumState premiumState)
    {
        this.premiumState = premiumState;
    }

    @JsonProperty("premiumLevel")
    @WebServiceValue("premiumLevel")
    public PremiumLevel getPremiumLevel()
    {
        return premiumLevel;
    }

    public void setPremiumLevel(PremiumLevel premiumLevel)
    {
        this.premiumLevel = premiumLevel;
    }

    @JsonProperty("lastPurchaseTimePeriod")
    @WebServiceValue("lastPurchaseTimePeriod")
    public int getLastPurchaseTimePeriod()
    {
        return lastPurchaseTimePeriod;
    }

    public void setLastPurchaseTimePeriod(int lastPurchaseTimePeriod)
    {
        this.lastPurchaseTimePeriod = lastPurchaseTimePeriod;
    }

    /**
     * Computed rather than stored: true exactly when nextBillDate is non-null, so
     * setNextBillDate(null) turns this flag off.
     */
    @WebServiceValue("recurringBilling")
    public boolean isRecurringBilling()
    {
        return nextBillDate != null;
    }
    
    @JsonProperty("accessAllStudyGuides")
    @WebServiceValue("accessAllStudyGuides")
    public boolean hasAccessAllStudyGuides()
    {
        return accessAllStudyGuides;
    }
    
    public void setAccessAllStudyGuides(boolean accessAllStudyGuides)
    {
        this.accessAllStudyGuides = accessAllStudyGuides;
    }
}
