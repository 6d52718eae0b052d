/*
 * Holds one charging-point entry as mapped by Gson from JSON, covering location, parking, per-tier
 * pile counts, contact details, images and review status. It also implements Parcelable so an
 * instance can be passed between Android components. The Parcel constructor reads every field in
 * exactly the order writeToParcel writes them, so any field added, removed or moved must change in
 * both places at the same position. Several nullable strings are replaced before writing, so an
 * object rebuilt from a Parcel can differ from the one written.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class JsonHistory implements Parcelable {
    /**
     * 512000 bytes is 500 × 1024, i.e. 500 KiB.
     */
    public static final long IMAGE_SIZI_LIMIT = 512000;//限制上传的图片大小,单位Byte
    public static final int CHARGE_METHOD_CARD = 1;
    public static final int CHARGE_METHOD_APP = 2;
    /**
     * 3 is numerically 1 | 2, the bitwise OR of CHARGE_METHOD_CARD and CHARGE_METHOD_APP.
     */
    public static final int CHARGE_METHOD_CARD_AND_APP = 3;

    public static final int CHARGE_MODEL_DC = 1;
    public static final int CHARGE_MODEL_AC = 2;

    public static final int POWER_DESC_1_7_KW = 1;
    public static final int POWER_DESC_7_50_KW = 2;
    public static final int POWER_DESC_ABOVE_50_KW = 3;

    public static final int PARKING_GROUND = 1;
    public static final int PARKING_UNDERGROUND = 2;

    //审核中
    public static final int CHECK_STATUS_IN = 0;
    //审核失败
    public static final int CHECK_STATUS_FAILED = 1;
    //审核成功
    public static final int CHECK_STATUS_SUCCESS = 2;

    /**
     * String constant equal to the simple class name.
     */
    public static final String KEY = "JsonHistory";


    @SerializedName("id")
    public int id;

    //名称
    @SerializedName("pointName")
    public String name;
    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
    @SerializedName("provinceName")
    public String provinceName;
    @SerializedName("cityName")
    public String cityName;
    @SerializedName("countyName")
    public String countyName;
    @SerializedName("address")
    public String address;
    @SerializedName("parkingType")
    public int parkingType;
    @SerializedName("parkingFee")
    public String parkingFee;
    //支付方式
    @SerializedName("chargeMethod")
    public int chargeMethod;
    @SerializedName("count4Slow")
    public int count4Slow;

    @SerializedName("chargeModel_Slow")
    public int chargeModel_Slow;

    @SerializedName("electricityPriceInfo_Slow")
    public String electricityPriceInfo_Slow;

    @SerializedName("power_Slow")
    public int power_Slow;

    @SerializedName("count4Fast")
    public int count4Fast;

    @SerializedName("chargeModel_Fast")
    public int chargeModel_Fast;

    @SerializedName("electricityPriceInfo_Fast")
    public String electricityPriceInfo_Fast;

    @SerializedName("power_Fast")
    public int power_Fast;

    @SerializedName("count4Super")
    public int count4Super;

    @SerializedName("chargeModel_Super")
    public int chargeModel_Super;

    @SerializedName("electricityPriceInfo_Super")
    public String electricityPriceInfo_Super;

    @SerializedName("power_Super")
    public int power_Super;

    @SerializedName("contactNum")
    public String contactNum;

    @SerializedName("notes")
    public String notes;

    @SerializedName("operatorId")
    public int operatorId;

    @SerializedName("isOpening")
    public boolean isOpening;

    @SerializedName("isEnable")
    public boolean isEnable;

    @SerializedName("isFree")
    public boolean isFree;

    /**
     * After a Parcel round trip this is either null (no images) or a fixed-size Arrays.asList
     * view, on which add and remove throw UnsupportedOperationException.
     */
    @SerializedName("imageURLs")
    public List<String> imageURL;

    @SerializedName("time")
    public String time;

    @SerializedName("checkStatus")
    public int checkStatus;

    private int imageCount;

    public JsonHistory() {
    }


    /**
     * Reads fields in the same sequence writeToParcel uses; a mismatch in order or type would
     * shift every later read and fill fields with unrelated data.
     */
    public JsonHistory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        provinceName = in.readString();
        cityName = in.readString();
        countyName = in.readString();
        address = in.readString();
        parkingType = in.readInt();
        parkingFee = in.readString();
        chargeMethod = in.readInt();

        count4Slow = in.readInt();
        chargeModel_Slow = in.readInt();
        electricityPriceInfo_Slow = in.readString();
        power_Slow = in.readInt();

        count4Fast = in.readInt();
        chargeModel_Fast = in.readInt();
        electricityPriceInfo_Fast = in.readString();
        power_Fast = in.readInt();

        count4Super = in.readInt();
        chargeModel_Super = in.readInt();
        electricityPriceInfo_Super = in.readString();
        power_Super = in.readInt();

        contactNum = in.readString();
        notes = in.readString();
        operatorId = in.readInt();

        // The array length must be 3 to match the three booleans writeToParcel stores; index 0 is
        // isOpening, 1 isEnable, 2 isFree.
        boolean[] bools = new boolean[3];
        in.readBooleanArray(bools);
        isOpening = bools[0];
        isEnable = bools[1];
        isFree = bools[2];

        imageCount = in.readInt();
        // A stored count of 0 leaves imageURL null, so an empty list that was written comes back
        // as null, not as an empty list.
        if(imageCount!=0){
            String[] paths = new String[imageCount];
            in.readStringArray(paths);
            imageURL = Arrays.asList(paths);
        }


        // Read after the image block whatever the count was, because writeToParcel always writes
        // checkStatus last.
        checkStatus = in.readInt();

    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings such as name, address and the region names are written as they are, null included,
     * while the fields handled below get substitutes first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(provinceName);
        dest.writeString(cityName);
        dest.writeString(countyName);
        dest.writeString(address);
        dest.writeInt(parkingType);
        // A null parkingFee is written as "0", so the rebuilt object holds "0" instead of null.
        dest.writeString(parkingFee==null?"0":parkingFee);
        dest.writeInt(chargeMethod);

        dest.writeInt(count4Slow);
        dest.writeInt(chargeModel_Slow);
        // Null price text is written as an empty string; the same applies to the fast and super
        // tiers below.
        dest.writeString(electricityPriceInfo_Slow==null?"":electricityPriceInfo_Slow);
        dest.writeInt(power_Slow);

        dest.writeInt(count4Fast);
        dest.writeInt(chargeModel_Fast);
        dest.writeString(electricityPriceInfo_Fast==null?"":electricityPriceInfo_Fast);
        dest.writeInt(power_Fast);

        dest.writeInt(count4Super);
        dest.writeInt(chargeModel_Super);
        dest.writeString(electricityPriceInfo_Super==null?"":electricityPriceInfo_Super);
        dest.writeInt(power_Super);

        // Null contactNum and notes also become empty strings after a round trip.
        dest.writeString(contactNum==null?"":contactNum);
        dest.writeString(notes==null?"":notes);
        dest.writeInt(operatorId);

        // The positions in this array define the order the constructor unpacks.
        boolean[] bools = {isOpening, isEnable, isFree};
        dest.writeBooleanArray(bools);

        // Example: two URLs write the count 2 followed by a two-element array; a null or empty
        // list writes only 0 and no array, which matches the constructor skipping readStringArray
        // when it reads 0.
        if(imageURL!=null && imageURL.size()>=1){
            imageCount = imageURL.size();
            dest.writeInt(imageCount);
            String[] paths = new String[imageCount];
            for (int i = 0; i < imageCount; i++){
                paths[i] = imageURL.get(i);
            }
            dest.writeStringArray(paths);
        }else{
            imageCount = 0;
            dest.writeInt(imageCount);
        }

        // Written last, after the optional image array, so the constructor finds it right after
        // the image block.
        dest.writeInt(checkStatus);

    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<JsonHistory> CREATOR = new Creator<JsonHistory>() {
        @Override
        public JsonHistory[] newArray(int size) {
            return new JsonHistory[size];
        }

        @Override
        public JsonHistory createFromParcel(Parcel source) {
            return new JsonHistory(source);
        }
    };
}
