/*
 * Gson response whose "data" key is a list of coupon entries; couponList only holds deserialized
 * values, with validity bounds kept as unparsed strings and amounts as doubles.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCoupon extends JsonBase {

    public static class couponList{
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("validStartTime")
        public String validStartTime;
        @SerializedName("validEndTime")
        public String validEndTime;

        @SerializedName("couponAmount")
        public double couponAmount;
        @SerializedName("initialAmount")
        public double initialAmount;

        @SerializedName("quantity")
        public int quantity;
        @SerializedName("count")
        public int count;
        @SerializedName("type")
        public int type;
        @SerializedName("creditAmount")
        public double creditAmount;
        /**
         * An int rather than a boolean, so it takes whatever integer the server sends; 0 when the
         * key is missing.
         */
        @SerializedName("isBind")
        public int isBind;
    }

    @SerializedName("data")
    public List<couponList> data;

}
