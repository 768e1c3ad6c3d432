/*
 * Records one premium billing event for a user: the kind of event, the level and period bought,
 * the amount and payment details, and when it happened. It is an Entity whose key comes from its
 * own id field rather than from the user key. Only some of its getters carry JSON and web-service
 * annotations, and those publish the document key as "document". The activity date is filled at
 * construction, and gift codes are stored in upper case.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.math.BigDecimal;
import java.util.Date;

@LegacyType("com.sb.data.client.user.billing.PremiumRecord")
@WebServiceValue("premiumRecord")
public class PremiumRecord extends Entity implements WebServiceObject
{
    private static final long serialVersionUID = 1L;
    
    private UserKey user;
    private DocumentKey premiumDocument;
    private EntityKey   id;
    private PremiumEventType type;
    private PremiumEventSubtype subtype;
    private Date activityDate = new Date(); // Always assume date created

    /**
     * Boxed, so a missing price id stays null instead of reading as 0.
     */
    private Integer priceId;
    private String giftCode;
    private BigDecimal amount;
    private String authCode;
    private String detail;
    private PremiumTransactionType priceType;
    private PaymentType paymentType;
    private PremiumLevel level;
    /**
     * Level, period and recurring flag match the three fields that make up a
     * PremiumPurchaseDescription's identity.
     */
    private int timePeriod;
    private boolean recurring;
    
    public UserKey getUser()
    {
        return user;
    }
    public void setUser(UserKey user)
    {
        this.user = user;
    }
    
    /**
     * Published as "document" rather than "premiumDocument" in both JSON and web-service output.
     */
    @JsonProperty("document")
    @WebServiceValue("document")
    public DocumentKey getPremiumDocument()
    {
        return premiumDocument;
    }
    public void setPremiumDocument(DocumentKey premiumDocument)
    {
        this.premiumDocument = premiumDocument;
    }
    
    @JsonProperty("activityDate")
    @WebServiceValue("activityDate")
    public Date getActivityDate()
    {
        return activityDate;
    }
    /**
     * Accepts null, which replaces the construction-time default.
     */
    public void setActivityDate(Date activityDate)
    {
        this.activityDate = activityDate;
    }
    
    @JsonProperty("type")
    @WebServiceValue("type")
    public PremiumEventType getType()
    {
        return type;
    }
    public void setType(PremiumEventType type)
    {
        this.type = type;
    }
    
    public PremiumEventSubtype getSubtype()
    {
        return subtype;
    }
    public void setSubtype(PremiumEventSubtype subtype)
    {
        this.subtype = subtype;
    }
    
    public Integer getPriceId()
    {
        return priceId;
    }
    public void setPriceId(Integer priceId)
    {
        this.priceId = priceId;
    }
    
    public String getGiftCode()
    {
        return giftCode;
    }
    public void setGiftCode(String giftCode)
    {
        // Upper-cases the code with the default locale, so "abc12" is stored as "ABC12"; null
        // stays null.
        this.giftCode = giftCode != null ? giftCode.toUpperCase() : null;
    }
    
    @JsonProperty("amount")
    @WebServiceValue("amount")
    public BigDecimal getAmount()
    {
        return amount;
    }
    public void setAmount(BigDecimal amount)
    {
        this.amount = amount;
    }
    public String getAuthCode()
    {
        return authCode;
    }
    public void setAuthCode(String authCode)
    {
        this.authCode = authCode;
    }
    public String getDetail()
    {
        return detail;
    }
    public void setDetail(String detail)
    {
        this.detail = detail;
    }
    public PremiumTransactionType getPriceType()
    {
        return priceType;
    }
    public void setPriceType(PremiumTransactionType priceType)
    {
        this.priceType = priceType;
    }
    
    public PaymentType getPaymentType()
    {
        return paymentType;
    }
    public void setPaymentType(PaymentType paymentType)
    {
        this.paymentType = paymentType;
    }
    @Override
    public EntityKey getEntityKey()
    {
        // Returns id, not user, so a record's entity key is separate from the key of the user it
        // belongs to.
        return id;
    }
    
    @JsonProperty("level")
    @WebServiceValue("level")
    public PremiumLevel getLevel()
    {
        return level;
    }
    public void setLevel(PremiumLevel level)
    {
        this.level = level;
    }
    
    @JsonProperty("timePeriod")
    @WebServiceValue("timePeriod")
    public int getTimePeriod()
    {
        return timePeriod;
    }
    public void setTimePeriod(int timePeriod)
    {
        this.timePeriod = timePeriod;
    }
    
    @JsonProperty("recurring")
    @WebServiceValue("recurring")
    public boolean isRecurring()
    {
        return recurring;
    }
    public void setRecurring(boolean recurring)
    {
        this.recurring = recurring;
    }

}
