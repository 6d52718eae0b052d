/*
 * Gson response whose "data" array lists orders, each holding an order number, receiveFlag and
 * orderType. The nested class is static because Gson cannot build plain inner classes on its own.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonNoFinishCharge extends JsonBase {
    @SerializedName("data")
    public List<notFinishCharge> data;

    public static class notFinishCharge {

        @SerializedName("orderNo")
        public String orderNo;

        @SerializedName("receiveFlag")
        public int receiveFlag;

        @SerializedName("orderType")
        public int orderType;

    }

}
