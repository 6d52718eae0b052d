/*
 * Gson-mapped start-charge reply whose data holds the order number, an int read from chargerNumber
 * and a text read from chargingTypeDesc.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonStartCharge extends JsonBase {

    @SerializedName("data")
    public startCharge data;

    public static class startCharge{
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("chargerNumber")
        public int chargeLimit;
        @SerializedName("chargingTypeDesc")
        public String chargeMethod;
    }
}
