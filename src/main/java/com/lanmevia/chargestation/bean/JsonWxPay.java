package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat Pay order answer: the new API puts the order's parameters under data, the old one
 * (/pay/micropay.do) at the top level, so data is read with this same shape.
 */
public class JsonWxPay extends JsonBase {

    @SerializedName("data")
    public JsonWxPay data;

    @SerializedName("appid")
    public String appid;
    @SerializedName("partnerid")
    public String partnerid;
    @SerializedName("prepayid")
    public String prepayid;
    @SerializedName("noncestr")
    public String noncestr;
    @SerializedName("timestamp")
    public String timestamp;
    @SerializedName("sign")
    public String sign;
    @SerializedName("tradingNo")
    public int tradingNo;
}
