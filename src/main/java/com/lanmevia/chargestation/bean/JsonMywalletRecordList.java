/*
 * Gson response for one page of wallet records: the account balance, that page's records, and the
 * pageSize and pageIndex sent with them.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonMywalletRecordList extends JsonBase {
    @SerializedName("balance")
    public double balance;
    @SerializedName("allRecords")
    public List<JsonMywalletRecord> allRecords;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("pageIndex")
    public int pageIndex;

}
