package com.sb.data.client.user.billing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

/**
 * The Play Store product (SKU) behind a purchase option: a subscription when recurring, else a
 * one-time in-app product.
 */
@LegacyType("com.sb.data.client.user.billing.PlayStoreProduct")
@WebServiceValue("playStoreProduct")
public class PlayStoreProduct implements Serializable, IsSerializable, WebServiceObject
{
    private static final long serialVersionUID = 1L;

    private String id;
    private boolean recurring;

    /**
     * The Play Store product id (SKU).
     */
    @JsonProperty("id")
    @WebServiceValue("id")
    public String getID()
    {
        return id;
    }

    @JsonProperty("recurring")
    @WebServiceValue("recurring")
    public boolean isRecurring()
    {
        return recurring;
    }
}
