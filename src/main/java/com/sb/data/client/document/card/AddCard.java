/*
 * Holds one card to send as a single object: a front side, a back side, an id, the id of the card
 * it came from and a numeric client id. All values are fixed by the constructor, since the class
 * has no setters. Gson reads the @Expose fields under their @SerializedName keys, and Jackson
 * reads the getters under matching @JsonProperty names, so both libraries write the same keys.
 */
package com.sb.data.client.document.card;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.document.card.AddCard")
@WebServiceValue("card")
public class AddCard implements WebServiceObject
{

    @Expose
    @SerializedName("front")
    private AddCardFront addCardFront;
    @Expose
    @SerializedName("back")
    private AddCardBack addCardBack;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("originalCardId")
    private String originalCardId;
    /**
     * The JSON key is "clientID" while the field is clientId, and the constructor takes an int, so
     * a card built through it always has a value here.
     */
    @Expose
    @SerializedName("clientID")
    private Integer clientId;

    public AddCard(AddCardFront addCardFront, AddCardBack addCardBack, String id, String originalCardId, int clientId){
        this.addCardFront = addCardFront;
        this.addCardBack = addCardBack;
        this.id = id;
        this.originalCardId = originalCardId;
        this.clientId = clientId;
    }

    @JsonProperty("front")
    @WebServiceValue("front")
    public AddCardFront getAddCardFront() {
        return addCardFront;
    }

    @JsonProperty("back")
    @WebServiceValue("back")
    public AddCardBack getAddCardBack() {
        return addCardBack;
    }

    @JsonProperty("originalCardId")
    @WebServiceValue("originalCardId")
    public String getOriginalCardId() {
        return originalCardId;
    }

    @JsonProperty("clientID")
    @WebServiceValue("clientID")
    public int getClientId() {
        return clientId;
    }

    @JsonProperty("id")
    @WebServiceValue("id")
    public String getId() {
        return id;
    }
}
