/*
 * Gson response with two integer gun states and an integer pile state read from the key spelled
 * "pileStatue".
 */
package com.lanmevia.chargestation.bean;

import com.google.gson.annotations.SerializedName;

public class JsonGunChargeStatus extends JsonBase {

    @SerializedName("gunA")
    public int gunA;
    @SerializedName("gunB")
    public int gunB;
    @SerializedName("pileStatue")
    public int pileStatue;

}
