/*
 * Holds one wallet transaction as mapped by Gson, covering charge, booking, parking, recharge and
 * refund details, and extends JsonBase. Integer constants group filter codes, recharge states and
 * transaction kinds. Two display helpers turn the chargeMoneys list into a two-decimal total and
 * put a dash placeholder in place of missing charge times.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class JsonMywalletRecord  extends JsonBase{
    /**
     * These filter codes reuse values found in other groups here (16 is also REFUND, 8 is also
     * REGISTRATION_PRESENTED), so a value only has meaning together with the field it is compared
     * against.
     */
    public static final int RECORD_TYPE_ALL = 0;
    public static final int RECORD_TYPE_CONSUME = 16;
    public static final int RECORD_TYPE_RECHARGE = 8;

    public final static int RECHARGE_STATUS_FINISH = 0;
    public final static int RECHARGE_STATUS_WAITING = 1;
    public final static int RECHARGE_STATUS_CANCEL = 2;
    public final static int RECHARGE_STATUS_UNAVAILABLE = 3;

    // Cost
    public static final int CONSUMPTION = 1;
    /**
     * Several values collide across names (1 for CONSUMPTION and CHARGE_CONSUMPTION, 2 for
     * RECHARGE and PREPARED_CONSUMPTION, 3 for PRESENTED and ALIPAY_RECHARGE), so two colliding
     * names cannot both appear as case labels of one switch.
     */
    public static final int CHARGE_CONSUMPTION = 1;
    public static final int PREPARED_CONSUMPTION = 2;
    public static final int REFUND = 16;
    //Recharge
    public static final int RECHARGE = 2;
    public static final int ALIPAY_RECHARGE = 3;
    public static final int WECHAT_RECHARGE = 4;
    public static final int BACKGROUND_PRESENTED = 5;
    public static final int RECHARGE_PRESENTED = 6;
    public static final int INTRODUCTION_PRESENTED = 7;
    public static final int REGISTRATION_PRESENTED = 8;
    public static final int PRESENTED = 3;
    public static final int PARKING_CHARGE = 10;
    @SerializedName("sumQuantity")
    public double sumQuantity;
    @SerializedName("money")
    public double money;
    @SerializedName("recordTime")
    public String recordTime;
    @SerializedName("startChargeTime")
    public String startChargeTime;
    @SerializedName("stopChargeTime")
    public String stopChargeTime;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("startBookTime")
    public Date startBookTime;
    @SerializedName("stopBookTime")
    public Date stopBookTime;
    @SerializedName("startParkingTime")
    public Date startParkingTime;
    @SerializedName("stopParkingTime")
    public Date stopParkingTime;
    @SerializedName("pileSn")
    public String pileSn;
    @SerializedName("pointName")
    public String pointName;
    @SerializedName("chargeTime")
    public int chargeTime;
    @SerializedName("bookTime")
    public int bookTime;
    @SerializedName("detailType")
    public int detailType;
    /**
     * totalChargeMoney iterates this list directly, so it must be non-null before that call.
     */
    @SerializedName("chargeMoneys")
    public List<JsonChargeMoney> chargeMoneys;
    @SerializedName("rechargeStatus")
    public int rechargeStatus;
    @SerializedName("tradingType")
    public int tradingType;
    @SerializedName("serviceMoney")
    public double serviceMoney;
    @SerializedName("chargeMoney")
    public double chargeMoney;
    @SerializedName("rechargeMoney")
    public double rechargeMoney;
    @SerializedName("giftMoney")
    public double giftMoney;
    @SerializedName("tradingNo")
    public String tradingNo;
    @SerializedName("tradingLogId")
    public int tradingLogId;
    @SerializedName("bespeakMoney")
    public double bespeakMoney;
    @SerializedName("parkingMoney")
    public double parkingMoney;


    /**
     * Adds the cost of each entry and formats the sum with two decimals; for example costs 1.2 and
     * 3.45 give "4.65", and an empty list gives "0.00". Locale.CHINA gives a dot as the decimal
     * separator.
     */
    public String totalChargeMoney() {
        double totalMoney = 0;
        for (JsonChargeMoney item : chargeMoneys) {
            totalMoney += item.cost;
        }
        return String.format(Locale.CHINA, "%.2f", totalMoney);
    }

    /**
     * Returns the server text unchanged unless it is null or empty, in which case it returns the
     * placeholder " —— " with surrounding spaces.
     */
    public String getStartChargeTime(){
        return (startChargeTime!=null && !"".equals(startChargeTime))?startChargeTime:" —— ";
    }
    /**
     * Same rule as getStartChargeTime, applied to the stop time.
     */
    public String getStopChargeTime(){
        return (stopChargeTime!=null && !"".equals(stopChargeTime))?stopChargeTime:" —— ";
    }

}
