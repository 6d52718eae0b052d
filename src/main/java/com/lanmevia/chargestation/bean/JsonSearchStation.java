/*
 * Gson-mapped station search reply whose data object carries the point list under the JSON key
 * records.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonSearchStation extends JsonBase {
    @SerializedName("data")
    public searchStation data;

    public static class searchStation{
        @SerializedName("records")
        public List<JsonPointsOverview> points;
    }
}
