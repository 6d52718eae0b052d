/*
 * Gson-mapped search result: a name, the province, city, district and area strings, and a map
 * position held as an AMap LatLonPoint.
 */
package com.lanmevia.chargestation.bean;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.annotations.SerializedName;

public class JsonSearchList extends JsonBase {
    @SerializedName("name")
    public String name;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("district")
    public String district;
    @SerializedName("area")
    public String area;
    @SerializedName("LatLonPoint")
    public LatLonPoint LatLonPoint;
}
