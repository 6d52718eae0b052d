/*
 * Gson-mapped summary of one charging pile: id, serial, image URL, name, number, type, performance
 * text, address, two gun values, star rating, float coordinates, a status value and an
 * isCollection flag.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other beans shown, it does not extend JsonBase, so it carries only the pile fields
 * and no reply wrapper.
 */
public class JsonSimplePile {
    @SerializedName("id")
    public int id;
    @SerializedName("pileSn")
    public String pileSn;
    @SerializedName("imageURL")
    public String imageURL;
    @SerializedName("name")
    public String name;
    @SerializedName("pileNum")
    public String pileNum;
    @SerializedName("pileType")
    public int pileType;
    @SerializedName("performance")
    public String performance;
    @SerializedName("address")
    public String address;
    @SerializedName("gunA")
    public int gunA;
    @SerializedName("gunB")
    public int gunB;
    @SerializedName("star")
    public int star;
    @SerializedName("lng")
    public float lng;
    @SerializedName("lat")
    public float lat;
    @SerializedName("pileStatue")
    public int pileStatue;
    @SerializedName("isCollection")
    public boolean isCollection;
}
