/*
 * Gson response model for a paged result: the "data" object carries the "records" list, read into
 * the field points, and an integer "total".
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 用户收藏的桩返回信息
 */
public class JsonCollectStation extends JsonBase {


    @SerializedName("data")
    public collectStation data;

    public static class collectStation{
        @SerializedName("records")
        public List<JsonPointsOverview> points;
        @SerializedName("total")
        public int total;

    }

}
