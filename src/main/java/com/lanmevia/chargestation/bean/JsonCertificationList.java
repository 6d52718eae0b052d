/*
 * Reply holding the list of owner certifications under the JSON key owenerInfos.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 车主认证列表
 */
public class JsonCertificationList extends JsonBase {
    @SerializedName("owenerInfos")
    public List<JsonCertification> owenerInfos;
}
