/*
 * Gson response that adds two amounts, "bespeakMoney" and "expenseMoney", read as doubles on top
 * of JsonBase.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonMyBookResult extends JsonBase {
    @SerializedName("bespeakMoney")
    public double bespeakMoney;
    @SerializedName("expenseMoney")
    public double expenseMoney;
}
