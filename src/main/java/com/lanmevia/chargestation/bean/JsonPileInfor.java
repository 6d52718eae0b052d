/*
 * Describes one charging pile, parsed by Gson from JSON and carried between Android components as
 * a Parcelable. Several JSON keys fill fields with other names: id fills pileNum, deviceType fills
 * pileType and status fills pileStatue. Two sets of int status codes are declared with the same
 * values. writeToParcel and the Parcel constructor list the fields in one shared order that
 * differs from the declaration order, and the gun list travels as a typed list built with
 * JsonGunInfor.CREATOR.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 桩信息
 */
public class JsonPileInfor implements Parcelable {

    public static final int PILE_FAULT = 1;     //故障
    public static final int PILE_WARN = 2;      //告警
    public static final int PILE_IDLE = 3;        //空闲
    public static final int PILE_CHARGING = 4;     //充电中
    public static final int PILE_STOP = 8;        //停运
    public static final int PILE_OFFLINE = 10;   //通信中断

    /**
     * These codes repeat the PILE_ values one for one (1, 2, 3, 4, 8, 10), so an int equal to one
     * STATUS_ code also equals its PILE_ counterpart.
     */
    public static final int STATUS_FAULT = 1;        //故障
    public static final int STATUS_WARN = 2;         //告警
    public static final int STATUS_IDLE = 3;         //空闲
    public static final int STATUS_CHARGING = 4;     //充电中
    public static final int STATUS_STOP = 8;        //停运
    public static final int STATUS_OFFLINE = 10;   //通信中断

    @SerializedName("id")
    public int pileNum;             //桩编码
    @SerializedName("name")
    public String name;               //桩名称
    @SerializedName("pileSn")
    public String pileSn;             //桩号
    @SerializedName("stationName")
    public String stationName;       //充电站名字
    @SerializedName("current")
    public double current;               //电流
    @SerializedName("power")
    public double power;             //功率
    @SerializedName("minVoltage")
    public double minVoltage;        //最小充电电压
    @SerializedName("maxVoltage")
    public double maxVoltage;        //最大充电电压
    @SerializedName("currentPrice")
    public double currentPrice;      //电费单价
    @SerializedName("deviceType")
    public int pileType;            //桩类型
    @SerializedName("status")
    public int pileStatue;          //桩状态
    /**
     * agentId and feeId are longs, parcelled with writeLong and readLong. Reading either as an int
     * would shift every value read after it.
     */
    @SerializedName("agentId")
    public long agentId;            //代理商编码
    @SerializedName("vendorName")
    public String vendorName;          //厂商名
    /**
     * Parcelled with writeTypedList and rebuilt with JsonGunInfor.CREATOR, so a null list comes
     * back null and an empty list comes back empty.
     */
    @SerializedName("list")
    public List<JsonGunInfor> gunInfos;   //充电枪列表
    @SerializedName("appointmentId")
    public int appointmentId;
    @SerializedName("appointmentFlag")
    public int appointmentFlag; //设备预约标志
    @SerializedName("feeId")
    public long feeId;              //桩费用方案编码

    public JsonPileInfor() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, stationName, pileNum, pileSn, the
     * four doubles, pileType, currentPrice, pileStatue, vendorName, feeId, agentId, appointmentId,
     * gunInfos, then appointmentFlag. A new field must be added at the same place in both methods.
     */
    protected JsonPileInfor(Parcel in) {
        this.name = in.readString();
        this.stationName = in.readString();
        this.pileNum = in.readInt();
        this.pileSn = in.readString();
        this.current = in.readDouble();
        this.power = in.readDouble();
        this.minVoltage = in.readDouble();
        this.maxVoltage = in.readDouble();
        this.pileType = in.readInt();
        this.currentPrice = in.readDouble();
        this.pileStatue = in.readInt();
        this.vendorName = in.readString();
        this.feeId = in.readLong();
        this.agentId = in.readLong();
        this.appointmentId = in.readInt();
        this.gunInfos = in.createTypedArrayList(JsonGunInfor.CREATOR);
        this.appointmentFlag = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.stationName);
        dest.writeInt(this.pileNum);
        dest.writeString(this.pileSn);
        dest.writeDouble(this.current);
        dest.writeDouble(this.power);
        dest.writeDouble(this.minVoltage);
        dest.writeDouble(this.maxVoltage);
        dest.writeInt(this.pileType);
        dest.writeDouble(this.currentPrice);
        dest.writeInt(this.pileStatue);
        dest.writeString(this.vendorName);
        dest.writeLong(this.feeId);
        dest.writeLong(this.agentId);
        dest.writeInt(this.appointmentId);
        dest.writeTypedList(this.gunInfos);
        // appointmentFlag comes after the gun list. Moving it in only one of the two methods would
        // misread it and everything after it.
        dest.writeInt(this.appointmentFlag);
    }

    public static final Creator<JsonPileInfor> CREATOR = new Creator<JsonPileInfor>() {
        @Override
        public JsonPileInfor createFromParcel(Parcel source) {
            return new JsonPileInfor(source);
        }

        @Override
        public JsonPileInfor[] newArray(int size) {
            return new JsonPileInfor[size];
        }
    };
}
