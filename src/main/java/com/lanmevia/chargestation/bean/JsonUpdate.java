/*
 * Gson-mapped update-check reply; data carries a path, an int version code, a version name, and
 * the forceFlag int read into forceEnable.
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonUpdate extends JsonBase {

    @SerializedName("data")
    public updateData data;

    public static class updateData{
        @SerializedName("path")
        public String newPath;
        @SerializedName("code")
        public int versionCode;
        @SerializedName("name")
        public String versionName;
        @SerializedName("forceFlag")
        public int forceEnable;
    }
}
