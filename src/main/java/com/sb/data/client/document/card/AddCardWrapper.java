/*
 * Wraps one AddCard so it serializes nested under a "card" key, giving a body shaped like {"card":
 * {...}}. Gson reaches it through the annotated field and Jackson through the getter.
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
public class AddCardWrapper implements WebServiceObject {

    @Expose
    @SerializedName("card")
    private AddCard addCard;

    public AddCardWrapper(AddCard addCard) {
        this.addCard = addCard;
    }

    @JsonProperty("card")
    @WebServiceValue("card")
    public AddCard getAddCard() {
        return addCard;
    }

}
