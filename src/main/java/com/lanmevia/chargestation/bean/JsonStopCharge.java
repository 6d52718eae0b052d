/*
 * Gson-mapped stop-charge reply whose fields sit at the top level, not in a data object: money
 * amounts, cost and quantity as doubles, time texts, an int bookTime, the trade serial and the
 * pile serial.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonStopCharge extends JsonBase {
    @SerializedName("serviceMoney")
    public double serviceMoney;
    @SerializedName("bookMoney")
    public double bookMoney;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("chargeSpeed")
    public String chargeSpeed;
    @SerializedName("chargeTime")
    public String chargeTime;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("subChargeMoney")
    public double subChargeMoney;
    @SerializedName("cost")
    public double cost;
    @SerializedName("bookTime")
    public int bookTime;
    @SerializedName("chargeMoney")
    public double chargeMoney;
    @SerializedName("tradSn")
    public String tradSn;
    @SerializedName("quantity")
    public double quantity;
    @SerializedName("pileSn")
    public String pileSn;
}
