/*
 * Gson response whose "data" object holds a "records" array, parsed into data.items as
 * JsonMyBookingItem entries.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonMyBooking extends JsonBase {
    @SerializedName("data")
    public myBooking data;

    public static class myBooking {
        @SerializedName("records")
        public List<JsonMyBookingItem> items;
    }
}
