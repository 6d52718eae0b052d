/*
 * Gson response whose "data" key is a list of per-gun charging entries, each with helpers that
 * format its gun number, order status code, and hour, min and sec fields as display text.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class JsonCompanyChargeList extends JsonBase {


    @SerializedName("data")
    public List<chargeRefresh> data;

    public static class chargeRefresh{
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
        @SerializedName("currentDate")
        public String currentDate;
        @SerializedName("devVirtualNo")
        public String devVirtualNo;
        @SerializedName("lastTime")
        public int lastTime;

        public String getPileNum(){
            // Pads one-digit numbers: gunNo 3 gives "#03", gunNo 12 gives "#12".
            return gunNo<10?"#0"+gunNo:"#"+gunNo;
        }

        public String getPerformance(){
            String state;
            // Codes 0 to 4 map to fixed labels in the same numbering as the STATUS constants of
            // JsonChargeRefresh; any other code gets a fallback label.
            switch (orderStatus) {
                case 0:
                    state = "启动中";
                    break;
                case 1:
                    state = "充电中";
                    break;
                case 2:
                    state = "充电结束";
                    break;
                case 3:
                    state = "订单完成";
                    break;
                case 4:
                    state = "启动超时";
                    break;
                default:
                    state = "未知类型";
                    break;
            }
            return state;
        }

        public String getTime(){
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            // GMT keeps the device time zone from shifting the result; e.g. 1 h 5 min 9 s is
            // 3909000 ms and prints "01:05:09". HH is hour of day, so 25 hours prints as "01".
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
            // The L suffixes keep the arithmetic in long.
            return formatter.format((hour * 3600L + min * 60L + sec) * 1000L);
        }

    }



}
