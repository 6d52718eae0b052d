/*
 * Gson model for the vehicle info reply, holding the brand list and the type list beside the
 * status fields.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonCarMsgList extends JsonBase {
    @SerializedName("vehicleBrands")
    public List<JsonCarBrands> vehicleBrands;
    @SerializedName("vehicleTypes")
    public List<JsonCarTypes> vehicleTypes;
}
