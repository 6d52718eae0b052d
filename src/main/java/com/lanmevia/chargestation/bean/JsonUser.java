/*
 * Gson-mapped user reply that can also pass between Android components as a Parcelable. The outer
 * JsonUser parcels only its data object. UserData writes its fields one by one and reads them back
 * in the same order through its Parcel constructor. Android calls each CREATOR to rebuild an
 * instance or an array from a Parcel.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JsonUser extends JsonBase implements Parcelable {

    public static final int COMMON_USER = 0;
    public static final int ENTERPRISE_NUMBER_USER = 1;

    @SerializedName("data")
    public UserData data;

    /**
     * No-arg constructor; data stays null until Gson or a caller fills it.
     */
    public JsonUser() {
    }

    public static final String KEY = "JsonUser";

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is written. A null data is written as a null entry, and readParcelable gives
        // null back for it.
        dest.writeParcelable(this.data, flags);
    }

    protected JsonUser(Parcel in) {
        // Passing UserData's class loader lets readParcelable find the UserData CREATOR while
        // unmarshalling.
        this.data = in.readParcelable(UserData.class.getClassLoader());
    }

    public static final Parcelable.Creator<JsonUser> CREATOR = new Parcelable.Creator<JsonUser>() {
        @Override
        public JsonUser createFromParcel(Parcel source) {
            return new JsonUser(source);
        }

        @Override
        public JsonUser[] newArray(int size) {
            return new JsonUser[size];
        }
    };

    public static class UserData implements Parcelable {

        @SerializedName("id")
        public int userId;
        @SerializedName("userName")
        public String loginUser;
        @SerializedName("lastLoginTime")
        public String createdDateTime;
        @SerializedName("nickname")
        public String realName;
        @SerializedName("headImg")
        public String imageURL;
        @SerializedName("phone")
        public String mobile;
        @SerializedName("email")
        public String zip;
        @SerializedName("accountBalance")
        public String balance;
        @SerializedName("remark")
        public String signature;
        @SerializedName("cartFlag")
        public int isCertified;
        @SerializedName("headImgScale")
        public String headImgScale;
        @SerializedName("wxHeadimgurl")
        public String wxHeadimgurl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order defines the parcel layout: the Parcel constructor must read the same
            // ten values in the same order and with the same types. A new field has to be added in
            // both places. headImgScale and wxHeadimgurl are not written, so an unparceled
            // UserData has them null.
            dest.writeInt(this.userId);
            dest.writeString(this.loginUser);
            dest.writeString(this.createdDateTime);
            dest.writeString(this.realName);
            dest.writeString(this.imageURL);
            dest.writeString(this.mobile);
            dest.writeString(this.zip);
            dest.writeString(this.balance);
            dest.writeString(this.signature);
            dest.writeInt(this.isCertified);
        }

        public UserData() {
        }

        protected UserData(Parcel in) {
            // Reads mirror writeToParcel one for one; a change in order or type shifts every later
            // field.
            this.userId = in.readInt();
            this.loginUser = in.readString();
            this.createdDateTime = in.readString();
            this.realName = in.readString();
            this.imageURL = in.readString();
            this.mobile = in.readString();
            this.zip = in.readString();
            this.balance = in.readString();
            this.signature = in.readString();
            this.isCertified = in.readInt();
        }

        public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
            @Override
            public UserData createFromParcel(Parcel source) {
                return new UserData(source);
            }

            @Override
            public UserData[] newArray(int size) {
                return new UserData[size];
            }
        };
    }
}
