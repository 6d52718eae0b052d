/*
 * Models a charging pile as returned by a QR scan or a pile list, with a nested tariff, gun and
 * ground-lock state, and a list of related piles, and carries it as a Parcelable.
 * tariffInformation builds an HTML snippet from the serial number, the performance text, a booking
 * label chosen by the caller's flag, and the tariff. For time-of-use tariffs it adds one line per
 * period through appendPriceInfo and getSplitTimeString. The pile-type helpers sort pileType codes
 * into single-gun, double-gun, DC and AC groups. writeToParcel and the Parcel constructor copy
 * only this class's own fields, in one shared order.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 此类为扫描二维码、桩列表主要返回结果
 */
public class JsonQrScan extends JsonBase implements Parcelable {

    /**
     * Constant tag string. tariffInformation compares its flag only against CHOOSE_PILE, so
     * BOOK_PILE or any other value shows the booking label.
     */
    public static final String KEY = "JsonQrScan";
    public static final int BOOK_PILE = 0;      // 预约返回
    public static final int CHOOSE_PILE = 1;    // 选择桩返回


    @SerializedName("id")
    public int id;
    @SerializedName("pileSn")
    public String pileSn;
    @SerializedName("address")
    public String address;
    @SerializedName("stationId")
    public int stationId;
    @SerializedName("pointName")
    public String pointName;


    // 电桩对应电桩图片[以缩略图作为展示]
    public List<String> imageURLs;

    /**
     * Parcelled with writeParcelable, so JsonPileTariff must be Parcelable. It may be null, which
     * tariffInformation reports as a load failure.
     */
    @SerializedName("tariff")
    public JsonPileTariff tariff;
    @SerializedName("pileType")
    public int pileType;// /对应桩的类型  1. 直流  2 交流 3. 独立  4.充电枪     5：直流带充电枪  6：交流带枪  7：交流独立带充电枪  8：交直流独立 9：混合桩 10 混合独立充电桩

    @SerializedName("pileStatue")
    public int pileStatue;  // /对应桩的状态  0. offline 1.离线   2 告警  3. 故障  4.可用     5：充电中  6：预约
    @SerializedName("gunA")
    public int gunA;    //0 空闲, 1 已占用,  2 故障
    @SerializedName("gunB")
    public int gunB;
    @SerializedName("isConnect")
    public boolean isConnect;   //  用于电桩是否和平台链接  ，不为true,就是没有网络连接到平台的
    @SerializedName("performance")
    public String performance;      //在线  离线

    @SerializedName("bespeakMinutes")
    public int bespeakMinutes;  //预约支持分钟数

    // 这个是集合列表的桩
    @SerializedName("compares")
    public List<JsonQrScan> compares;


    @SerializedName("bookSupport")
    public boolean bookSupport; //是否支持预约

    @SerializedName("bookMoney")
    public double bookMoney; //预约金额  单位元(前端特殊处理过的，需要注意)
    @SerializedName("balance")
    public double balance; //用户余额   单位 元



    @SerializedName("perMinutes")
    public int perMinutes; //每分钟充电费用 单位为分
    @SerializedName("priceTypeEnum")
    public int priceTypeEnum;//电价类型 1 通用， 2 分时 3 其它

    @SerializedName("isBookedOther")
    public boolean isBookedOther;   //当前网桩已经被预约

    // 完善扫码的字段
    @SerializedName("chargeSpeed")
    public String chargeSpeed;
    @SerializedName("chargeGun")
    public String chargeGun;
    @SerializedName("chargeMethod")
    public String chargeMethod;
    @SerializedName("chargeLimit")
    public String chargeLimit;

    // 地锁信息
    @SerializedName("groundLockNum")
    public int groundLockNum;

    @SerializedName("lock1")
    public int lock1;
    @SerializedName("lock2")
    public int lock2;

    @SerializedName("isUnLocked")
    public boolean isUnLocked;

    // 枪的集合
    @SerializedName("gunInfos")
    public List<JsonGunInfor> gunInfos;

    public JsonQrScan() {
    }

    /**
     * Maps priceTypeEnum 1 and 2 to their labels; 3 or any other value gives "N/A".
     */
    public String getPriceTypeString() {
        return priceTypeEnum == 1 ? "通用电价" : priceTypeEnum == 2 ? "分时电价" : "N/A";
    }

