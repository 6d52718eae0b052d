/*
 * Wraps a JsonBase response whose "replyItem" key holds a single JsonReply.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonReplyResult extends JsonBase {


    @SerializedName("replyItem")
    public JsonReply reply;



}
