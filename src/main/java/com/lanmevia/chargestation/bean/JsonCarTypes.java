/*
 * One car model entry, with its id, its name and the id of the brand it belongs to.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonCarTypes {
    @SerializedName("id")
    public int id;
    @SerializedName("typeName")
    public String typeName;
    @SerializedName("vehicleBrandId")
    public int vehicleBrandId;//品牌id

}
