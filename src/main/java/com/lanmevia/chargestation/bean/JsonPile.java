/*
 * Gson model whose data holds the pile list read from the JSON key pileList into pointDetails.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonPile extends JsonBase {
    @SerializedName("data")
    public PileInfor data;

    public static class PileInfor {
        @SerializedName("pileList")
        public List<JsonPileInfor> pointDetails;
    }
}
