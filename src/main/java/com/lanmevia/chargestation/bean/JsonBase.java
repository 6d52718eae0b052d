/*
 * Common reply envelope for Gson: JSON code fills status and msg fills message, and absent keys
 * keep the defaults 0 and ok.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 后台返回状态
 */
public class JsonBase {
    @SerializedName("code")
    public int status = 0;

    @SerializedName("msg")
    public String message = "ok";

    public JsonBase() {
    }

    public JsonBase(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
