/*
 * Gson-mapped page of replies: the total count, the page index and size, and the reply items on
 * that page.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonReplysList extends JsonBase{

    @SerializedName("total")
    public int total;
    @SerializedName("pageIndex")
    public int pageIndex;
    @SerializedName("pageSize")
    public int pageSize;
    @SerializedName("replyItems")
    public List<JsonReply> replyItems;
}
