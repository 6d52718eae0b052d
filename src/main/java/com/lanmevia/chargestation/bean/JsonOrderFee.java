/*
 * Gson response whose data object holds booking fee settings: a unit time, a unit price and a
 * time. Both the response and the nested object implement Parcelable so the result can be passed
 * between Android components. The outer parcel holds only the nested object, so fields inherited
 * from JsonBase are not carried through a Parcel round trip. The nested class writes its three
 * numbers in a fixed order that its Parcel constructor reads back the same way.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonOrderFee extends JsonBase implements Parcelable{
    @SerializedName("data")
    public orderFee data;

    public static class orderFee implements Parcelable {
        @SerializedName("appUnitTime")
        public int appUnitTime;
        @SerializedName("appUnitPrice")
        public double appUnitPrice;
        @SerializedName("appTime")
        public int appTime;

        public orderFee(){

        }
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is int, double, int; the protected constructor must read the same types in the
            // same order.
            dest.writeInt(this.appUnitTime);
            dest.writeDouble(this.appUnitPrice);
            dest.writeInt(this.appTime);
        }

        /**
         * Reads appUnitTime, appUnitPrice and appTime in the exact order writeToParcel wrote them.
         */
        protected orderFee(Parcel in) {
            this.appUnitTime = in.readInt();
            this.appUnitPrice = in.readDouble();
            this.appTime = in.readInt();
        }

        public static final Creator<orderFee> CREATOR = new Creator<orderFee>() {
            @Override
            public orderFee createFromParcel(Parcel source) {
                return new orderFee(source);
            }

            @Override
            public orderFee[] newArray(int size) {
                return new orderFee[size];
            }
        };
    }

    public JsonOrderFee(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the content and accepts null, so a null
        // data reads back as null.
        dest.writeParcelable(this.data, flags);
    }

    protected JsonOrderFee(Parcel in) {
        // orderFee's class loader is used to resolve the class name that writeParcelable stored.
        this.data = in.readParcelable(orderFee.class.getClassLoader());
    }

    public static final Creator<JsonOrderFee> CREATOR = new Creator<JsonOrderFee>() {
        @Override
        public JsonOrderFee createFromParcel(Parcel source) {
            return new JsonOrderFee(source);
        }

        @Override
        public JsonOrderFee[] newArray(int size) {
            return new JsonOrderFee[size];
        }
    };
}
