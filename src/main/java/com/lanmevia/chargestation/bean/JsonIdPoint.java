/*
 * Gson response whose "data" object is parsed into a JsonPointsOverview, next to the fields
 * inherited from JsonBase.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonIdPoint extends JsonBase{
    @SerializedName("data")
    public JsonPointsOverview points;
}
