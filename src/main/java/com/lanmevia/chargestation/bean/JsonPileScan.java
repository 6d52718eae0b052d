/*
 * Models the reply to a pile scan. Gson fills a pileScan under data, which holds pile details from
 * pileInfo and order details from orderInfo, and the pile details carry a list of gunlist entries
 * from gunList. All four classes are Parcelable and nest: the outer object writes pileScan,
 * pileScan writes its two parts, and pileInfor writes its fields and then its gun list. Each
 * Parcel constructor, reached through its class's CREATOR, reads back in the order its
 * writeToParcel wrote.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonPileScan extends JsonBase implements Parcelable {
    @SerializedName("data")
    public pileScan data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is written, and a null data reads back as null.
        dest.writeParcelable(this.data, flags);
    }

    public JsonPileScan() {
    }

    protected JsonPileScan(Parcel in) {
        // The pileScan class loader lets the parcel load the class whose name was written and find
        // its CREATOR.
        this.data = in.readParcelable(pileScan.class.getClassLoader());
    }

    public static final Parcelable.Creator<JsonPileScan> CREATOR = new Parcelable.Creator<JsonPileScan>() {
        @Override
        public JsonPileScan createFromParcel(Parcel source) {
            return new JsonPileScan(source);
        }

        @Override
        public JsonPileScan[] newArray(int size) {
            return new JsonPileScan[size];
        }
    };

    public static class pileScan implements Parcelable {

        public pileScan() {
        }

        /**
         * The JSON key pileInfo fills pileInfor_2, whose type is the nested pileInfor class below.
         */
        @SerializedName("pileInfo")
        public pileInfor pileInfor_2;
        @SerializedName("orderInfo")
        public orderInfo orderInfo;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written pileInfor_2 first, then orderInfo, and the Parcel constructor reads them in the
            // same order. A null part reads back as null.
            dest.writeParcelable(this.pileInfor_2, flags);
            dest.writeParcelable(this.orderInfo, flags);
        }

        protected pileScan(Parcel in) {
            // Each part passes its own class's loader, so the class name written before each part
            // can be resolved to the right CREATOR.
            this.pileInfor_2 = in.readParcelable(pileInfor.class.getClassLoader());
            this.orderInfo = in.readParcelable(JsonPileScan.pileScan.orderInfo.class.getClassLoader());
        }

        /**
         * readParcelable on the outer object finds this static field by name to rebuild pileScan,
         * so it must stay public, static and named CREATOR.
         */
        public static final Parcelable.Creator<pileScan> CREATOR = new Parcelable.Creator<pileScan>() {
            @Override
            public pileScan createFromParcel(Parcel source) {
                return new pileScan(source);
            }

            @Override
            public pileScan[] newArray(int size) {
                return new pileScan[size];
            }
        };

        public static class pileInfor implements Parcelable {

            public pileInfor() {
            }

            /**
             * The JSON key commSn, not pileSn, fills this field, so a change to the JSON name only
             * needs the annotation changed.
             */
            @SerializedName("commSn")
            public String pileSn;     //桩号
            @SerializedName("pileName")
            public String pileName;
            @SerializedName("tcu")
            public int tcu;
            @SerializedName("gunNo")
            public int gunNo;
            @SerializedName("stationName")
            public String stationName;  //充电站名字
            @SerializedName("stationAddress")
            public String stationAddress;  //充电站地址
            @SerializedName("pileStatus")
            public int pileStatus;
            @SerializedName("gunType")
            public int gunType;
            /**
             * Filled from the JSON key gunList. If the key is absent it stays null, and that null
             * survives parcelling through writeTypedList and createTypedArrayList.
             */
            @SerializedName("gunList")
            public List<gunlist> list;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is tcu, gunNo, pileSn, stationName, pileName, stationAddress,
                // gunType, pileStatus, then the gun list. It differs from the declaration order,
                // and the Parcel constructor mirrors it exactly.
                dest.writeInt(this.tcu);
                dest.writeInt(this.gunNo);
                dest.writeString(this.pileSn);
                dest.writeString(this.stationName);
                dest.writeString(this.pileName);
                dest.writeString(this.stationAddress);
                dest.writeInt(this.gunType);
                dest.writeInt(this.pileStatus);
                dest.writeTypedList(this.list);
            }

            /**
             * Mirrors writeToParcel field for field. The gun list comes last and is rebuilt entry
             * by entry through gunlist.CREATOR.
             */
            protected pileInfor(Parcel in) {
                this.tcu = in.readInt();
                this.gunNo = in.readInt();
                this.pileSn = in.readString();
                this.stationName = in.readString();
                this.pileName = in.readString();
                this.stationAddress = in.readString();
                this.gunType = in.readInt();
                this.pileStatus = in.readInt();
                this.list = in.createTypedArrayList(gunlist.CREATOR);
            }

            public static final Parcelable.Creator<pileInfor> CREATOR = new Parcelable.Creator<pileInfor>() {
                @Override
                public pileInfor createFromParcel(Parcel source) {
                    return new pileInfor(source);
                }

                @Override
                public pileInfor[] newArray(int size) {
                    return new pileInfor[size];
                }
            };

            /**
             * One gun entry of the scanned pile: five ints copied from JSON and parcelled in
             * declaration order.
             */
            public static class gunlist implements Parcelable {

                public gunlist() {
                }

                @SerializedName("gunNo")
                public int gunNo;
                @SerializedName("gunConn")
                public int gunConn;
                @SerializedName("gunStatus")
                public int gunStatus;
                @SerializedName("gunType")
                public int gunType;
                @SerializedName("tcu")
                public int tcu;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // Every field is an int, so swapping two writes would not fail at runtime,
                    // only store values in the wrong fields. The constructor reads gunNo, gunConn,
                    // gunStatus, gunType, then tcu.
                    dest.writeInt(this.gunNo);
                    dest.writeInt(this.gunConn);
                    dest.writeInt(this.gunStatus);
                    dest.writeInt(this.gunType);
                    dest.writeInt(this.tcu);
                }

                protected gunlist(Parcel in) {
                    this.gunNo = in.readInt();
                    this.gunConn = in.readInt();
                    this.gunStatus = in.readInt();
                    this.gunType = in.readInt();
                    this.tcu = in.readInt();
                }

                /**
                 * createTypedArrayList in pileInfor calls this to build each gun entry of the
                 * list.
                 */
                public static final Parcelable.Creator<gunlist> CREATOR = new Parcelable.Creator<gunlist>() {
                    @Override
                    public gunlist createFromParcel(Parcel source) {
                        return new gunlist(source);
                    }

                    @Override
                    public gunlist[] newArray(int size) {
                        return new gunlist[size];
                    }
                };
            }
        }

        /**
         * Order details from the JSON key orderInfo: a gun number and three strings, parcelled as
         * gunNo, stationName, pileName, then stationAddress.
         */
        public static class orderInfo implements Parcelable {

            public orderInfo() {
            }

            @SerializedName("gunNo")
            public int gunNo;
            @SerializedName("stationName")
            public String stationName;
            @SerializedName("pileName")
            public String pileName;
            @SerializedName("stationAddress")
            public String stationAddress;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.gunNo);
                dest.writeString(this.stationName);
                dest.writeString(this.pileName);
                dest.writeString(this.stationAddress);
            }

            protected orderInfo(Parcel in) {
                this.gunNo = in.readInt();
                // writeString accepts null, so a missing string from the JSON reads back here as
                // null.
                this.stationName = in.readString();
                this.pileName = in.readString();
                this.stationAddress = in.readString();
            }

            public static final Parcelable.Creator<orderInfo> CREATOR = new Parcelable.Creator<orderInfo>() {
                @Override
                public orderInfo createFromParcel(Parcel source) {
                    return new orderInfo(source);
                }

                @Override
                public orderInfo[] newArray(int size) {
                    return new orderInfo[size];
                }
            };
        }
    }
}
