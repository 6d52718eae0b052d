/*
 * Gson model for the welcome advert reply: the JsonBase status fields plus an id, image and link
 * URLs, and two boolean flags.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonADsWelcome extends JsonBase {
    @SerializedName("id")
    public int id;

    @SerializedName("imageURL")
    public String imageURL;

    @SerializedName("linkURL")
    public String linkURL;

    @SerializedName("isRefreshed")
    public boolean isRefreshed;

    @SerializedName("isShow")
    public boolean isShow;
}
