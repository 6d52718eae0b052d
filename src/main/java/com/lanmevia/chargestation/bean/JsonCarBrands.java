/*
 * One car brand in the vehicle list reply, with its id, display name and logo URL.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonCarBrands {
    @SerializedName("id")
    public int id;
    @SerializedName("brandName")
    public String brandName;
    @SerializedName("logoURL")
    public String logoURL;
}
