/*
 * One charge-history row: pile id, name and address, start and end times that Gson turns into
 * Date, total time, and quantity and money kept as strings.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 充电历史
 */
public class JsonChargeHistoryItem {
    @SerializedName("id")
    public int id;

    @SerializedName("pileId")
    public int pileId;

    @SerializedName("pileName")
    public String pileName;

    @SerializedName("pileAddress")
    public String pileAddress;

    @SerializedName("chargeBegin")
    public Date chargeBegin;

    @SerializedName("chargeEnd")
    public Date chargeEnd;

    @SerializedName("chargeTotalTime")
    public int chargeTotalTime;

    /**
     * The JSON key chargingQuantity fills chargeQuantity.
     */
    @SerializedName("chargingQuantity")
    public String chargeQuantity;

    @SerializedName("chargeMoney")
    public String chargeMoney;
}
