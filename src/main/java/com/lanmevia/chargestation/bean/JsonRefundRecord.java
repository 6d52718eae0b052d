/*
 * Maps a refund response: "data" holds an object whose "records" array becomes list. Each refund
 * entry has two amounts, a status, a description and a user name.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class JsonRefundRecord extends JsonBase {

    @SerializedName("data")
    public refundRecord data;

    public static class refundRecord {
        @SerializedName("records")
        public List<JsonRefund> list;

        public static class JsonRefund {

            @SerializedName("createTime")
            public Date createTime;
            @SerializedName("id")
            public int id;
            @SerializedName("realRefundAmount")
            public double realRefundAmount;
            @SerializedName("refundAmount")
            public double refundAmount;
            @SerializedName("refundNo")
            public String refundNo;
            @SerializedName("refundStatus")
            public int refundStatus;
            /**
             * The key string must equal the server's key exactly, spelling included, or Gson
             * leaves this field null.
             */
            @SerializedName("retfundDesc")
            public String retfundDesc;
            @SerializedName("userName")
            public String userName;
        }
    }
}
