/*
 * Maps a paged recharge response: "data" holds an object whose "records" array becomes list. Each
 * entry carries the same keys as the single record in JsonReCharge.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class JsonReChargeList extends JsonBase {
    @SerializedName("data")
    public reChargeList data;

    public static class reChargeList {
        /**
         * The JSON key is "records" while the field is named list. If the array is missing, list
         * stays null, so callers must check it before iterating.
         */
        @SerializedName("records")
        public List<JsonReChargeInfo> list;

        public static class JsonReChargeInfo {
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
            @SerializedName("rechargeAmount")
            public double rechargeAmount;
            @SerializedName("rechargeType")
            public int rechargeType;
            @SerializedName("transactionNo")
            public String transactionNo;

        }
    }
}
