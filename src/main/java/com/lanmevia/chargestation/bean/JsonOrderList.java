/*
 * Gson response carrying a page of charging orders under data.list. Only the innermost records
 * class implements Parcelable, so single orders can be passed between Android components but the
 * wrappers cannot. In records, writeToParcel and the Parcel constructor must keep the same field
 * order and types. Dates are stored as epoch milliseconds, with -1 standing for a null Date.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class JsonOrderList extends JsonBase {
    @SerializedName("data")
    public orderList data;
    /**
     * Static so Gson can create it without an enclosing JsonOrderList.
     */
    public static class orderList {
        @SerializedName("records")
        public List<records> list;

        /**
         * One charging order: pile and gun, start and end times, energy, fees, discounts, totals
         * and operator.
         */
        public static class records implements Parcelable {
            @SerializedName("orderNo")
            public String orderNo;
            @SerializedName("isOver")
            public int isOver;//1结束   0 未结束
            @SerializedName("pileSn")
            public String pileSn;
            /**
             * Text here, whereas JsonMyBookingItem reads its gunNo as an int.
             */
            @SerializedName("gunNo")
            public String gunNo;
            @SerializedName("gunType")
            public int gunType; //0交流    1直流
            @SerializedName("startTime")
            public Date startTime;
            @SerializedName("endTime")
            public Date endTime;
            @SerializedName("pileName")
            public String pileName;
            @SerializedName("stationName")
            public String stationName;
            @SerializedName("chargingType")
            public int chargingType;
            @SerializedName("chargingNumber")
            public int chargingNumber;
            @SerializedName("totalTime")
            public int totalTime;
            @SerializedName("totalElec")
            public double totalElec;
            @SerializedName("mergeFlag")
            public int mergeFlag;
            @SerializedName("stopStatusDesc")
            public String stopStatusDesc;
            @SerializedName("serviceFee")
            public double serviceFee;
            @SerializedName("chargingFee")
            public double chargingFee;
            @SerializedName("discountServiceAmount")
            public double discountServiceAmount;
            @SerializedName("discountChargerAmount")
            public double discountChargerAmount;
            @SerializedName("serviceDiscount")
            public double serviceDiscount;
            @SerializedName("elecDiscount")
            public double elecDiscount;
            @SerializedName("totalAmount")
            public double totalAmount;
            @SerializedName("actualAmount")
            public double actualAmount;
            @SerializedName("protocolType")
            public int protocolType;

            @SerializedName("operatorName")
            public String operatorName;

            @SerializedName("discountFlag")
            public int discountFlag;

            /**
             * No-argument constructor that Gson can use, so fields absent from the JSON keep their
             * Java defaults.
             */
            public records() {
            }

            /**
             * 0 means the parcel carries no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes all 26 fields in declaration order; each write must line up with a read of
             * the same type at the same position in the protected constructor.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.orderNo);
                dest.writeInt(this.isOver);
                dest.writeString(this.pileSn);
                dest.writeString(this.gunNo);
                dest.writeInt(this.gunType);
                // A null Date is written as -1; a Date exactly 1 ms before the epoch also has time
                // -1 and reads back as null.
                dest.writeLong(this.startTime != null ? this.startTime.getTime() : -1);
                dest.writeLong(this.endTime != null ? this.endTime.getTime() : -1);
                // writeString accepts null, and readString returns it as null, so these strings
                // survive a round trip unchanged.
                dest.writeString(this.pileName);
                dest.writeString(this.stationName);
                dest.writeInt(this.chargingType);
                dest.writeInt(this.chargingNumber);
                dest.writeInt(this.totalTime);
                dest.writeDouble(this.totalElec);
                dest.writeInt(this.mergeFlag);
                dest.writeString(this.stopStatusDesc);
                dest.writeDouble(this.serviceFee);
                dest.writeDouble(this.chargingFee);
                dest.writeDouble(this.discountServiceAmount);
                dest.writeDouble(this.discountChargerAmount);
                dest.writeDouble(this.serviceDiscount);
                dest.writeDouble(this.elecDiscount);
                dest.writeDouble(this.totalAmount);
                dest.writeDouble(this.actualAmount);
                dest.writeInt(this.protocolType);
                dest.writeString(this.operatorName);
                dest.writeInt(this.discountFlag);
            }

            /**
             * Reads the fields in the same order writeToParcel writes them; for example a
             * startTime of 1000 ms is stored as 1000 and rebuilt as new Date(1000).
             */
            protected records(Parcel in) {
                this.orderNo = in.readString();
                this.isOver = in.readInt();
                this.pileSn = in.readString();
                this.gunNo = in.readString();
                this.gunType = in.readInt();
                // The -1 sentinel turns back into null; any other value becomes a Date with that
                // many epoch milliseconds.
                long tmpStartTime = in.readLong();
                this.startTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
                long tmpEndTime = in.readLong();
                this.endTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
                this.pileName = in.readString();
                this.stationName = in.readString();
                this.chargingType = in.readInt();
                this.chargingNumber = in.readInt();
                this.totalTime = in.readInt();
                this.totalElec = in.readDouble();
                this.mergeFlag = in.readInt();
                this.stopStatusDesc = in.readString();
                this.serviceFee = in.readDouble();
                this.chargingFee = in.readDouble();
                this.discountServiceAmount = in.readDouble();
                this.discountChargerAmount = in.readDouble();
                this.serviceDiscount = in.readDouble();
                this.elecDiscount = in.readDouble();
                this.totalAmount = in.readDouble();
                this.actualAmount = in.readDouble();
                this.protocolType = in.readInt();
                this.operatorName = in.readString();
                this.discountFlag = in.readInt();
            }

            /**
             * Android uses this to rebuild records from a Parcel and to allocate typed arrays of
             * them.
             */
            public static final Creator<records> CREATOR = new Creator<records>() {
                @Override
                public records createFromParcel(Parcel source) {
                    return new records(source);
                }

                @Override
                public records[] newArray(int size) {
                    return new records[size];
                }
            };
        }
    }


}
