/*
 * Gson response that extends JsonBase with a "total" count and the "otherPiles" array of
 * JsonHistory entries.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonHistoryList extends JsonBase {
    @SerializedName("total")
    public int total;

    @SerializedName("otherPiles")
    public List<JsonHistory> otherPiles;
}
