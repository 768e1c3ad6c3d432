/*
 * Maps a JSON response holding a "size" value and one CardDataV2 under "data".
 */
package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CardResultV2 {
    /**
     * Typed as Object, so Gson accepts whatever JSON value arrives under "size" without needing a
     * fixed Java type.
     */
    @SerializedName("size")
    @Expose
    private Object size;
    @SerializedName("data")
    @Expose
    private CardDataV2 data;

    public Object getSize() {
        return size;
    }

    public void setSize(Object size) {
        this.size = size;
    }

    public CardDataV2 getData() {
        return data;
    }

    public void setData(CardDataV2 data) {
        this.data = data;
    }
}
