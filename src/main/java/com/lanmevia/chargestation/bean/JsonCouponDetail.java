/*
 * Gson response whose "data" key is a single couponDetail object; its "list" key holds
 * couponStation entries pairing a station id with a station name.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCouponDetail extends JsonBase {

    public static class couponDetail{

        /**
         * Null, not empty, if "list" is absent from the response.
         */
        @SerializedName("list")
        public List<couponStation> list;
        @SerializedName("id")
        public int id;
        @SerializedName("validEndTime")
        public String validEndTime;

        @SerializedName("couponAmount")
        public double couponAmount;
        @SerializedName("initialAmount")
        public double initialAmount;

        @SerializedName("type")
        public int type;
        @SerializedName("isBind")
        public int isBind;
        /**
         * Read as an int, as is isBind; either stays 0 when its key is missing.
         */
        @SerializedName("isLimit")
        public int isLimit;

        public static class couponStation{
            @SerializedName("stationId")
            public int stationId;
            @SerializedName("stationName")
            public String stationName;
        }
    }

    @SerializedName("data")
    public couponDetail data;

}
