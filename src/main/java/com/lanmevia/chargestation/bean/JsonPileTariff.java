/*
 * Holds one charging tariff as parsed from JSON by Gson and passed between Android components as a
 * Parcelable, and turns its integer amounts into two-decimal yuan strings for display. Each
 * formatter divides its amount by 100. The twelve start-time strings and their price codes are
 * copied on first use into the timeSpans and priceCode arrays. compareTime, getServicePrice and
 * timePrices then walk those arrays against the device clock, using each price code as an index
 * from 1 to 4 into price1..price4 or servicePrice1..servicePrice4. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.lanmevia.chargestation.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JsonPileTariff implements Parcelable {
    @SerializedName("id")
    public int     id;
    @SerializedName("agentId")
    public int     agentId;         //  代理ID
    @SerializedName("priceName")
    public String  priceName;       // 电费价格名称
    @SerializedName("servicePrice")
    public int     servicePrice;
    @SerializedName("serviceTypeEnum")
    public int     serviceTypeEnum; /** 收费类型：1. 按次计算，2. 按时间计算，3. 按电量计费 */
    @SerializedName("price1")
    public int     price1;          //时段1价格
    @SerializedName("price2")
    public int     price2;          //时段2价格
    @SerializedName("price3")
    public int     price3;          //时段3价格
    @SerializedName("price4")
    public int     price4;          //时段4价格
    /**
     * Unlike the other amounts this is a double, so getCommonPriceString divides it by 100 without
     * an int-to-double cast.
     */
    @SerializedName("priceCommon")
    public double  priceCommon;     // 基础电价

    /**
     * Only characters 11 to 15 of each start value are used (see getSplitTimeString), and a null
     * value ends the schedule for the slot searches and timePrices, so filled slots must be
     * contiguous from time1StartAt.
     */
    @SerializedName("time1StartAt")
    public String time1StartAt;    //具体时段时间1
    @SerializedName("time2StartAt")
    public String time2StartAt;   //具体时段时间2
    @SerializedName("time3StartAt")
    public String time3StartAt;    //具体时段时间3
    @SerializedName("time4StartAt")
    public String time4StartAt;    //具体时段时间4
    @SerializedName("time5StartAt")
    public String time5StartAt;    //具体时段时间5
    @SerializedName("time6StartAt")
    public String time6StartAt;    //具体时段时间6
    @SerializedName("time7StartAt")
    public String time7StartAt;    //具体时段时间7
    @SerializedName("time8StartAt")
    public String time8StartAt;    //具体时段时间8
    @SerializedName("time9StartAt")
    public String time9StartAt;    //具体时段时间9
    @SerializedName("time10StartAt")
    public String time10StartAt;    //具体时段时间10
    @SerializedName("time11StartAt")
    public String time11StartAt;    //具体时段时间11
    @SerializedName("time12StartAt")
    public String time12StartAt;    //具体时段时间12

    /**
     * Each code selects which of price1..price4 and servicePrice1..servicePrice4 applies in the
     * slot with the same number; codes outside 1 to 4 make both lookups return N/A.
     */
    @SerializedName("time1PriceCode")
    public int time1PriceCode;    //具体时段价格类型1
    @SerializedName("time2PriceCode")
    public int time2PriceCode;    //具体时段价格类型2
    @SerializedName("time3PriceCode")
    public int time3PriceCode;    //具体时段价格类型3
    @SerializedName("time4PriceCode")
    public int time4PriceCode;    //具体时段价格类型4
    @SerializedName("time5PriceCode")
    public int time5PriceCode;    //具体时段价格类型5
    @SerializedName("time6PriceCode")
    public int time6PriceCode;    //具体时段价格类型6
    @SerializedName("time7PriceCode")
    public int time7PriceCode;    //具体时段价格类型7
    @SerializedName("time8PriceCode")
    public int time8PriceCode;    //具体时段价格类型8
    @SerializedName("time9PriceCode")
    public int time9PriceCode;    //具体时段价格类型9
    @SerializedName("time10PriceCode")
    public int time10PriceCode;    //具体时段价格类型10
    @SerializedName("time11PriceCode")
    public int time11PriceCode;    //具体时段价格类型11
    @SerializedName("time12PriceCode")
    public int time12PriceCode;    //具体时段价格类型12

    @SerializedName("parkingFee")
    public int     parkingFee;      // 停车费
    @SerializedName("isFree")
    public boolean isFree;          // 是否停车免费
    @SerializedName("freeTime")
    public int     freeTime;        // 停车免费时间

    @SerializedName("servicePrice1")
    public int     servicePrice1;   //服务费价格1
    @SerializedName("servicePrice2")
    public int     servicePrice2;   //服务费价格2
    @SerializedName("servicePrice3")
    public int     servicePrice3;   //服务费价格3
    @SerializedName("servicePrice4")
    public int     servicePrice4;   //服务费价格4

    @SerializedName("enableOnePrice")
    public  boolean      enableOnePrice; // 是否全天一个电费 true  ：全天一个电费
    @SerializedName("enableUpdateNow")
    public  boolean      enableUpdateNow;

    public String getCommonPriceString(){
        // Because priceCommon is a double, the division keeps decimals; 1234.0 formats as 12.34.
        return String.format(Locale.CHINA, "%.2f", priceCommon / 100);
    }

    /**
     * 获取服务费收费信息
     * @return
     */
    public String getServiceTypeString(){
        // Dividing by 100.0 avoids integer division: servicePrice 150 gives 1.50, not 1.00.
        String price = String.format(Locale.CHINA, "%.2f", servicePrice / 100.0);
        String payType;
        // Only the three SERVICE_ENUM constants produce a label; any other value, including 0 when
        // Gson finds no serviceTypeEnum key, gives N/A.
        switch (serviceTypeEnum){
            case JsonPileTariff.SERVICE_ENUM_COUNT :
                payType =  "按次收费，" + price+ "元/次";

                break;

            case JsonPileTariff.SERVICE_ENUM_TIME :
                payType = "按时间收费，" + price+ "元/10分钟";

                break;


            case JsonPileTariff.SERVICE_ENUM_POWER :
                payType = "按电量收费，" + price+ "元/度";

                break;

            default:
                payType =  "N/A";
                break;
        }

        return payType;
    }

    /**
     * 返回服务费计费单位，未知类型返回 N/A
     * @return
     */
    public String getServiceType(){
        String payType;
        switch (serviceTypeEnum){
            case JsonPileTariff.SERVICE_ENUM_COUNT :
                payType =  "元/次";

                break;

            case JsonPileTariff.SERVICE_ENUM_TIME :
                payType = "元/10分钟";

                break;


            case JsonPileTariff.SERVICE_ENUM_POWER :
                payType = "元/度";

                break;

            default:
                payType =  "N/A";
                break;
        }
        return payType;
    }

    /**
     * 获取时间段价格信息
     * @param index 时间段
     * @return
     */
    public String getSplitTimePriceInfo(int index){
        String result;
        // The index is normally a priceCode entry, not a slot number: a slot with code 3 shows
        // price3. The cast before dividing keeps the cents, so 1234 gives 12.34.
        if (index == 1)
            result = String.format(Locale.CHINA, "%.2f", (double) price1 / 100);
        else if (index == 2)
            result = String.format(Locale.CHINA, "%.2f", (double) price2 / 100);
        else if (index == 3)
            result = String.format(Locale.CHINA, "%.2f", (double) price3 / 100);
        else if (index == 4)
            result = String.format(Locale.CHINA, "%.2f", (double) price4 / 100);
        else
            result = "N/A";
        return result;
    }

    public String getSplitTimeServicePriceInfo(int index){
        String result;
        // Same lookup as getSplitTimePriceInfo over the service prices, so one code picks both the
        // energy price and the service price of a slot.
        if (index == 1)
            result = String.format(Locale.CHINA, "%.2f", (double) servicePrice1 / 100);
        else if (index == 2)
            result = String.format(Locale.CHINA, "%.2f", (double) servicePrice2 / 100);
        else if (index == 3)
            result = String.format(Locale.CHINA, "%.2f", (double) servicePrice3 / 100);
        else if (index == 4)
            result = String.format(Locale.CHINA, "%.2f", (double) servicePrice4 / 100);
        else
            result = "N/A";
        return result;
    }
    /**
     * 获取服务费计费单位
     * @return
     */
    public String getServiceUnit(){
        // Unlike getServiceType, an unknown or unset serviceTypeEnum falls back to the per-use
        // unit instead of N/A.
        String unit ;
        switch (serviceTypeEnum){
            case JsonPileTariff.SERVICE_ENUM_COUNT :
                unit =  "元/次";
                break;
            case JsonPileTariff.SERVICE_ENUM_TIME :
                unit = "元/10分钟";
                break;
            case JsonPileTariff.SERVICE_ENUM_POWER :
                unit = "元/度";
                break;
            default:
                unit =  "元/次";
                break;
        }
        return unit;
    }

    /**
     *  截取时间段 时间值
     * @return 截取后的 HH:mm
     */
    public String getSplitTimeString(String splitTime){
        String str_time;
        // Requires at least 17 characters, one more than substring(11,16) needs. A value laid out
        // as yyyy-MM-dd HH:mm:ss yields its HH:mm part. Null or shorter input returns a
        // placeholder that is not a time, and isCurrentTimeSpan cannot parse it.
        if (splitTime != null && splitTime.length() >= 17) {
            str_time = splitTime.substring(11,16);	//" HH:mm "
        } else {
            str_time = "格式错误";
        }
        return str_time;
    }


    /**
     * Values of serviceTypeEnum recognised by the three service-type formatters.
     */
    public static final int SERVICE_ENUM_COUNT = 1;
    public static final int SERVICE_ENUM_TIME = 2;
    public static final int SERVICE_ENUM_POWER = 3;

    public JsonPileTariff() {
        super();
    }

    /**
     * Parcel values carry no names, so a reordered or missing read here shifts every later field.
     * timeSpans and priceCode are not parceled and start null, so they are rebuilt from the read
     * fields on first use.
     */
    public JsonPileTariff(Parcel source) {
        //id,agentId,priceName,servicePrice,serviceTypeEnum,price1,price2,price3,price4,priceCommon
        //time1StartAt,time2StartAt,time3StartAt,time4StartAt,time5StartAt,time6StartAt,
        //time7StartAt,time8StartAt,time9StartAt,time10StartAt,time11StartAt,time12StartAt
        //time1PriceCode,time2PriceCode,time3PriceCode,time4PriceCode,time5PriceCode,time6PriceCode,
        //time7PriceCode,time8PriceCode,time9PriceCode,time10PriceCode,time11PriceCode,time12PriceCode,
        //parkingFee,isFree,freeTime,
        //servicePrice1,servicePrice2,servicePrice3,servicePrice4,
        //enableOnePrice,enableUpdateNow
        id                 = source.readInt();
        agentId            = source.readInt();
        priceName          = source.readString();
        servicePrice       = source.readInt();
        serviceTypeEnum    = source.readInt();
        price1             = source.readInt();
        price2             = source.readInt();
        price3             = source.readInt();
        price4             = source.readInt();
        priceCommon        = source.readDouble();
        time1StartAt       = source.readString();
        time2StartAt       = source.readString();
        time3StartAt       = source.readString();
        time4StartAt       = source.readString();
        time5StartAt       = source.readString();
        time6StartAt       = source.readString();
        time7StartAt       = source.readString();
        time8StartAt       = source.readString();
        time9StartAt       = source.readString();
        time10StartAt      = source.readString();
        time11StartAt      = source.readString();
        time12StartAt      = source.readString();
        time1PriceCode     =source.readInt();
        time2PriceCode     =source.readInt();
        time3PriceCode     =source.readInt();
        time4PriceCode     =source.readInt();
        time5PriceCode     =source.readInt();
        time6PriceCode     =source.readInt();
        time7PriceCode     =source.readInt();
        time8PriceCode     =source.readInt();
        time9PriceCode     =source.readInt();
        time10PriceCode    =source.readInt();
        time11PriceCode    =source.readInt();
        time12PriceCode    =source.readInt();
        parkingFee         = source.readInt();

        // Each flag travels as a one-element array, and readBooleanArray needs the array length to
        // match what was written, so info must stay length 1; it is reused for all three flags.
        boolean[] info = new boolean[1];
        source.readBooleanArray(info);
        isFree             = info[0];
        freeTime           = source.readInt();

        servicePrice1      = source.readInt();
        servicePrice2      = source.readInt();
        servicePrice3      = source.readInt();
        servicePrice4      = source.readInt();

        source.readBooleanArray(info);
        enableOnePrice     = info[0];
        source.readBooleanArray(info);
        enableUpdateNow    = info[0];
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * The order here defines the layout the Parcel constructor reads; a new field must be added at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //id,agentId,priceName,servicePrice,serviceTypeEnum,price1,price2,price3,price4,priceCommon
        //time1StartAt,time2StartAt,time3StartAt,time4StartAt,time5StartAt,time6StartAt,
        //time7StartAt,time8StartAt,time9StartAt,time10StartAt,time11StartAt,time12StartAt
        //time1PriceCode,time2PriceCode,time3PriceCode,time4PriceCode,time5PriceCode,time6PriceCode,
        //time7PriceCode,time8PriceCode,time9PriceCode,time10PriceCode,time11PriceCode,time12PriceCode,
        //parkingFee,isFree,freeTime,
        //servicePrice1,servicePrice2,servicePrice3,servicePrice4,
        //enableOnePrice,enableUpdateNow
        dest.writeInt(id);
        dest.writeInt(agentId);
        dest.writeString(priceName);
        dest.writeInt(servicePrice);
        dest.writeInt(serviceTypeEnum);
        dest.writeInt(price1);
        dest.writeInt(price2);
        dest.writeInt(price3);
        dest.writeInt(price4);
        dest.writeDouble(priceCommon);

        dest.writeString(time1StartAt);
        dest.writeString(time2StartAt);
        dest.writeString(time3StartAt);
        dest.writeString(time4StartAt);
        dest.writeString(time5StartAt);
        dest.writeString(time6StartAt);
        dest.writeString(time7StartAt);
        dest.writeString(time8StartAt);
        dest.writeString(time9StartAt);
        dest.writeString(time10StartAt);
        dest.writeString(time11StartAt);
        dest.writeString(time12StartAt);

        dest.writeInt(time1PriceCode);
        dest.writeInt(time2PriceCode);
        dest.writeInt(time3PriceCode);
        dest.writeInt(time4PriceCode);
        dest.writeInt(time5PriceCode);
        dest.writeInt(time6PriceCode);
        dest.writeInt(time7PriceCode);
        dest.writeInt(time8PriceCode);
        dest.writeInt(time9PriceCode);
        dest.writeInt(time10PriceCode);
        dest.writeInt(time11PriceCode);
        dest.writeInt(time12PriceCode);

        dest.writeInt(parkingFee);

        // Booleans are written as single-element arrays to match the constructor's
        // readBooleanArray calls.
        boolean[] info = new boolean[] { isFree };
        dest.writeBooleanArray(info);

        dest.writeInt(freeTime);

        dest.writeInt(servicePrice1);
        dest.writeInt(servicePrice2);
        dest.writeInt(servicePrice3);
        dest.writeInt(servicePrice4);

        dest.writeBooleanArray(new boolean[]{enableOnePrice});
        dest.writeBooleanArray(new boolean[]{enableUpdateNow});
    }

    /**
     * Android looks up this static field named CREATOR to unparcel the class; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<JsonPileTariff> CREATOR = new Creator<JsonPileTariff>() {

        @Override
        public JsonPileTariff[] newArray(int size) {
            return new JsonPileTariff[size];
        }

        @Override
        public JsonPileTariff createFromParcel(Parcel source) {
            return new JsonPileTariff(source);
        }
    };

    /**
     * Snapshots of the twelve start times and price codes, filled by initArray on first use. Once
     * built they are not refreshed, so later changes to the time or code fields are not seen by
     * compareTime, getServicePrice or timePrices.
     */
    public String timeSpans[];
    public int priceCode[];

    private void initArray(){
        timeSpans = new String[]{ time1StartAt,  time2StartAt,  time3StartAt,  time4StartAt,
                time5StartAt,  time6StartAt,  time7StartAt,  time8StartAt,  time9StartAt,
                time10StartAt, time11StartAt, time12StartAt};
        priceCode = new int[]{  time1PriceCode,  time2PriceCode,  time3PriceCode,  time4PriceCode,
                time5PriceCode,  time6PriceCode,  time7PriceCode,  time8PriceCode,  time9PriceCode,
                time10PriceCode, time11PriceCode, time12PriceCode};

    }

    /**
     * Returns the energy price of the slot containing the current clock time, formatted as by
     * getSplitTimePriceInfo.
     */
    public String compareTime(){
        String result = "0.00";
        String currTime = getCurrentTime();
        boolean isEnd;

        // The arrays start null after either constructor, so the first slot search builds them.
        if (timeSpans == null || priceCode == null)
            initArray();

        for (int i = 0; i < timeSpans.length; i++) {
            String timeSpan = getSplitTimeString(timeSpans[i]);
            // Zero-padded HH:mm strings compare in clock order. The first slot starting after now
            // ends the search, and the price comes from the slot before it; when that is
            // slot 0, slot 0's own code is used. Example: starts 00:00, 08:00, 18:00 and now 09:15
            // stop at 18:00 and use the 08:00 slot's code.
            if (currTime.compareTo(timeSpan) < 0){
                if (i > 0) {
                    result = getSplitTimePriceInfo(priceCode[i - 1]);
                }else{
                    result = getSplitTimePriceInfo(priceCode[i]);
                }
                break;
            }

            // When the next slot is null or this is the twelfth, the current time is at or after
            // this slot's start, so the slot runs to midnight and its code is used. Example:
            // starts 00:00, 08:00 and 18:00 with time4StartAt null and now 20:00 stop at i = 2
            // with the 18:00 slot's code.
            if (i + 1 >= timeSpans.length || timeSpans[i + 1] == null){
                isEnd = true;
            }else{
                isEnd = false;
            }
            if (isEnd){
                result = getSplitTimePriceInfo(priceCode[i]);
                break;
            }

        }
        return result;
    }

    /**
     * Same slot search as compareTime, but the chosen code picks a service price through
     * getSplitTimeServicePriceInfo.
     */
    public String getServicePrice(){
        String result = "0.00";
        String currTime = getCurrentTime();
        boolean isEnd;

        if (timeSpans == null || priceCode == null)
            initArray();

        for (int i = 0; i < timeSpans.length; i++) {
            String timeSpan = getSplitTimeString(timeSpans[i]);
            if (currTime.compareTo(timeSpan) < 0){
                if (i > 0) {
                    result = getSplitTimeServicePriceInfo(priceCode[i - 1]);
                }else{
                    result = getSplitTimeServicePriceInfo(priceCode[i]);
                }
                break;
            }

            if (i + 1 >= timeSpans.length || timeSpans[i + 1] == null){
                isEnd = true;
            }else{
                isEnd = false;
            }
            if (isEnd){
                result = getSplitTimeServicePriceInfo(priceCode[i]);
                break;
            }

        }
        return result;
    }

    /**
     * Builds one line per filled slot as start-end then the price per kWh, wrapped in font color
     * tags and joined by <br/>. Each span ends at the next slot's start, and the last filled slot
     * ends at 24:00. Example: starts 00:00 and 08:00 give 00:00-08:00 and 08:00-24:00.
     */
    public String timePrices(){
        StringBuffer sb = new StringBuffer("");

        if (timeSpans == null || priceCode == null)
            initArray();

        for(int i = 0; i < timeSpans.length; i++){
            // With no first slot there is no schedule, and the result is an empty string.
            if (timeSpans[0] == null)
                break;

            // The twelfth slot has no successor, so it runs to 24:00. Neither it nor a slot closed
            // by a null successor gets a trailing <br/>, so the string never ends with a
            // separator.
            if (i == timeSpans.length - 1){
                appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), "24:00",priceCode[i]);

            }else{
                if (timeSpans[i + 1] == null){
                    appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), "24:00",priceCode[i]);
                    break;
                }else{
                    appendPriceInfo(sb, getSplitTimeString(timeSpans[i]), getSplitTimeString(timeSpans[i + 1]),priceCode[i]);
                    sb.append("<br/>");
                }
            }

        }
        return sb.toString();
    }

    /**
     * Both branches build the same text, and only the color differs: white for the span containing
     * the current time, grey otherwise. The index is a price code, passed on to
     * getSplitTimePriceInfo.
     */
    private void appendPriceInfo(StringBuffer sb, String beginTime, String endTime,int index){
        if(isCurrentTimeSpan(beginTime, endTime)){
            sb.append("<font color='#ffffff'>");
            sb.append(beginTime);
            sb.append("-");
            sb.append(endTime);
            sb.append(" ");
            sb.append(getSplitTimePriceInfo(index));
            sb.append("元/度</font>");
        }else{
            sb.append("<font color='#a0a0a0'>");
            sb.append(beginTime);
            sb.append("-");
            sb.append(endTime);
            sb.append(" ");
            sb.append(getSplitTimePriceInfo(index));
            sb.append("元/度</font>");
        }

    }

    private String getCurrentTime(){
        Calendar rightNow = Calendar.getInstance();
        // The 24-hour, zero-padded HH:mm form lets compareTo in the slot searches order times
        // correctly; 9:05 becomes 09:05.
        String hours = String.format(Locale.CHINA, "%02d", rightNow.get(Calendar.HOUR_OF_DAY));
        String min = String.format(Locale.CHINA, "%02d", rightNow.get(Calendar.MINUTE));
        return hours+":"+min;
    }

    private boolean isCurrentTimeSpan(String begin, String end){
        boolean dateSameFlag = false;
        int dateBegin = 0;
        int dateEnd = 0;
        int currDate = 0;
        // Reads the clock separately from getCurrentTime, but in the same 24-hour HH:mm form.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", java.util.Locale.CHINESE);
        String currDateStr = sdf.format(new Date());

        try {
            // Replacing ':' with '0' turns HH:mm into HH*1000+mm, which keeps clock order because
            // minutes always have two digits. For example 08:30 becomes 8030 and 24:00 becomes
            // 24000, so the 24:00 end from timePrices compares correctly. A null or placeholder
            // argument throws, the exception is caught, and the span counts as not current.
            dateBegin = Integer.parseInt(begin.replace(':', '0'));
            dateEnd = Integer.parseInt(end.replace(':', '0'));
            currDate = Integer.parseInt(currDateStr.replace(':', '0'));
            dateSameFlag = true;
        } catch (Exception e) {
            dateSameFlag = false;
            e.printStackTrace();
        }
        // The start is inclusive and the end exclusive, so a minute equal to a span's end counts
        // as inside the next span only.
        if (dateSameFlag && currDate < dateEnd
                && currDate >= dateBegin) {
            dateSameFlag = true;
        } else {
            dateSameFlag = false;
        }
        return dateSameFlag;
    }
}
