/*
 * Gson model for the Alipay reply; its JSON key data fills the field named sign.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonAlipay extends JsonBase {
    @SerializedName("data")
    public String sign;
    @SerializedName("payType")
    public int payType;
    @SerializedName("tradingNo")
    public int tradingNo;
}
