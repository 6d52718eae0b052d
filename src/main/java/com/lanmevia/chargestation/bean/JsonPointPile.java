/*
 * Holds one charging pile as Gson fills it from JSON, passes it between Android components as a
 * Parcelable, and renders its tariff as HTML-styled text for display. pileInfor and gunInfor pick
 * a layout by priceTypeEnum and fill it with String.format. For time-of-use pricing they walk up
 * to twelve start times in tariff to build back-to-back segments that end at 24:00. Both call
 * getInfor, which runs the same walk through priceInfo to find the segment holding the current
 * clock time, stores that segment's price code in the shared field index, and prices the current
 * fee from it.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class JsonPointPile implements Parcelable {
    /**
     * Holds the simple class name, "JsonPointPile".
     */
    public static final String KEY = JsonPointPile.class.getSimpleName();
    /**
     * Printed by pileInfor with two-digit zero padding after #, so pile 5 shows as #05.
     */
    @SerializedName("pileNum") public int pileNum;
    /**
     * Shown by pileInfor as 桩序列号.
     */
    @SerializedName("pileSn") public String pileSn;
    // 电桩性能
    @SerializedName("performance") public String performance;
    // 电桩类型
    @SerializedName("pileType") public int pileType;
    // 电桩状态
    @SerializedName("pileStatue") public int pileStatue;
    // 枪A状态
    @SerializedName("gunA") public int gunA;
    // 枪B状态
    @SerializedName("gunB") public int gunB;
    @SerializedName("bespeakMinutes") public int bespeakMinutes;
    @SerializedName("perMinutes") public int perMinutes;
    @SerializedName("bookMoney") public double bookMoney;
    /**
     * Chooses the tariff layout: PRICE_TYPE_NORMAL (1) gives one flat price, PRICE_TYPE_TIME (2)
     * gives per-segment prices, and any other value gives the 暂不支持 notice in pileInfor and
     * gunInfor.
     */
    @SerializedName("priceTypeEnum") public int priceTypeEnum;
    @SerializedName("isbook") public boolean isbook;
    @SerializedName("bookAvailable") public boolean bookAvailable;
    /**
     * When null, pileInfor and gunInfor return only the unofficial-pile notice. getInfor reads it
     * with no check, so it must be set before getInfor is called.
     */
    @SerializedName("tariff") public JsonPileTariff tariff;
    @SerializedName("isEnabled") public boolean isEnabled;
    /**
     * The 地锁数量 line is added to the rendered text only when this is above 0.
     */
    @SerializedName("groundLockNum") public int groundLockNum;

    //地锁状态
    @SerializedName("lock1") public int lock1;
    @SerializedName("lock2") public int lock2;
    @SerializedName("chargeRate") public String chargeRate;

    // 多枪充电桩信息
    @SerializedName("gunInfos") public List<JsonGunInfor> gunInfos;

    /////////////////////////////
    /////////////////////////////
    // 通用电价
    public static final int PRICE_TYPE_NORMAL = 1;
    // 分时电价
    public static final int PRICE_TYPE_TIME = 2;

    /////////////////////////////
    // 电桩状态
    // 故障
    public static final int PILE_FAULT = 1;
    // 告警
    public static final int PILE_WARN = 2;
    // 空闲
    public static final int PILE_IDLE = 3;
    // 充电
    public static final int PILE_CHARGING = 4;
    // 充电完成
    public static final int PILE_FINISH = 5;
    // 已预定
    public static final int PILE_BESPEAK = 6;
    // 等待连抢充电
    public static final int PILE_WAIT = 7;
    // 离线
    public static final int PILE_OFFLINE = 10;

    /////////////////////////////
    // 枪A/B状态
    // 离线
    public static final int STATUS_OFF_LINE = 0;
    // 故障
    public static final int STATUS_FAULT = 1;
    // 告警
    public static final int STATUS_WARN = 2;
    // 枪锁
    public static final int STATUS_LOCK = 1;
    // 枪连接
    public static final int STATUS_UNLOCK = 2;
    // 空闲
    public static final int STATUS_IDLE = 3;
    // 充电中
    public static final int STATUS_CHARGING = 4;
    // 充电完成
    public static final int STATUS_FINISH = 5;
    // 未知
    public static final int STATUS_UNKNOW = 5;
    // 预约
    public static final int STATUS_BESPEAK = 6;

    // 等待
    public static final int STATUS_WAIT = 7;
    // 离线
    public static final int STATUS_OFFLINE = 10;

    //状态码 8 不存在
    public static final int STATUS_NONE = 8;

    // 枪A
    public static final int GUN_A = 1;
    // 枪B
    public static final int GUN_B = 2;

    /////////////////////////////
    // 电桩类型
    // 直流充电桩
    public static final int PILE_TYPE_DC = 1;
    // 交流单相
    public static final int PILE_TYPE_AC_SINGLE_PHASE = 2;
    // 交流三相
    public static final int PILE_TYPE_AC_THREE_PHASE = 3;
    // 双枪轮流直流充电
    public static final int PILE_TYPE_DC_DOUBLE_GUN_SYN = 4;
    // 双枪直流充电
    public static final int PILE_TYPE_DC_DOUBLE_GUN_ASYN = 5;
    // 双枪交流单相充电
    public static final int PILE_TYPE_AC_DOUBLE_GUN_SINGLE_PHASE = 6;
    // 双枪交流三相充电
    public static final int PILE_TYPE_AC_DOUBLE_GUN_THREE_PHASE = 7;

    // 多枪
    // 多枪直流充电桩
    public static final int PILE_TYPE_DC_MULTI_GUN_SYN = 8;
    // 多枪交流充电桩单相
    public static final int PILE_TYPE_AC_MULTI_GUN_SINGLE_SYN = 9;
    // 多枪交流充电桩三相
    public static final int PILE_TYPE_AC_MULTI_GUN_THREE_SYN = 10;


    /////////////////////////////
    // 充电完成条件
    // 按电量
    public static final int CHARGE_FINISH_BY_ENERGY = 1;
    // 按时间
    public static final int CHARGE_FINISH_BY_TIME = 2;
    // 按金额
    public static final int CHARGE_FINISH_BY_MONEY = 3;
    // 充满，自动结束
    public static final int CHARGE_FINISH_BY_AUTO = 4;

    /**
     * Empty constructor that leaves every field at its default, for instances whose fields are set
     * afterwards, for example by Gson.
     */
    public JsonPointPile() {
    }

    /**
     * Maps priceTypeEnum to its label; any value other than 1 or 2 gives "N/A".
     */
    public String getPriceTypeString() {
        return priceTypeEnum == PRICE_TYPE_NORMAL ?
                "通用电价" :
                priceTypeEnum == PRICE_TYPE_TIME ?
                        "分时电价" :
                        "N/A";
    }

    /**
     * Static lookup from a pileType code to a display name. Only codes 1 to 7 are named, so the
     * multi-gun codes 8 to 10 and any other value give 未知类型.
     */
    public static String getPileType(int type) {
        String name;
        switch (type) {
            case PILE_TYPE_DC:
                name = "直流充电桩";
                break;

            case PILE_TYPE_AC_SINGLE_PHASE:
                name = "单相交流桩";
                break;

            case PILE_TYPE_AC_THREE_PHASE:
                name = "三相交流桩";
                break;

            case PILE_TYPE_DC_DOUBLE_GUN_SYN:
                name = "双枪轮流充直流桩";
                break;

            case PILE_TYPE_DC_DOUBLE_GUN_ASYN:
                name = "双枪同时充直流桩";
                break;

            case PILE_TYPE_AC_DOUBLE_GUN_SINGLE_PHASE:
                name = "双枪单相同充交流桩";
                break;

            case PILE_TYPE_AC_DOUBLE_GUN_THREE_PHASE:
                name = "双枪三相同充交流桩";
                break;
            default:
                name = "未知类型";
        }

        return name;
    }

    /**
     * Flat-price template: %02d pile number, %s serial, %s current fee from getInfor, %s
     * price-type label, and %s common price in orange.
     */
    private String STR_PILE_INFO_1 =
            "<font color='#000000'><big>#%02d</big><br/><br/><small>桩序列号：%s<br/>" +
                    "当前费用：%s<br/>"
                    + "电价类型：%s<br/>" + "电价信息：</font>"
                    + "<font color='#f1a225'>" + "%s" + "</font>" + "<font color='#000000'>元/度</small></font>";
    /**
     * Time-of-use header with the same first four placeholders; pileInfor appends the segment
     * lines after it.
     */
    private String STR_PILE_INFO_2 =
            "<font color='#000000'><big>#%02d</big><br/><br/><small>桩序列号：%s<br/>" +
                    "当前费用：%s<br/>" + "电价类型：%s<br/>" + "分时信息：</small><br/></font>";
    /**
     * Price code of the segment that holds the current time, written by priceInfo and read by
     * getInfor. It is not parcelled, so it starts at 0 in each new instance and keeps its last
     * value between calls.
     */
    private int index = 0;

    /**
     * 获取充电桩列表的充电桩信息
     */
    public String pileInfor() {
        String infor;
        // Without a tariff no fee can be shown, so only the notice is returned and getInfor is
        // never reached.
        if (tariff == null) {
            infor = "<font color='#000000'>非官方电桩不支持显示资费信息</font>";
        } else if (priceTypeEnum == PRICE_TYPE_NORMAL) {
            // 通用电价
            infor = String.format(Locale.CHINA,
                    STR_PILE_INFO_1, pileNum, pileSn, getInfor(), getPriceTypeString(),
                    tariff.getCommonPriceString());

            //判断是否存在地锁
            if (groundLockNum > 0) {
                infor += "<font color='#000000'><small><br/>" +
                        "地锁数量：" + groundLockNum + "</small></font>";
            }
            // parkingFee is scaled by 0.01 and shown with two decimals, so a stored 150 reads 1.50
            // 元/每10分钟.
            double parkingFee = tariff.parkingFee * 0.01;
            infor += "<font color='#000000'><small><br/>" +
                    "停车费用：" + String.format(Locale.CHINA, "%.2f", parkingFee) + " 元/每10分钟</small></font>";
        } else if (priceTypeEnum == PRICE_TYPE_TIME) {
            // 分时电价
            infor = String.format(Locale.CHINA, STR_PILE_INFO_2, pileNum, pileSn, getInfor(), getPriceTypeString());
            // The buffer starts with the formatted header so the segment lines follow it.
            StringBuffer sb = new StringBuffer(infor);

            // Up to twelve segment start times; the first null ends the list.
            String[] startTimes = {
                    tariff.time1StartAt, tariff.time2StartAt,
                    tariff.time3StartAt, tariff.time4StartAt,
                    tariff.time5StartAt, tariff.time6StartAt,
                    tariff.time7StartAt, tariff.time8StartAt,
                    tariff.time9StartAt, tariff.time10StartAt,
                    tariff.time11StartAt, tariff.time12StartAt
            };

            // Price codes line up by position with startTimes, so code i prices the segment that
            // starts at startTimes[i].
            int[] priceCodes = {
                    tariff.time1PriceCode, tariff.time2PriceCode,
                    tariff.time3PriceCode, tariff.time4PriceCode,
                    tariff.time5PriceCode, tariff.time6PriceCode,
                    tariff.time7PriceCode, tariff.time8PriceCode,
                    tariff.time9PriceCode, tariff.time10PriceCode,
                    tariff.time11PriceCode, tariff.time12PriceCode
            };

            // Each segment runs from its start to the next start, or to 24:00 if it is the twelfth
            // slot or the next start is null. With starts {"00:00", "08:00", null, …} this appends
            // 00:00-08:00 with time1PriceCode and 08:00-24:00 with time2PriceCode, then stops. A
            // null first start appends nothing.
            for (int i = 0; i < startTimes.length && startTimes[0] != null; i++) {
                if (i == startTimes.length - 1) {
                    String start = tariff.getSplitTimeString(startTimes[i]);
                    String end = "24:00";
                    appendPriceInfo(sb, start, end, priceCodes[i]);
                } else {
                    if (startTimes[i + 1] == null) {
                        String start = tariff.getSplitTimeString(startTimes[i]);
                        String end = "24:00";
                        appendPriceInfo(sb, start, end, priceCodes[i]);
                        // Slots after the first null are ignored, even if they hold times.
                        break;
                    } else {
                        String start = tariff.getSplitTimeString(startTimes[i]);
                        String end = tariff.getSplitTimeString(startTimes[i + 1]);
                        appendPriceInfo(sb, start, end, priceCodes[i]);
                    }
                }
            }

            infor = sb.toString();

            //判断是否存在地锁
            if (groundLockNum > 0) {
                infor += "<font color='#000000'><small><br/>" +
                        "地锁数量：" + groundLockNum + "</small></font>";
            }
            double parkingFee = tariff.parkingFee * 0.01;

            infor += "<font color='#000000'><small><br/>" +
                    "停车费用：" + String.format(Locale.CHINA, "%.2f", parkingFee) + " 元/每10分钟</small></font>";
        } else {
            // Reached when a tariff exists but the price type is neither 1 nor 2.
            infor = "<font color='#000000'>暂不支持显示该资费策略</font>";
        }


        return infor;
    }

    /**
     * Per-gun flat template: %2d pads the gun number with a space, so gun 3 shows as 枪 3, followed
     * by current fee, price-type label and common price.
     */
    private String STR_PILE_INFO_GUNS_1 =
            "<font color='#000000'><big>枪%2d</big><br/><small>当前费用：%s<br/>" +
                    "电价类型：%s<br/>" + "电价信息：</font>"
                    + "<font color='#f1a225'>" + "%s" + "</font>" + "<font color='#000000'>元/度</small></font>";
    /**
     * Per-gun time-of-use header; gunInfor appends the segment lines after it.
     */
    private String STR_PILE_INFO_GUNS_2 =
            "<font color='#000000'><big>枪%2d</big><br/><small>当前费用：%s<br/>" +
                    "电价类型：%s<br/>" + "分时信息：</small><br/></font>";

    /**
     * 获取对应枪的电桩信息
     */
    public String gunInfor(int gunNum) {
        String infor;
        // Same flow as pileInfor, but the per-gun templates show the gun number in place of the
        // pile number and serial.
        if (tariff == null) {
            infor = "<font color='#000000'>非官方电桩不支持显示资费信息</font>";
        } else if (priceTypeEnum == PRICE_TYPE_NORMAL) {
            // 通用电价
            infor = String.format(Locale.CHINA,
                    STR_PILE_INFO_GUNS_1, gunNum, getInfor(), getPriceTypeString(),
                    tariff.getCommonPriceString());

            //判断是否存在地锁
            if (groundLockNum > 0) {
                infor += "<font color='#000000'><small><br/>" +
                        "地锁数量：" + groundLockNum + "</small></font>";
            }
            double parkingFee = tariff.parkingFee * 0.01;
            infor += "<font color='#000000'><small><br/>" +
                    "停车费用：" + String.format(Locale.CHINA, "%.2f", parkingFee) + " 元/每10分钟</small></font>";
        } else if (priceTypeEnum == PRICE_TYPE_TIME) {
            // 分时电价
            infor = String.format(Locale.CHINA, STR_PILE_INFO_GUNS_2, gunNum, getInfor(), getPriceTypeString());
            StringBuffer sb = new StringBuffer(infor);

            String[] startTimes = {
                    tariff.time1StartAt, tariff.time2StartAt,
                    tariff.time3StartAt, tariff.time4StartAt,
                    tariff.time5StartAt, tariff.time6StartAt,
                    tariff.time7StartAt, tariff.time8StartAt,
                    tariff.time9StartAt, tariff.time10StartAt,
                    tariff.time11StartAt, tariff.time12StartAt
            };

            int[] priceCodes = {
                    tariff.time1PriceCode, tariff.time2PriceCode,
                    tariff.time3PriceCode, tariff.time4PriceCode,
                    tariff.time5PriceCode, tariff.time6PriceCode,
                    tariff.time7PriceCode, tariff.time8PriceCode,
                    tariff.time9PriceCode, tariff.time10PriceCode,
                    tariff.time11PriceCode, tariff.time12PriceCode
            };

            // Same segment walk as in pileInfor, ending each open segment at 24:00.
            for (int i = 0; i < startTimes.length && startTimes[0] != null; i++) {
                if (i == startTimes.length - 1) {
                    String start = tariff.getSplitTimeString(startTimes[i]);
                    String end = "24:00";
                    appendPriceInfo(sb, start, end, priceCodes[i]);
                } else {
                    if (startTimes[i + 1] == null) {
                        String start = tariff.getSplitTimeString(startTimes[i]);
                        String end = "24:00";
                        appendPriceInfo(sb, start, end, priceCodes[i]);
                        break;
                    } else {
                        String start = tariff.getSplitTimeString(startTimes[i]);
                        String end = tariff.getSplitTimeString(startTimes[i + 1]);
                        appendPriceInfo(sb, start, end, priceCodes[i]);
                    }
                }
            }

            infor = sb.toString();

            //判断是否存在地锁
            if (groundLockNum > 0) {
                infor += "<font color='#000000'><small><br/>" +
                        "地锁数量：" + groundLockNum + "</small></font>";
            }
            // Same 0.01 scaling as in pileInfor, so 150 shows as 1.50.
            double parkingFee = tariff.parkingFee * 0.01;

            infor += "<font color='#000000'><small><br/>" +
                    "停车费用：" + String.format(Locale.CHINA, "%.2f", parkingFee) + " 元/每10分钟</small></font>";
        } else {
            infor = "<font color='#000000'>暂不支持显示该资费策略</font>";
        }


        return infor;
    }


    /**
     * 获取电价
     */
    public String getInfor() {
        // priceInfo does not write to this buffer; the loop below runs only to set index.
        StringBuffer sb = new StringBuffer();
        String[] startTimes = {
                tariff.time1StartAt, tariff.time2StartAt,
                tariff.time3StartAt, tariff.time4StartAt,
                tariff.time5StartAt, tariff.time6StartAt,
                tariff.time7StartAt, tariff.time8StartAt,
                tariff.time9StartAt, tariff.time10StartAt,
                tariff.time11StartAt, tariff.time12StartAt
        };

        int[] priceCodes = {
                tariff.time1PriceCode, tariff.time2PriceCode,
                tariff.time3PriceCode, tariff.time4PriceCode,
                tariff.time5PriceCode, tariff.time6PriceCode,
                tariff.time7PriceCode, tariff.time8PriceCode,
                tariff.time9PriceCode, tariff.time10PriceCode,
                tariff.time11PriceCode, tariff.time12PriceCode
        };
        // Same segment walk as pileInfor, but each segment goes to priceInfo, which sets index
        // when the current time falls inside it. Segments are checked in order and both bounds are
        // inclusive, so at a shared boundary the later one wins: with 00:00-08:00 at code 1 and
        // 08:00-24:00 at code 2, 08:00 gives 800, both match, and index ends as 2. If no segment
        // matches, index keeps the value left by an earlier call.
        for (int i = 0; i < startTimes.length && startTimes[0] != null; i++) {
            if (i == startTimes.length - 1) {
                String start = tariff.getSplitTimeString(startTimes[i]);
                String end = "24:00";
                index = priceInfo(sb, start, end, priceCodes[i]);
            } else {
                if (startTimes[i + 1] == null) {
                    String start = tariff.getSplitTimeString(startTimes[i]);
                    String end = "24:00";
                    index = priceInfo(sb, start, end, priceCodes[i]);
                    break;
                } else {
                    String start = tariff.getSplitTimeString(startTimes[i]);
                    String end = tariff.getSplitTimeString(startTimes[i + 1]);
                    index = priceInfo(sb, start, end, priceCodes[i]);
                }
            }
        }

        String infor;
        // The flat type takes its energy price from getCommonPriceString and only the service fee
        // from index; the time-of-use type and any other type take both from index.
        if (priceTypeEnum == PRICE_TYPE_NORMAL) {
            infor = tariff.getCommonPriceString() + "元/度 服务费:" +tariff.getSplitTimeServicePriceInfo(index) + tariff.getServiceType();
        } else if (priceTypeEnum == PRICE_TYPE_TIME) {
            infor = tariff.getSplitTimePriceInfo(index) + "元/度 服务费:" +tariff.getSplitTimeServicePriceInfo(index) + tariff.getServiceType();
        } else {
            infor = tariff.getSplitTimePriceInfo(index) + "元/度 服务费:" +tariff.getSplitTimeServicePriceInfo(index) + tariff.getServiceType();
        }

        return infor;
    }

    /**
     * Turns "HH:MM" into an HHMM integer by dropping the colon, for example "08:30" to 830 and
     * "24:00" to 2400, so numeric order matches clock order.
     */
    private int priceInfo(StringBuffer sb, String start, String end, int priceCode) {
        int priceCodes = Integer.parseInt(start.replace(":",""));
        int priceCodet = Integer.parseInt(end.replace(":",""));

        // 从Calendar对象中获得当前时间
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取小时
        int mMinute = c.get(Calendar.MINUTE);// 获取分钟
        // The current time is built the same way: the hour unpadded, then a two-digit minute. So
        // 9:05 becomes "905" and then 905; without the minute padding it would be 95.
        String hour = mHour+"";
        String mi = mMinute+"";
        if(mi.length()==1){
            mi = "0" + mMinute;
        }
        String time = hour+mi;
        int time1=Integer.parseInt(time);//当前时间

        // A match overwrites index with this segment's code; a miss leaves index unchanged.
        if(priceCodes <= time1 && time1 <= priceCodet){
            index=priceCode;
        }
        return index;
    }

    /**
     * Appends one segment line: start-end, the electricity price for priceCode in orange, then the
     * service fee in orange and the service type, each part ending in a line break.
     */
    private void appendPriceInfo(StringBuffer sb, String start, String end, int priceCode) {
        sb.append("<font color='#000000'><small>"+start+"</small>");
        sb.append("-");
        sb.append("<small>" + end + "</small>");
        sb.append("<small> 电费:</small>");
        sb.append(" </font><font color='#f1a225'>");
        sb.append("<small>" + tariff.getSplitTimePriceInfo(priceCode) + "</small></font>");
        sb.append("<font color='#000000'><small>元/度<br/></small>");
        sb.append("<small> 服务费:</small>");
        sb.append(" </font><font color='#f1a225'>");
        sb.append("<small>" + tariff.getSplitTimeServicePriceInfo(priceCode) + "</small>");
        sb.append("<small></font><font color='#000000'>" + tariff.getServiceType() + "<br/></small></font>");

        int priceCodes = Integer.parseInt(start.replace(":",""));
        int priceCodet = Integer.parseInt(end.replace(":",""));

        // 从Calendar对象中获得当前时间
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取小时
        int mMinute = c.get(Calendar.MINUTE);// 获取分钟
        String hour = mHour+"";
        String mi = mMinute+"";
        String time = hour+mi;
        int time1=Integer.parseInt(time);//当前时间
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcel values are read back by position, so this order must match the Parcel constructor
     * exactly. Each boolean goes as one byte, 1 for true.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pileNum);
        dest.writeString(this.pileSn);
        dest.writeString(this.performance);
        dest.writeInt(this.pileType);
        dest.writeInt(this.pileStatue);
        dest.writeInt(this.gunA);
        dest.writeInt(this.gunB);
        dest.writeInt(this.bespeakMinutes);
        dest.writeInt(this.perMinutes);
        dest.writeDouble(this.bookMoney);
        dest.writeInt(this.priceTypeEnum);
        dest.writeByte(this.isbook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bookAvailable ? (byte) 1 : (byte) 0);
        // tariff is written as a nested Parcelable; the constructor reads it back with
        // JsonPileTariff's class loader.
        dest.writeParcelable(this.tariff, flags);
        dest.writeByte(this.isEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.groundLockNum);
        dest.writeInt(this.lock1);
        dest.writeInt(this.lock2);
        dest.writeString(this.chargeRate);
        // gunInfos is written as a typed list and rebuilt with JsonGunInfor.CREATOR. The HTML
        // templates and index are not written.
        dest.writeTypedList(this.gunInfos);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; any non-zero byte becomes true.
     */
    protected JsonPointPile(Parcel in) {
        this.pileNum = in.readInt();
        this.pileSn = in.readString();
        this.performance = in.readString();
        this.pileType = in.readInt();
        this.pileStatue = in.readInt();
        this.gunA = in.readInt();
        this.gunB = in.readInt();
        this.bespeakMinutes = in.readInt();
        this.perMinutes = in.readInt();
        this.bookMoney = in.readDouble();
        this.priceTypeEnum = in.readInt();
        this.isbook = in.readByte() != 0;
        this.bookAvailable = in.readByte() != 0;
        this.tariff = in.readParcelable(JsonPileTariff.class.getClassLoader());
        this.isEnabled = in.readByte() != 0;
        this.groundLockNum = in.readInt();
        this.lock1 = in.readInt();
        this.lock2 = in.readInt();
        this.chargeRate = in.readString();
        this.gunInfos = in.createTypedArrayList(JsonGunInfor.CREATOR);
    }

    /**
     * Parcelable factory that Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<JsonPointPile> CREATOR = new Parcelable.Creator<JsonPointPile>() {
        @Override public JsonPointPile createFromParcel(Parcel source) {
            return new JsonPointPile(source);
        }

        @Override public JsonPointPile[] newArray(int size) {
            return new JsonPointPile[size];
        }
    };
}
