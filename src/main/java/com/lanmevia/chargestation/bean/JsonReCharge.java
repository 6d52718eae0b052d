/*
 * Wraps one recharge record found under the response's "data" key. Its Date fields are parsed with
 * whatever date format the Gson instance is configured to use.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class JsonReCharge extends JsonBase{

    @SerializedName("data")
    public reCharge data;


    public static class reCharge {
        @SerializedName("confirmTime")
        public Date confirmTime;
        @SerializedName("createTime")
        public Date createTime;
        @SerializedName("id")
        public int id;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("orderStatus")
        public int orderStatus;
        /**
         * Kept as the double that was sent; this class applies no unit conversion.
         */
        @SerializedName("rechargeAmount")
        public double rechargeAmount;
        @SerializedName("rechargeType")
        public int rechargeType;
        @SerializedName("transactionNo")
        public String transactionNo;
    }
}
