/*
 * Describes one premium purchase option as a plain value object that can travel over GWT RPC, Java
 * serialization and web-service/JSON output: level, time period, recurring flag, prices and store
 * identifiers. The constructors chain down to the six-argument form. That form alone applies the
 * rule that a nonrecurring option has no recurring price. Identity is narrower than the data:
 * equals and hashCode look only at level, period and recurring flag, so options with different
 * prices or product ids compare equal. The no-argument constructor and the setters let serializers
 * fill the fields afterwards.
 */
package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.math.BigDecimal;

@LegacyType("com.sb.data.client.user.billing.PremiumPurchaseDescription")
@WebServiceValue("premiumPurchaseDescription")
public class PremiumPurchaseDescription implements Serializable, IsSerializable, WebServiceObject
{

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("@type")
    private String Type;
    private PremiumLevel    premiumLevel;
    private int             timePeriod;
    private boolean         recurring;
    private BigDecimal      price;
    private BigDecimal      recurringPrice;
    private String          productId;
    /**
     * The SKU, product name, campaign offer and store product are filled only through setters,
     * because no constructor takes them.
     */
    private String          playStoreSKU;
    private String productName;
    private CampaignOffer campaignOffer;
    private PlayStoreProduct playStoreProduct;


    /**
     * Stores the arguments as given except the recurring price, which becomes null when recurring
     * is false. For example, (level, 12, false, 9.99, 4.99, id) keeps price 9.99 and
     * recurringPrice null.
     */
    public PremiumPurchaseDescription(PremiumLevel level, int timePeriod, boolean recurring, BigDecimal price, BigDecimal recurrringPrice, String productId)
    {
        this.premiumLevel = level;
        this.timePeriod = timePeriod;
        this.recurring = recurring;
        this.price = price;
        this.recurringPrice = recurring ? recurrringPrice : null;
        this.productId = productId;
    }

    public PremiumPurchaseDescription(PremiumLevel level, int timePeriod, boolean recurring, BigDecimal price, String productId)
    {
        // Passes the one price as both the first charge and the renewal charge; the renewal is
        // then kept only if recurring is true.
        this(level, timePeriod, recurring, price, price, productId);
    }

    public PremiumPurchaseDescription(PremiumLevel level, int timePeriod, boolean recurring)
    {
        // Leaves both prices and the product id null, so only level, period and flag are set.
        this(level, timePeriod, recurring, null, null);
    }

    /**
     * GWT RPC and bean-style deserialization need this constructor; every field starts at its
     * default until set.
     */
    public PremiumPurchaseDescription()
    {

    }

    @JsonProperty("premiumLevel")
    @WebServiceValue("premiumLevel")
    public PremiumLevel getPremiumLevel()
    {
        return premiumLevel;
    }

    @JsonProperty("timePeriod")
    @WebServiceValue("timePeriod")
    public int getTimePeriod()
    {
        return timePeriod;
    }

    @JsonProperty("recurring")
    @WebServiceValue("recurring")
    public boolean isRecurring()
    {
        return recurring;
    }

    @JsonProperty("price")
    @WebServiceValue("price")
    public BigDecimal getPrice()
    {
        return price;
    }

    @JsonProperty("recurringPrice")
    @WebServiceValue("recurringPrice")
    public BigDecimal getRecurringPrice()
    {
        return recurringPrice;
    }

    @JsonProperty("productId")
    @WebServiceValue("productId")
    public String getProductId()
    {
        return productId;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Hashes the same three fields that equals compares. With a null level, recurring true and
        // period 12, this gives 31, then 31*31+1231 = 2192, then 31*2192+12 = 67964.
        result = prime * result + ((premiumLevel == null) ? 0 : premiumLevel.hashCode());
        result = prime * result + (recurring ? 1231 : 1237);
        result = prime * result + timePeriod;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PremiumPurchaseDescription other = (PremiumPurchaseDescription) obj;
        // Prices, product id, name, SKU, campaign and store product are not compared, so options
        // that differ only in those are equal.
        if (premiumLevel != other.premiumLevel)
            return false;
        if (recurring != other.recurring)
            return false;
        if (timePeriod != other.timePeriod)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();

        // A null level prints as an empty string, so a nonrecurring period-12 option with no level
        // renders as " 12 Nonrecurring ", trailing space included.
        result.append(premiumLevel != null ? premiumLevel.name() : "").append(" ");
        result.append(timePeriod);
        result.append(recurring ? " Recurring " : " Nonrecurring ");

        return result.toString();

    }

    public void setPremiumLevel(PremiumLevel premiumLevel)
    {
        this.premiumLevel = premiumLevel;
    }

    public void setTimePeriod(int timePeriod)
    {
        this.timePeriod = timePeriod;
    }

    public void setRecurring(boolean recurring)
    {
        this.recurring = recurring;
    }

    public void setPrice(BigDecimal price)
    {
        this.price = price;
    }

    /**
     * Unlike the six-argument constructor, this stores the value whatever the recurring flag is.
     */
    public void setRecurringPrice(BigDecimal recurringPrice)
    {
        this.recurringPrice = recurringPrice;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getplayStoreSKU()
    {
        return playStoreSKU;
    }

    public void setplayStoreSKU(String playStoreSKU)
    {
        this.playStoreSKU = playStoreSKU;
    }
    @JsonProperty("Type")
    @WebServiceValue("Type")
    public String getType()
    {
        return Type;
    }

    public void setType(String type)
    {
        this.Type = type;
    }
    @JsonProperty("productName")
    @WebServiceValue("productName")
    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }
    @JsonProperty("campaignOffer")
    @WebServiceValue("campaignOffer")
    public CampaignOffer getCampaignOffer()
    {
        return campaignOffer;
    }

    public void setCampaignOffer(CampaignOffer campaignOffer)
    {
        this.campaignOffer = campaignOffer;
    }

    @JsonProperty("playStoreProduct")
    @WebServiceValue("playStoreProduct")
    public PlayStoreProduct getPlayStoreProduct()
    {
        return playStoreProduct;
    }

    public void setPlayStoreProduct(PlayStoreProduct playStoreProduct)
    {
        this.playStoreProduct = playStoreProduct;
    }

}
