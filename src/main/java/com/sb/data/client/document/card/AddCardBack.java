/*
 * Describes one side of a card for the add-card payload: a card type string, the side's text and
 * its side order number. The constructor sets all three and there are no setters, so an instance
 * stays fixed once built. Gson uses the annotated fields and Jackson uses the getters, both under
 * the same three key names.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.document.card.AddCardBack")
@WebServiceValue("back")
public class AddCardBack implements WebServiceObject {

    @Expose
    @SerializedName("cardType")
    private String cardType;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("sideOrderNumber")
    private int sideOrderNumber;

    public AddCardBack(String cardType, String text, int sideOrderNumber) {
        this.cardType = cardType;
        this.text = text;
        this.sideOrderNumber = sideOrderNumber;
    }

    @JsonProperty("cardType")
    @WebServiceValue("cardType")
    public String getCardType() {
        return cardType;
    }

    @JsonProperty("text")
    @WebServiceValue("text")
    public String getText() {
        return text;
    }

    @JsonProperty("sideOrderNumber")
    @WebServiceValue("sideOrderNumber")
    public int getSideOrderNumber() {
        return sideOrderNumber;
    }
}
