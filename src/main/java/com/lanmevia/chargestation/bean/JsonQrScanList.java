package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
* 返回值是列表的
* */
public class JsonQrScanList extends JsonBase {

    // 这个是集合列表的桩
    @SerializedName("compares")
    public List<JsonQrScan> compares;

}
