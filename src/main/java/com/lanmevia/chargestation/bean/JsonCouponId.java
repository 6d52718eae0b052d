/*
 * Gson response whose "data" key holds a plain list of Integer values.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCouponId extends JsonBase {

    @SerializedName("data")
    public List<Integer> data;

}
