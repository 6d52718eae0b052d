/*
 * Gson-mapped reply whose data is one string, held in stringUrl.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonVcodeImg extends JsonBase {

    @SerializedName("data")
    public String stringUrl;
}
