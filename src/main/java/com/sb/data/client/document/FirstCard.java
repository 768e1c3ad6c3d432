/*
 * Jackson bean for a card record in JSON. The fixed properties are bound by name, and any key
 * without a matching property goes into a map that is written back on output, so unknown fields
 * survive a read and write. NON_NULL leaves null properties out of the output. JsonPropertyOrder
 * puts "@type" first and fixes the order of the other named fields.
 */
package com.sb.data.client.document;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "@type",
    "id",
    "cardOrderNumber",
    "originalCardID",
    "back",
    "cardSignature",
    "front",
    "clientID"
})
public class FirstCard {

    // Bound as a plain string property. This class declares no JsonTypeInfo, so the value is data
    // and does not choose a subtype.
    @JsonProperty("@type")
    private String type;
    // Declared as Object, like originalCardID, cardSignature and clientID, so Jackson keeps
    // whatever JSON shape arrives. For example, 42 becomes an Integer, "abc" a String, and an
    // object a Map.
    @JsonProperty("id")
    private Object id;
    // A boxed Integer, so an absent value stays null and NON_NULL drops it from the output.
    @JsonProperty("cardOrderNumber")
    private Integer cardOrderNumber;
    @JsonProperty("originalCardID")
    private Object originalCardID;
    @JsonProperty("back")
    private Back back;
    @JsonProperty("cardSignature")
    private Object cardSignature;
    @JsonProperty("front")
    private Front front;
    @JsonProperty("clientID")
    private Object clientID;
    // JsonIgnore stops the map from being written as its own "additionalProperties" key, and the
    // any-getter writes its entries instead. It is created eagerly so setAdditionalProperty never
    // meets null.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The type
     */
    @JsonProperty("@type")
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     The @type
     */
    @JsonProperty("@type")
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     The id
     */
    @JsonProperty("id")
    public Object getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    @JsonProperty("id")
    public void setId(Object id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The cardOrderNumber
     */
    @JsonProperty("cardOrderNumber")
    public Integer getCardOrderNumber() {
        return cardOrderNumber;
    }

    /**
     * 
     * @param cardOrderNumber
     *     The cardOrderNumber
     */
    @JsonProperty("cardOrderNumber")
    public void setCardOrderNumber(Integer cardOrderNumber) {
        this.cardOrderNumber = cardOrderNumber;
    }

    /**
     * 
     * @return
     *     The originalCardID
     */
    @JsonProperty("originalCardID")
    public Object getOriginalCardID() {
        return originalCardID;
    }

    /**
     * 
     * @param originalCardID
     *     The originalCardID
     */
    @JsonProperty("originalCardID")
    public void setOriginalCardID(Object originalCardID) {
        this.originalCardID = originalCardID;
    }

    /**
     * 
     * @return
     *     The back
     */
    @JsonProperty("back")
    public Back getBack() {
        return back;
    }

    /**
     * 
     * @param back
     *     The back
     */
    @JsonProperty("back")
    public void setBack(Back back) {
        this.back = back;
    }

    /**
     * 
     * @return
     *     The cardSignature
     */
    @JsonProperty("cardSignature")
    public Object getCardSignature() {
        return cardSignature;
    }

    /**
     * 
     * @param cardSignature
     *     The cardSignature
     */
    @JsonProperty("cardSignature")
    public void setCardSignature(Object cardSignature) {
        this.cardSignature = cardSignature;
    }

    /**
     * 
     * @return
     *     The front
     */
    @JsonProperty("front")
    public Front getFront() {
        return front;
    }

    /**
     * 
     * @param front
     *     The front
     */
    @JsonProperty("front")
    public void setFront(Front front) {
        this.front = front;
    }

    /**
     * 
     * @return
     *     The clientID
     */
    @JsonProperty("clientID")
    public Object getClientID() {
        return clientID;
    }

    /**
     * 
     * @param clientID
     *     The clientID
     */
    @JsonProperty("clientID")
    public void setClientID(Object clientID) {
        this.clientID = clientID;
    }

    // Returns the live map, so any change a caller makes appears in the next serialization. Its
    // entries are written at the top level, next to the named fields.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each JSON key that has no matching property, and a repeated name
    // overwrites the earlier value. Example: {"id":1,"extra":"x"} sets id and puts "extra"→"x" in
    // the map.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
