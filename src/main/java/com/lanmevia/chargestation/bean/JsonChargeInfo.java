/*
 * Current charge state reply: JSON bespeak fills isBespeaking and isCharged fills isCharging,
 * alongside the pile serial and user role.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 充电信息
 */
public class JsonChargeInfo extends JsonBase {
    @SerializedName("bespeak")
    public boolean isBespeaking;

    @SerializedName("isCharged")
    public boolean isCharging;

    @SerializedName("pileSn")
    public String pileSn;

    @SerializedName("userRole")
    public int userRole;
}
