/*
 * Holds one gun's gunNum, gunStatus and groundStatus, read from JSON by Gson and passed between
 * Android components as a Parcelable.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonPileGunInfor implements Parcelable {
    @SerializedName("gunNum")
    public int gunNum;
    @SerializedName("gunStatus")
    public int gunStatus;
    @SerializedName("groundStatus")
    public int groundStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is gunNum, gunStatus, groundStatus, and the Parcel constructor reads the same
        // order. All three are ints, so swapping two lines would mix the values without any error.
        dest.writeInt(this.gunNum);
        dest.writeInt(this.gunStatus);
        dest.writeInt(this.groundStatus);
    }

    public JsonPileGunInfor() {
    }

    protected JsonPileGunInfor(Parcel in) {
        this.gunNum = in.readInt();
        this.gunStatus = in.readInt();
        this.groundStatus = in.readInt();
    }

    /**
     * Parcel calls CREATOR to rebuild this class, both for single objects and for typed lists of
     * it.
     */
    public static final Parcelable.Creator<JsonPileGunInfor> CREATOR = new Parcelable.Creator<JsonPileGunInfor>() {
        @Override
        public JsonPileGunInfor createFromParcel(Parcel source) {
            return new JsonPileGunInfor(source);
        }

        @Override
        public JsonPileGunInfor[] newArray(int size) {
            return new JsonPileGunInfor[size];
        }
    };
}
