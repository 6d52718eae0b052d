/*
 * Parcelable holder for a custom charge request: pile serial, charge method, limit and gun, all as
 * strings. It has no Gson annotations, so it is filled in code and passed between screens.
 * writeToParcel and the Parcel constructor must keep the same four-string order.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonChargeCustom implements Parcelable {
    public String pileSn;
    public String chargeMethod;
    public String chargeLimit;
    public String gun;

    public JsonChargeCustom() {
    }

    public JsonChargeCustom(Parcel in) {
        this.pileSn = in.readString();
        this.chargeMethod = in.readString();
        this.chargeLimit = in.readString();
        this.gun = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields survive the round trip, since writeString stores null and readString returns
        // it.
        dest.writeString(this.pileSn);
        dest.writeString(this.chargeMethod);
        dest.writeString(this.chargeLimit);
        dest.writeString(this.gun);
    }

    public static final Creator<JsonChargeCustom> CREATOR = new Creator<JsonChargeCustom>() {
        @Override
        public JsonChargeCustom[] newArray(int size) {
            return new JsonChargeCustom[size];
        }

        @Override
        public JsonChargeCustom createFromParcel(Parcel source) {
            return new JsonChargeCustom(source);
        }
    };
}
