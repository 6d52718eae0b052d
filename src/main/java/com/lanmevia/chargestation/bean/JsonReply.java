/*
 * Holds one reply in a comment thread, with sender and recipient ids, images and names. Both names
 * are stored as received and passed through JsonComment.confusionUserName each time a getter reads
 * them.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class JsonReply {


    @SerializedName("commentDate")
    public Date commentDate;
    @SerializedName("fromUserId")
    public int fromUserId;
    @SerializedName("fromUserImage")
    public String fromUserImage;


    /**
     * Private so that reads go through the getter. Gson writes the field directly by reflection
     * without calling the setter, so the stored value is the raw JSON text.
     */
    @SerializedName("fromUserName")
    private String fromUserName;

    public String getFromUserName() {
        return JsonComment.confusionUserName(fromUserName);
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    @SerializedName("id")
    public int id;
    @SerializedName("reply")
    public String reply;
    @SerializedName("specialFlag")
    public boolean specialFlag;//默认值为false，重点回复时，为true
    @SerializedName("toUserId")
    public int toUserId;
    @SerializedName("toUserImage")
    public String toUserImage;
    @SerializedName("toUserName")
    private String toUserName;

    public String getToUserName() {
        return JsonComment.confusionUserName(toUserName);
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

}
