/*
 * Holds a parking fee reply that Gson parses, so it can be passed between Android components as a
 * Parcelable. The outer object wraps one parkFee under the JSON key data and parcels only that
 * nested object. parkFee parcels its four ints, and its Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonParkFee extends JsonBase implements Parcelable {

    @SerializedName("data")
    public parkFee data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is written. A null data is written as a null marker and reads back as null.
        dest.writeParcelable(this.data, flags);
    }

    public JsonParkFee() {
    }

    protected JsonParkFee(Parcel in) {
        // The parkFee class loader lets the parcel load the class named in the stream and find its
        // CREATOR.
        this.data = in.readParcelable(parkFee.class.getClassLoader());
    }

    public static final Creator<JsonParkFee> CREATOR = new Creator<JsonParkFee>() {
        @Override
        public JsonParkFee createFromParcel(Parcel source) {
            return new JsonParkFee(source);
        }

        @Override
        public JsonParkFee[] newArray(int size) {
            return new JsonParkFee[size];
        }
    };

    public static class parkFee implements Parcelable {

        /**
         * Gson leaves any of these four ints at 0 when its key is missing from the JSON.
         */
        @SerializedName("chargingFree")
        public int chargingFree;
        @SerializedName("freeTime")
        public int freeTime;
        @SerializedName("parkingFeeUnitPrice")
        public int parkingFeeUnitPrice;
        @SerializedName("parkingFeeUnitTime")
        public int parkingFeeUnitTime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is parkingFeeUnitTime, parkingFeeUnitPrice, freeTime, chargingFree,
            // the reverse of the declarations. All four are ints, so a mismatch with the
            // constructor would not fail but would silently swap values.
            dest.writeInt(this.parkingFeeUnitTime);
            dest.writeInt(this.parkingFeeUnitPrice);
            dest.writeInt(this.freeTime);
            dest.writeInt(this.chargingFree);
        }

        public parkFee() {
        }

        protected parkFee(Parcel in) {
            this.parkingFeeUnitTime = in.readInt();
            this.parkingFeeUnitPrice = in.readInt();
            this.freeTime = in.readInt();
            this.chargingFree = in.readInt();
        }

        public static final Creator<parkFee> CREATOR = new Creator<parkFee>() {
            @Override
            public parkFee createFromParcel(Parcel source) {
                return new parkFee(source);
            }

            @Override
            public parkFee[] newArray(int size) {
                return new parkFee[size];
            }
        };
    }
}
