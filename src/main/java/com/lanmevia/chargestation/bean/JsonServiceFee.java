/*
 * Gson-mapped service-fee reply for a station: data holds a list of time slots, each with start
 * and end time strings, an electricity price and a service price.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 站点详细中的服务费信息
 */
public class JsonServiceFee extends JsonBase {
    @SerializedName("data")
    public ServiceFee data;

    public static class ServiceFee{
        @SerializedName("list")
        public List<FeeDetail> list;

        public static class FeeDetail{
            @SerializedName("startTime")
            public String start_time;
            @SerializedName("endTime")
            public String end_time;
            @SerializedName("elecPrice")
            public double elec_price;
            @SerializedName("servicePrice")
            public double service_price;
        }
    }
}
