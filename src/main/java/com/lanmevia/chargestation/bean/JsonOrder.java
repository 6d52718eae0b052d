/*
 * Gson response for a single charging order summary held in data. The summary covers the station,
 * pile, charging type and number, creation time text, energy, total time, the split into charging
 * and service fees, the total and actual amounts, and receiveFlag. The nested class is static so
 * Gson can create it without an enclosing JsonOrder instance.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonOrder extends JsonBase {
    @SerializedName("data")
    public orderCharge data;

    public static class orderCharge {
        @SerializedName("stationName")
        public String stationName;
        @SerializedName("chargingNumber")
        public int chargingNumber;
        @SerializedName("pileSn")
        public String pileSn;
        @SerializedName("chargingType")
        public int chargingType;
        @SerializedName("createTime")
        public String createTime;
        @SerializedName("totalAmount")
        public double totalAmount;
        @SerializedName("totalElec")
        public double totalElec;
        @SerializedName("actualAmount")
        public double actualAmount;
        @SerializedName("totalTime")
        public int totalTime;
        @SerializedName("chargingFee")
        public double chargingFee;
        @SerializedName("serviceFee")
        public double serviceFee;
        @SerializedName("receiveFlag")
        public int receiveFlag;
    }

}
