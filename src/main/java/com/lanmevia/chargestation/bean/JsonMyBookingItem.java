/*
 * Holds one booking entry as mapped by Gson, with pile, gun, time and money fields. Two helpers
 * derive display values from the Date fields: the booking length in minutes and a formatted end
 * time. Both dereference stopTime, and the minute helper also startTime, so these must be non-null
 * when either helper is called.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonMyBookingItem {
    @SerializedName("bespeakMoney")
    public double bespeakMoney;
    @SerializedName("serviceEnum")
    public int serviceEnum;
    @SerializedName("orderNo")
    public String orderNo;
    @SerializedName("bespeakStatue")//0预约中 ，1预约完成
    public int bespeakStatue;
    @SerializedName("isOver")
    public int isOver;
    @SerializedName("id")
    public int pointId;
    @SerializedName("stationName")
    public String pointName;
    @SerializedName("communicationSn")
    public String pileSn;
    @SerializedName("pileNum")
    public int pileNum;//桩编号
    @SerializedName("gunNo")
    public int gunNo;//枪编号
    @SerializedName("gunType")
    public int gunType;//直流or 交流0-交流 1-直流
    @SerializedName("startTime")
    public Date startTime;
    @SerializedName("tcuSn")
    public int tcuSn;
    @SerializedName("endTime")
    public Date stopTime;
    @SerializedName("expenseMoney")
    public double expenseMoney;
    @SerializedName("actualAmount")
    public double actualAmount;
    @SerializedName("appointmentFee")
    public double appointmentFee;
    @SerializedName(("priceService"))
    public double priceService;

    /**
     * The difference is in milliseconds despite the local name, then divided by 1000 and by 60
     * with truncation; for example 150,500 ms gives 150 s and then 2 minutes. A stop before the
     * start gives 0 rather than a negative number.
     */
    public int getBookRemainMinutes() {
        int minute;
        long startT = startTime.getTime();
        long stopT = stopTime.getTime();
        if (stopT < startT) {
            minute = 0;
        } else {
            long seconds = stopT - startT;
            minute = (int) (seconds / 1000 / 60);
        }
        return minute;
    }

    /**
     * Pattern "yyyy-MM-dd HH:mm:ss" with a 24-hour clock. It formats stopTime.
     */
    public String getSimpleEndTime(){
        // A new formatter on each call means no formatter instance is shared between callers; the
        // text uses the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
        return df.format(stopTime);
    }
}
