package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单返回：新接口的订单参数在 data 下，旧接口(/pay/micropay.do)的订单参数在顶层，
 * so data is read with this same shape.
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
