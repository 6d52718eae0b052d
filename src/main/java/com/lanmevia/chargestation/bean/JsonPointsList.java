/*
 * Response wrapper whose JSON "data" array becomes a list of point overviews.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonPointsList extends JsonBase {

    @SerializedName("data")
    public List<JsonPointsOverview> points;
}