    /**
     * 桩起费显示信息
     */
    public String tariffInformation(int bookFlag) {
        // Chooses the text first by whether a tariff exists, then by priceTypeEnum. A null tariff
        // gives the retry message. Type 1 fills the single-rate template. Type 2 fills the
        // time-of-use template and appends one line per period. Any other type gives the
        // not-supported message. bookFlag only switches the booking label: CHOOSE_PILE means not
        // booked, any other value means booking.
        String tariffInfor;
        final String STR_PILE_INFO_1 = "序列号：%s<br/>" +
                "类    型：%s<br/>" +
                "预    约：%s<br/>" +
                "收    费：%s<br/>" +
                "费    率：<font color='red'>%s</font>元/度";

        // This template ends at the rate heading; the per-period lines appended after it supply
        // the rates.
        final String STR_PILE_INFO_2 = "序列号：%s<br/>" +
                "类    型：%s<br/>" +
                "预    约：%s<br/>" +
                "收    费：%s<br/>" +
                "费    率：<br/>";

        if (tariff != null) {
            if (priceTypeEnum == 1) {
                if (bookFlag == CHOOSE_PILE) {
                    tariffInfor = String.format(STR_PILE_INFO_1, pileSn, performance, "未预约", getPriceTypeString(), tariff.getCommonPriceString());
                } else {
                    tariffInfor = String.format(STR_PILE_INFO_1, pileSn, performance, "预约中", getPriceTypeString(), tariff.getCommonPriceString());
                }
            } else if (priceTypeEnum == 2) {
                if (bookFlag == CHOOSE_PILE) {
                    tariffInfor = String.format(STR_PILE_INFO_2, pileSn, performance, "未预约", getPriceTypeString(), tariff.getCommonPriceString());
                } else {
                    tariffInfor = String.format(STR_PILE_INFO_2, pileSn, performance, "预约中", getPriceTypeString(), tariff.getCommonPriceString());
                }
                // The period lines are appended to the already filled template, so the result is
                // the template text followed by one line per period.
                StringBuffer sb = new StringBuffer(tariffInfor);
                // The twelve start times and twelve price codes are paired by position, so period
                // i starts at timeSpans[i] and is priced by code prices[i].
                String[] timeSpans = {tariff.time1StartAt, tariff.time2StartAt, tariff.time3StartAt, tariff.time4StartAt,
                        tariff.time5StartAt, tariff.time6StartAt, tariff.time7StartAt, tariff.time8StartAt,
                        tariff.time9StartAt, tariff.time10StartAt, tariff.time11StartAt, tariff.time12StartAt};

                int[] prices = {tariff.time1PriceCode, tariff.time2PriceCode, tariff.time3PriceCode, tariff.time4PriceCode,
                        tariff.time5PriceCode, tariff.time6PriceCode, tariff.time7PriceCode, tariff.time8PriceCode,
                        tariff.time9PriceCode, tariff.time10PriceCode, tariff.time11PriceCode, tariff.time12PriceCode};
                // 根据索引，获取时间段索引，然后拼接在sb后边
                for (int i = 0; i < timeSpans.length; i++) {
                    // If the first start time is null there are no periods, so nothing is appended
                    // and only the template remains.
                    if (timeSpans[0] == null) break;

                    // Each period ends where the next one starts. The last slot, or any slot whose
                    // next start is null, ends at 24:00 and ends the list. Example: starts 00:00
                    // and 08:00 with codes 1 and 2 and a null third start give "00:00-08:00" at
                    // code 1 and "08:00-24:00" at code 2. Start times after the first null are
                    // never read.
                    if (i == timeSpans.length - 1) {
                        appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), "24:00", prices[i]);
                    } else if (timeSpans[i + 1] == null) {
                        appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), "24:00", prices[i]);
                        break;
                    } else {
                        appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), getSplitTimeString(timeSpans[i + 1]), prices[i]);
                    }
                }

                tariffInfor = sb.toString();
            } else {
                tariffInfor = "非官方电桩不支持显示资费信息";
            }
        } else {
            tariffInfor = "获取数据失败，请重试";
        }
        return tariffInfor;
    }

    // 分时定价代码整理
    private void appendPriceInfo(StringBuffer sb, String start, String end, int priceIndex) {
        // Adds one indented HTML line of the form "start-end rate元/度". The rate text comes from
        // the tariff by price code, so tariff must be non-null; tariffInformation only calls this
        // inside its non-null branch.
        sb.append("&emsp;&emsp;&emsp;&emsp;").append(start).append("-").append(end);
        sb.append(" <font color='red'>").append(tariff.getSplitTimePriceInfo(priceIndex));
        sb.append("</font>元/度<br/>");
    }


    // 获取时间字符串中的 HH:mm 部分
    private String getSplitTimeString(String splitTime) {
        // Expects a timestamp whose characters 11 to 15 are HH:mm, as in "yyyy-MM-dd HH:mm:ss".
        // Null input, or a string shorter than 17 characters, yields the format-error text instead
        // of throwing.
        String time = "格式错误";
        if (splitTime != null && splitTime.length() >= 17) {
            time = splitTime.substring(11, 16);
        }
        return time;
    }

    // 页面是否需要显示开锁
    // 有地锁、尚未开锁、地锁1或2状态为1
    public boolean isNeedOpenLock() {
        // All three conditions must hold: at least one ground lock, not yet unlocked, and lock1 or
        // lock2 equal to 1.
        return groundLockNum > 0 && !isUnLocked && (lock1 == 1 || lock2 == 1);
    }

    // 是否是双枪
    public boolean isDoubleGun() {
        //    1. 直流  2 交流 3. 独立  4.充电枪     5：直流带充电枪  6：交流带枪  7：交流独立带充电枪  9：混合桩 10 混合独立充电桩
        return pileType == 5 || pileType == 4 || pileType == 6 || pileType == 7;
    }

    // 是否有直流桩
    public boolean isDcCharging() {
        // True for codes 1, 4, 5 and 8. Codes 4 and 5 also count as double-gun, and code 8 appears
        // in no other helper.
        return pileType == 1 || pileType == 5 || pileType == 4 || pileType == 8;
    }

    // 是否有交流桩
    public boolean isAcCharging() {
        // True for codes 2, 3, 6, 7, 9 and 10. None of these overlap isDcCharging's codes, so a
        // pile is never both DC and AC, and codes outside 1 to 10 are neither.
        return pileType == 2 || pileType == 3 || pileType == 6 || pileType == 7 || pileType == 9 || pileType == 10;
    }

    // 是否是单枪
    // 直流桩,交流桩,独立桩
    public boolean isSingleGun() {
        // Covers codes 1 to 3 only. These never overlap the double-gun codes 4 to 7, and codes 8
        // to 10 count as neither single nor double.
        return pileType == 1 || pileType == 2 || pileType == 3;
    }

    @Override
    public int describeContents() {
        // None of the written fields is a file descriptor, so no special-content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. Fields inherited from
        // JsonBase are not written, so an unparceled copy does not carry them.
        dest.writeInt(id);
        dest.writeString(pileSn);
        dest.writeString(address);
        dest.writeInt(stationId);
        dest.writeString(pointName);
        dest.writeStringList(imageURLs);
        dest.writeParcelable(tariff, flags);
        dest.writeInt(pileType);
        dest.writeInt(pileStatue);
        dest.writeInt(gunA);
        dest.writeInt(gunB);
        dest.writeByte((byte) (isConnect ? 1 : 0));
        dest.writeString(performance);
        dest.writeInt(bespeakMinutes);
        // Each nested pile is written through its own writeToParcel, so the list recurses into
        // every element's compares. A null list is written as a marker and reads back as null.
        dest.writeTypedList(compares);
        dest.writeByte((byte) (bookSupport ? 1 : 0));
        dest.writeDouble(bookMoney);
        dest.writeDouble(balance);
        dest.writeInt(perMinutes);
        dest.writeInt(priceTypeEnum);
        dest.writeByte((byte) (isBookedOther ? 1 : 0));
        dest.writeString(chargeSpeed);
        dest.writeString(chargeGun);
        dest.writeString(chargeMethod);
        dest.writeString(chargeLimit);
        dest.writeInt(groundLockNum);
        dest.writeInt(lock1);
        dest.writeInt(lock2);
        dest.writeByte((byte) (isUnLocked ? 1 : 0));
        dest.writeTypedList(gunInfos);
    }

    protected JsonQrScan(Parcel in) {
        id = in.readInt();
        pileSn = in.readString();
        address = in.readString();
        stationId = in.readInt();
        pointName = in.readString();
        // Returns null when a null list was written, so imageURLs may be null after unparceling.
        imageURLs = in.createStringArrayList();
        tariff = in.readParcelable(JsonPileTariff.class.getClassLoader());
        pileType = in.readInt();
        pileStatue = in.readInt();
        gunA = in.readInt();
        gunB = in.readInt();
        isConnect = in.readByte() != 0;
        performance = in.readString();
        bespeakMinutes = in.readInt();
        // Rebuilds nested piles through this class's CREATOR, and gunInfos below through
        // JsonGunInfor's, matching the writeTypedList calls in writeToParcel.
        compares = in.createTypedArrayList(JsonQrScan.CREATOR);
        bookSupport = in.readByte() != 0;
        bookMoney = in.readDouble();
        balance = in.readDouble();
        perMinutes = in.readInt();
        priceTypeEnum = in.readInt();
        isBookedOther = in.readByte() != 0;
        chargeSpeed = in.readString();
        chargeGun = in.readString();
        chargeMethod = in.readString();
        chargeLimit = in.readString();
        groundLockNum = in.readInt();
        lock1 = in.readInt();
        lock2 = in.readInt();
        isUnLocked = in.readByte() != 0;
        gunInfos = in.createTypedArrayList(JsonGunInfor.CREATOR);
    }

    /**
     * Framework entry point: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls.
     */
    public static final Creator<JsonQrScan> CREATOR = new Creator<JsonQrScan>() {
        @Override
        public JsonQrScan createFromParcel(Parcel in) {
            return new JsonQrScan(in);
        }

        @Override
        public JsonQrScan[] newArray(int size) {
            return new JsonQrScan[size];
        }
    };
}
