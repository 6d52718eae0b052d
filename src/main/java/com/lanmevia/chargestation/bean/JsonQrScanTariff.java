/*
 * Holds a tariff parsed by Gson: a common price, four numbered prices, and twelve time slots, each
 * with a start time and a price code. The two getters turn the stored hundredths into two-decimal
 * strings.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class JsonQrScanTariff {

    @SerializedName("agentId")
    public int agentId;
    @SerializedName("id")
    public int id;
    @SerializedName("price1")
    public int price1;
    @SerializedName("price2")
    public int price2;
    @SerializedName("price3")
    public int price3;
    @SerializedName("price4")
    public int price4;
    /**
     * A double, unlike the four int prices, but formatted with the same divide-by-100 rule.
     */
    @SerializedName("priceCommon")
    public double priceCommon;
    @SerializedName("priceName")
    public String priceName;
    @SerializedName("servicePrice")
    public int servicePrice;
    @SerializedName("serviceTypeEnum")
    public int serviceTypeEnum;
    /**
     * The slot fields are declared with 10 to 12 before 1 to 9. Gson matches them by key, so
     * declaration order does not matter.
     */
    @SerializedName("time10PriceCode")
    public int time10PriceCode;
    @SerializedName("time10StartAt")
    public String time10StartAt;
    @SerializedName("time11PriceCode")
    public int time11PriceCode;
    @SerializedName("time11StartAt")
    public String time11StartAt;
    @SerializedName("time12PriceCode")
    public int time12PriceCode;
    @SerializedName("time12StartAt")
    public String time12StartAt;
    @SerializedName("time1PriceCode")
    public int time1PriceCode;
    @SerializedName("time1StartAt")
    public String time1StartAt;
    @SerializedName("time2PriceCode")
    public int time2PriceCode;
    @SerializedName("time2StartAt")
    public String time2StartAt;
    @SerializedName("time3PriceCode")
    public int time3PriceCode;
    @SerializedName("time3StartAt")
    public String time3StartAt;
    @SerializedName("time4PriceCode")
    public int time4PriceCode;
    @SerializedName("time4StartAt")
    public String time4StartAt;
    @SerializedName("time5PriceCode")
    public int time5PriceCode;
    @SerializedName("time5StartAt")
    public String time5StartAt;
    @SerializedName("time6PriceCode")
    public int time6PriceCode;
    @SerializedName("time6StartAt")
    public String time6StartAt;
    @SerializedName("time7PriceCode")
    public int time7PriceCode;
    @SerializedName("time7StartAt")
    public String time7StartAt;
    @SerializedName("time8PriceCode")
    public int time8PriceCode;
    @SerializedName("time8StartAt")
    public String time8StartAt;
    @SerializedName("time9PriceCode")
    public int time9PriceCode;
    @SerializedName("time9StartAt")
    public String time9StartAt;

    /**
     * 费率,每度的价格
     */
    public String getCommonPriceString() {
        // Divides by 100 and rounds to two decimals; for example, priceCommon 125.0 gives "1.25".
        // Locale.CHINA keeps the dot as the decimal separator whatever the device locale.
        return String.format(Locale.CHINA, "%.2f", priceCommon / 100.0);
    }

    /**
     * @param index 价格编号 1-4
     */
    public String getSplitTimePriceInfo(int index) {
        // Codes 1 to 4 select price1 to price4, each shown as hundredths to two decimals; for
        // example, price2 = 80 gives "0.80". Any other code, including 0, gives "N/A".
        if (index == 1) {
            return String.format(Locale.CHINA, "%.2f", price1 / 100.0);
        } else if (index == 2) {
            return String.format(Locale.CHINA, "%.2f", price2 / 100.0);
        } else if (index == 3) {
            return String.format(Locale.CHINA, "%.2f", price3 / 100.0);
        } else if (index == 4) {
            return String.format(Locale.CHINA, "%.2f", price4 / 100.0);
        } else {
            return "N/A";
        }
    }
}
