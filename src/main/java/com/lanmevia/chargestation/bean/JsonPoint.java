/*
 * Carries one charging station as parsed by Gson and moves it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle fields in the same order. That
 * order is scalars and strings, then five flags packed into one boolean array, the image URL list
 * and more strings, and last a count followed by the pile list only when the count is positive.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 充电站对象
 */
public class JsonPoint extends JsonBase implements Parcelable {
    /**
     * Equals the simple class name, JsonPoint.
     */
    public static final String KEY = JsonPoint.class.getSimpleName();

    @SerializedName("id")
    public           int                   id;
    @SerializedName("name")
    public           String                name;
    @SerializedName("address")
    public           String                address;
    @SerializedName("lat")
    public           double                lat;
    @SerializedName("lng")
    public           double                lng;
    @SerializedName("isCollection")
    public           boolean               isCollection; // 是否收藏，true：是
    /**
     * The Java name differs from the JSON key isOpening; the annotation keeps them mapped.
     */
    @SerializedName("isOpening")
    public           boolean               isOpen; // 是否开放
    @SerializedName("isOnline")
    public           boolean               isOnline; // 是否在线
    @SerializedName("isFree")
    public           boolean               isFree; // 是否免费
    @SerializedName("serviceFee")
    public           boolean               serviceFee; //是否收取服务费
    @SerializedName("idleNum")
    public           int                   idleNum; // 空闲枪数
    @SerializedName("operatorId")
    public           int                   operatorId; // 运营商ID
    @SerializedName("imageURLs")
    public           List<String>          imageURLs; // 充电站图片
    @SerializedName("mark")
    public           String                mark; // 充电站备注
    @SerializedName("priceInfo")
    public           String                priceInfo; // 充电站电价说明
    @SerializedName("contactNum")
    public           String                contactNum; // 充电站联系方式
    @SerializedName("notes")
    public           String                notes;
    @SerializedName("operatorName")
    public           String                operatorName; // 运营商名称
    @SerializedName("operatorCompany")
    public           String                operatorCompany; // 运营商机构
    @SerializedName("operatorLogoImage")
    public           String                operatorLogoImage; // 运营商机构标志图片
    @SerializedName("servicePhone")
    public           String                servicePhone; // 运营商服务电话
    @SerializedName("pointDetails")
    public           List<JsonPointPile>   pointDetails; // 充电站详细信息
    @SerializedName("total")
    public           int                   total;

    public
    @Override
    int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(lat);
        dest.writeDouble(lng);

        //boolean
        boolean[] info = new boolean[] { isCollection, isOpen, isOnline, isFree,serviceFee};
        // All five flags share one array, so the reader must allocate exactly five elements and
        // unpack them in the same order. Changing the set of flags means changing both sides.
        dest.writeBooleanArray(info);

        dest.writeInt(idleNum);
        dest.writeInt(operatorId);

        // The constructor always reads this into a new list, so imageURLs is never null after
        // unparceling.
        dest.writeStringList(imageURLs);
        dest.writeString(mark);
        dest.writeString(priceInfo);
        dest.writeString(contactNum);
        dest.writeString(notes);
        dest.writeString(operatorName);
        dest.writeString(operatorCompany);
        dest.writeString(operatorLogoImage);
        dest.writeString(servicePhone);

        // The leading count tells the reader whether a typed list follows, and writeTypedList
        // writes its own size as well. A null or empty list writes only 0, which the reader turns
        // back into null, so an empty list comes back as null.
        if (pointDetails == null || pointDetails.size() < 1) {
            dest.writeInt(0);
        } else {
            dest.writeInt(pointDetails.size());
            dest.writeTypedList(pointDetails);
        }
    }

    public static final Parcelable.Creator<JsonPoint> CREATOR = new Parcelable.Creator<JsonPoint>() {

        @Override
        public JsonPoint[] newArray(int size) {
            return new JsonPoint[size];
        }

        @Override
        public JsonPoint createFromParcel(Parcel source) {
            return new JsonPoint(source);
        }

    };

    /**
     * Must consume values in writeToParcel's exact order; a mismatch misreads every later field.
     */
    public JsonPoint(Parcel source) {
        id = source.readInt();
        name = source.readString();
        address = source.readString();
        lat = source.readDouble();
        lng = source.readDouble();

        //boolean
        boolean[] info = new boolean[5];
        source.readBooleanArray(info);

        isCollection = info[0];
        isOpen = info[1];
        isOnline = info[2];
        isFree = info[3];
        serviceFee = info[4];

        idleNum = source.readInt();
        operatorId = source.readInt();

        imageURLs = new ArrayList<String>();
        source.readStringList(imageURLs);

        mark = source.readString();
        priceInfo = source.readString();
        contactNum = source.readString();
        notes = source.readString();
        operatorName = source.readString();
        operatorCompany = source.readString();
        operatorLogoImage = source.readString();
        servicePhone = source.readString();

        int length = source.readInt();

        if (length < 1) {
            pointDetails = null;
        } else {
            pointDetails = new ArrayList<JsonPointPile>(length);
            source.readTypedList(pointDetails, JsonPointPile.CREATOR);
        }
    }

}
