/*
 * Gson model for a list of parking reservation records. data wraps the JSON array records, and
 * each record carries an amount, a pay status, an order number and parking start and end times.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * 车位预约 预约记录列表
 */
public class JsonParkList extends JsonBase {
    @SerializedName("data")
    public parkList data;

    public static class parkList {
        @SerializedName("records")
        public List<parkRecord> list;

        public static class parkRecord {
            @SerializedName("actualAmount")
            public double actualAmount;     //金额
            /**
             * Integer rather than int, so a missing payStatus stays null instead of becoming 0.
             */
            @SerializedName("payStatus")
            public Integer payStatus;      //支付状态
            @SerializedName("orderNo")
            public String orderNo;         //预约订单编号
            /**
             * Gson builds these Date values with its configured date format, and text it cannot
             * parse fails the whole parse.
             */
            @SerializedName("uploadEndTime")
            public Date uploadEndTime;    //停车结束时间
            @SerializedName("uploadStartTime")
            public Date uploadStartTime; //停车开始时间
        }
    }
}
