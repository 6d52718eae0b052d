/*
 * Vehicle owner certification record, parsed by Gson from the server and passed between screens as
 * a Parcelable. writeToParcel and the Parcel constructor move the same 13 fields in the same
 * order: four ints and nine strings. CREATOR ties them together for the Android framework. The
 * JSON key createTime fills submitTime.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonCertification implements Parcelable {
    public static final String KEY = "JsonCertification";
    public static final int STATE_CERTIFICATION_FAILD = 1;
    public static final int STATE_CERTIFICATION_IN = 2;
    public static final int STATE_CERTIFICATION_SUCCESS = 3;

    @SerializedName("id")
    public int id;

    @SerializedName("vehicleBrandId")
    public int vehicleBrandId;

    @SerializedName("vehicleTypeId")
    public int vehicleTypeId;

    @SerializedName("vehicleNum")
    public String vehicleNum;

    @SerializedName("chassisNum")
    public String chassisNum;

    @SerializedName("engineNum")
    public String engineNum;

    @SerializedName("brandName")
    public String brandName;

    @SerializedName("typeName")
    public String typeName;

    @SerializedName("photoURL")
    public String photoURL;

    @SerializedName("chargePort")
    public String chargePort;

    @SerializedName("logoURL")
    public String logoURL;

    @SerializedName("checkStatus")
    public int checkStatus;

    @SerializedName("createTime")
    public String submitTime;

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly. A new field has to be added at the
        // same spot in both, or later values are read into the wrong fields.
        dest.writeInt(this.id);
        dest.writeInt(this.vehicleBrandId);
        dest.writeInt(this.vehicleTypeId);
        dest.writeString(this.vehicleNum);
        dest.writeString(this.chassisNum);
        dest.writeString(this.engineNum);
        dest.writeString(this.brandName);
        dest.writeString(this.typeName);
        dest.writeString(this.photoURL);
        dest.writeString(this.chargePort);
        dest.writeString(this.logoURL);
        dest.writeInt(this.checkStatus);
        dest.writeString(this.submitTime);
    }

    public JsonCertification() {
    }

    /**
     * Reads in the write order: id, brand id and type id, then the eight strings, then
     * checkStatus, with submitTime last.
     */
    public JsonCertification(Parcel in) {
        this.id = in.readInt();
        this.vehicleBrandId = in.readInt();
        this.vehicleTypeId = in.readInt();
        this.vehicleNum = in.readString();
        this.chassisNum = in.readString();
        this.engineNum = in.readString();
        this.brandName = in.readString();
        this.typeName = in.readString();
        this.photoURL = in.readString();
        this.chargePort = in.readString();
        this.logoURL = in.readString();
        this.checkStatus = in.readInt();
        this.submitTime = in.readString();
    }

    /**
     * Used by Parcel and Intent extras to rebuild objects; createFromParcel delegates to the
     * Parcel constructor and newArray only allocates.
     */
    public static final Creator<JsonCertification> CREATOR = new Creator<JsonCertification>() {
        @Override
        public JsonCertification[] newArray(int size) {
            return new JsonCertification[size];
        }

        @Override
        public JsonCertification createFromParcel(Parcel source) {
            return new JsonCertification(source);
        }
    };
}
