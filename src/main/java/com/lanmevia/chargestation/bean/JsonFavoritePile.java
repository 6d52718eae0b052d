/*
 * Plain Gson model with no base class and no logic: a nested JsonQrScanTariff object from "tariff"
 * plus scalar fields read from the keys of the same names.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonFavoritePile {
    @SerializedName("tariff")
    public JsonQrScanTariff tariff;
    @SerializedName("id")
    public int id;
    @SerializedName("pileSn")
    public String pileSn;
    @SerializedName("perMinutes")
    public int perMinutes;
    /**
     * False when the key is absent, Gson's default for a primitive boolean.
     */
    @SerializedName("bookSupport")
    public boolean bookSupport;
    @SerializedName("bookMoney")
    public double bookMoney;
    @SerializedName("name")
    public String name;
    @SerializedName("imageURL")
    public String imageURL;
    @SerializedName("address")
    public String address;
    @SerializedName("star")
    public int star;
    @SerializedName("performance")
    public String performance;
    @SerializedName("priceTypeEnum")
    public int priceTypeEnum;

}
