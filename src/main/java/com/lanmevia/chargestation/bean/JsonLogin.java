/*
 * Gson login response; the "data" object carries a token string and the integer "expire", which is
 * stored in outTime.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonLogin extends JsonBase{

    @SerializedName("data")
    public LoginData data;

    public static class LoginData{
        @SerializedName("token")
        public String token;
        @SerializedName("expire")
        public int outTime;
    }

}
