/*
 * Holds one charging point as parsed from JSON by Gson: location, counters, charger-type flags,
 * gun counts and an image list. It also carries that point between Android components as a
 * Parcelable. Gson fills the public fields by the keys in their annotations. The Parcel
 * constructor and writeToParcel copy the same fields in one fixed order, and CREATOR rebuilds
 * instances through that constructor. The distance field has no key annotation and is the last
 * value in the parcel.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonPointsOverview implements Parcelable {

    /**
     * Taken at runtime from the class name rather than written as a literal.
     */
    public static final String KEY = JsonPointsOverview.class.getSimpleName();

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("latitude")
    public double lat;
    @SerializedName("longitude")
    public double lng;
    @SerializedName("detailsAddress")
    public String address;
    @SerializedName("collectionFlag")
    public boolean isCollection;
    @SerializedName("count4Favorite")
    public int count4Favorite;
    @SerializedName("count4Comment")
    public int count4Comment;


    @SerializedName("isPraise")
    public boolean isPraise;
    @SerializedName("count4Praise")
    public int count4Praise;



    /**
     * count4Pile, idleNum and available are kept exactly as sent; nothing in this class checks
     * that they agree with each other.
     */
    @SerializedName("count4Pile")
    public int count4Pile;
    @SerializedName("idleNum")
    public int idleNum;
    @SerializedName("available")
    public int available;
    @SerializedName("isFree")
    public boolean isFree;
    @SerializedName("isOpening")
    public boolean isOpening;


    @SerializedName("bookSupport")
    public boolean bookSupport;
    @SerializedName("pointType")
    public String pointType;    // 类型为: 场| 站
    @SerializedName("agentId")
    public int operatorId;      // 运营商ID

    @SerializedName("agentName")
    public String agentName;    // 运营商名称

    @SerializedName("slowCharge")
    public boolean isSlow;
    @SerializedName("fastCharge")
    public boolean isFast;
    @SerializedName("superCharge")
    public boolean isSuper;

    @SerializedName("flag4Confirm")
    public int flag4Confirm;


    @SerializedName("isOnline")
    public boolean isOnline;

    @SerializedName("mark")
    public String mark;     // 附加信息，判断是否是企桩

    @SerializedName("status")
    public int stationStatus;   // 站点状态

    @SerializedName("type")
    public int type;    // 类型  0：公共建筑   1:路边停车位   9:政府机关事业单位

    @SerializedName("servicePhone")
    public String servicePhone; // 客服热线


    @SerializedName("chargerPonitFlag")
    public int chargerPonitFlag;    // 用于申请桩的管理员信息:0：普通站/桩，1：申请成功站/桩，2，申请中的站/桩
    /**
     * The AC and DC gun totals and idle counts are independent fields; no code here derives one
     * from another or from stationPileNum.
     */
    @SerializedName("acGunIdleCount")
    public int acGunIdleCount;
    @SerializedName("dcGunIdleCount")
    public int dcGunIdleCount;
    @SerializedName("acGunCount")
    public int acGunCount;
    @SerializedName("dcGunCount")
    public int dcGunCount;
    @SerializedName("stationPileNum")
    public int stationPileNum;

    @SerializedName("list")
    public List<imageUrl> imagelist;


    // 相关的图片
    public static class imageUrl implements Serializable {
        /**
         * Each image entry carries only its path. The class is Serializable rather than
         * Parcelable, so writeList stores each entry through Java serialization inside the parcel.
         */
        @SerializedName("imgPath")
        public String imgPath;
    }

    public JsonPointsOverview() {
    }

    /**
     * Written after the image list and read back last, so any new parcelled field must go in the
     * same relative position in both writeToParcel and the Parcel constructor.
     */
    public  float distance;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * in one method but not the other shifts every later read. Booleans come back from single
     * bytes, and any non-zero byte is true.
     */
    protected JsonPointsOverview(Parcel in) {
        id = in.readInt();
        name = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        address = in.readString();
        isCollection = in.readByte() != 0;
        count4Favorite = in.readInt();
        count4Comment = in.readInt();
        isPraise = in.readByte() != 0;
        count4Praise = in.readInt();
        count4Pile = in.readInt();
        idleNum = in.readInt();
        available = in.readInt();
        isFree = in.readByte() != 0;
        isOpening = in.readByte() != 0;
        bookSupport = in.readByte() != 0;
        pointType = in.readString();
        operatorId = in.readInt();
        agentName = in.readString();
        isSlow = in.readByte() != 0;
        isFast = in.readByte() != 0;
        isSuper = in.readByte() != 0;
        flag4Confirm = in.readInt();
        isOnline = in.readByte() != 0;
        mark = in.readString();
        stationStatus = in.readInt();
        type = in.readInt();
        servicePhone = in.readString();
        chargerPonitFlag = in.readInt();
        acGunIdleCount = in.readInt();
        dcGunIdleCount = in.readInt();
        acGunCount = in.readInt();
        dcGunCount = in.readInt();
        stationPileNum = in.readInt();
        // A fresh list is created before readList fills it, so imagelist is never null after
        // unparceling. A list written as null reads back empty instead.
        imagelist = new ArrayList<imageUrl>();
        in.readList(imagelist,imageUrl.class.getClassLoader());
        distance=in.readFloat();
    }

    @Override
    public int describeContents() {
        // None of the written fields is a file descriptor, so no special-content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, matching the non-zero test in the
        // constructor. Null Strings are allowed and read back as null.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(address);
        dest.writeByte((byte) (isCollection ? 1 : 0));
        dest.writeInt(count4Favorite);
        dest.writeInt(count4Comment);
        dest.writeByte((byte) (isPraise ? 1 : 0));
        dest.writeInt(count4Praise);
        dest.writeInt(count4Pile);
        dest.writeInt(idleNum);
        dest.writeInt(available);
        dest.writeByte((byte) (isFree ? 1 : 0));
        dest.writeByte((byte) (isOpening ? 1 : 0));
        dest.writeByte((byte) (bookSupport ? 1 : 0));
        dest.writeString(pointType);
        dest.writeInt(operatorId);
        dest.writeString(agentName);
        dest.writeByte((byte) (isSlow ? 1 : 0));
        dest.writeByte((byte) (isFast ? 1 : 0));
        dest.writeByte((byte) (isSuper ? 1 : 0));
        dest.writeInt(flag4Confirm);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeString(mark);
        dest.writeInt(stationStatus);
        dest.writeInt(type);
        dest.writeString(servicePhone);
        dest.writeInt(chargerPonitFlag);
        dest.writeInt(acGunIdleCount);
        dest.writeInt(dcGunIdleCount);
        dest.writeInt(acGunCount);
        dest.writeInt(dcGunCount);
        dest.writeInt(stationPileNum);
        // Elements go through the generic value writer, which stores each imageUrl as a
        // Serializable; the constructor resolves them with imageUrl's class loader.
        dest.writeList(imagelist);
        dest.writeFloat(distance);
    }

    /**
     * Lets the framework rebuild single instances through the Parcel constructor; newArray returns
     * an array of the requested size filled with nulls.
     */
    public static final Creator<JsonPointsOverview> CREATOR = new Creator<JsonPointsOverview>() {
        @Override
        public JsonPointsOverview createFromParcel(Parcel in) {
            return new JsonPointsOverview(in);
        }

        @Override
        public JsonPointsOverview[] newArray(int size) {
            return new JsonPointsOverview[size];
        }
    };
}
