/*
 * Gson-mapped charging-session response: the "data" key fills a nested chargeRefresh object, while
 * the many top-level keys fill flat fields of this class directly. The three helpers read only
 * those flat fields. getGunState picks one of the two gun states by gun number, and isDcCharging
 * and isAcCharging sort pileType into two disjoint code sets. Nothing here changes state after
 * deserialization.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonChargeRefresh extends JsonBase {

    /**
     * Null when the response has no "data" key, since Gson leaves absent fields at their defaults.
     */
    @SerializedName("data")
    public chargeRefresh data;

    /**
     * Status codes 0 to 4; JsonCompanyChargeList.getPerformance gives text labels for the same
     * five numbers.
     */
    public static final int STATUS_START = 0;
    public static final int STATUS_CHARGING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_OVERTIME = 4;

    @SerializedName("tradSn")
    public String tradSn;
    @SerializedName("SOC")
    public int SOC;
    @SerializedName("current")
    public double current;
    @SerializedName("voltage")
    public double voltage;
    @SerializedName("current_B")
    public double current_B;
    @SerializedName("current_C")
    public double current_C;
    @SerializedName("voltage_B")
    public double voltage_B;
    @SerializedName("voltage_C")
    public double voltage_C;
    @SerializedName("gunA")
    public int gunA;
    @SerializedName("gunB")
    public int gunB;
    @SerializedName("chargeLimit")
    public int chargeLimit;
    @SerializedName("finishTime")
    public int finishTime;
    @SerializedName("chargeMoney")
    public double chargeMoney;
    @SerializedName("chargeSpeed")
    public String chargeSpeed;
    @SerializedName("chargeTime")
    public String chargeTime;
    @SerializedName("serviceMoney")
    public double serviceMoney;
    @SerializedName("serverMoney")
    public double serverMoney;
    @SerializedName("cost")
    public double cost;
    @SerializedName("tariff")
    public JsonPileTariff tariff;
    /**
     * The JSON key "gunNum" lands in the field spelled gunNun, which getGunState reads.
     */
    @SerializedName("gunNum")
    public int gunNun;

    /**
     * Gun number 1 yields gunA and 2 yields gunB; any other value, including the default 0 when
     * the key is missing, falls back to gunA.
     */
    public int getGunState() {
        return (gunNun == 1) ? gunA : ((gunNun == 2) ? gunB : gunA);
    }

    /**
     * True for pileType 1, 4, 5 or 8. This set and the one in isAcCharging share no value, so at
     * most one is true; a type such as 0 or 11 makes both false.
     */
    public boolean isDcCharging() {
        return pileType==1 || pileType==5 || pileType==4 || pileType==8;
    }

    public boolean isAcCharging() {
        return pileType==2 || pileType==3 || pileType==6 || pileType==7 || pileType==9 || pileType==10;
    }


    @SerializedName("address")
    public String address;
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("startTime")
    public String startTime;
    @SerializedName("pileSn")
    public String pileSn;
    @SerializedName("pileStatue")
    public int pileStatue;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("remainTime")
    public int remainTime;
    @SerializedName("bookMoney")
    public double bookMoney;
    @SerializedName("bookTime")
    public int bookTime;
    @SerializedName("endTime")
    public String endTime;
    @SerializedName("chargeMethod")
    public int chargeMethod;
    @SerializedName("pileType")
    public int pileType;
    @SerializedName("quantity")
    public double quantity;
    @SerializedName("subChargeMoney")
    public double subChargeMoney;
    @SerializedName("priceTypeEnum")
    public int priceTypeEnum;

    /**
     * Nested object for the "data" key, separate from the flat fields above; JsonCompanyChargeList
     * declares its own class of the same name with an overlapping field set.
     */
    public static class chargeRefresh {
        @SerializedName("gunType")
        public int gunType;
        @SerializedName("gunNo")
        public int gunNo;
        @SerializedName("orderNo")
        public String orderNo;
        @SerializedName("orderStatus")
        public int orderStatus;
        @SerializedName("yiChongDianFei")
        public double yiChongDianFei;
        @SerializedName("yiChongDianFuWuFei")
        public double yiChongDianFuWuFei;
        @SerializedName("soc")
        public int soc;
        @SerializedName("hour")
        public int hour;
        @SerializedName("min")
        public int min;
        @SerializedName("sec")
        public int sec;
        @SerializedName("yiChongDianLiang")
        public double yiChongDianLiang;
        @SerializedName("voltageA")
        public double voltageA;
        @SerializedName("voltageB")
        public double voltageB;
        @SerializedName("voltageC")
        public double voltageC;
        @SerializedName("currentA")
        public double currentA;
        @SerializedName("currentB")
        public double currentB;
        @SerializedName("currentC")
        public double currentC;
        @SerializedName("lastTime")
        public int lastTime;
        @SerializedName("stopCode")
        public String stopCode;
    }
}
