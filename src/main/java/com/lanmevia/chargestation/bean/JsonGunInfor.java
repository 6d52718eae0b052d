/*
 * Gun record filled by Gson and passed between Android components as a Parcelable; writeToParcel
 * and the Parcel constructor move the same eight fields in one shared order, and CREATOR hands the
 * constructor to the framework.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonGunInfor implements Parcelable {

    @SerializedName("id")
    public int id;
    @SerializedName("pileId")
    public int pileId;
    /**
     * The JSON key "gunNo" fills the field named gunNum.
     */
    @SerializedName("gunNo")
    public int gunNum;//枪编号
    @SerializedName("gunType")
    public int gunType;
    @SerializedName("BMSVoltage")
    public String BMSVoltage;
    @SerializedName("isLock")
    public int isLock;
    @SerializedName("TCUSn")
    public int TCUSn;
    @SerializedName("status")
    public int status;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.pileId);
        dest.writeInt(this.gunNum);
        dest.writeInt(this.gunType);
        dest.writeInt(this.isLock);
        dest.writeInt(this.TCUSn);
        dest.writeInt(this.status);
        // BMSVoltage is written last, after all the ints, not in declaration order; the
        // constructor reads it last too, and both methods must change together when a field is
        // added.
        dest.writeString(BMSVoltage);
    }

    public JsonGunInfor() {
    }

    protected JsonGunInfor(Parcel in) {
        this.id = in.readInt();
        this.pileId = in.readInt();
        this.gunNum = in.readInt();
        this.gunType = in.readInt();
        this.isLock = in.readInt();
        this.TCUSn = in.readInt();
        this.status = in.readInt();
        BMSVoltage = in.readString();
    }

    public static final Creator<JsonGunInfor> CREATOR = new Creator<JsonGunInfor>() {
        @Override
        public JsonGunInfor createFromParcel(Parcel source) {
            return new JsonGunInfor(source);
        }

        @Override
        public JsonGunInfor[] newArray(int size) {
            return new JsonGunInfor[size];
        }
    };
}
