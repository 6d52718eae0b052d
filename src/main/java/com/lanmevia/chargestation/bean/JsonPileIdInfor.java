/*
 * Gson model that wraps a single JsonPileInfor under the JSON key data.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonPileIdInfor extends JsonBase {
    @SerializedName("data")
    public JsonPileInfor data;
}
