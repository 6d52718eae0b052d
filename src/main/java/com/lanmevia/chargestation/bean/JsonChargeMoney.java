/*
 * Charge cost figures as doubles: quantity, cost and price, filled by Gson from keys of the same
 * names.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonChargeMoney {

    public JsonChargeMoney() {
    }

    @SerializedName("quantity")
    public double quantity;
    @SerializedName("cost")
    public double cost;
    @SerializedName("price")
    public double price;
}
