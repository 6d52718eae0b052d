/*
 * Station pile list reply. Each ChargePileInfo carries pile data and its guns, and adds display
 * helpers for the number label, the power class and a coloured HTML gun list.
 */
package com.lanmevia.chargestation.bean;

import android.text.Html;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 充电站充电桩列表
 */
public class JsonChargeList extends JsonBase {

    public static class ChargePileInfo {
        @SerializedName("pileSn")
        public String pileSn;

        @SerializedName("pileName")
        public String pileName;
        @SerializedName("pileNum")
        public int pileNum;

        @SerializedName("pointName")
        public String pointName;
        @SerializedName("pileType")
        public int pileType;

        @SerializedName("pileStatue")
        public int pileStatue;

        @SerializedName("gunInfos")
        public List<ChargeGunInfo> gunInfos;

        /**
         * Pads one-digit numbers: 7 gives #07, while 12 gives #12.
         */
        public String getPileNum() {
            return pileNum < 10 ? "#0" + pileNum : "#" + pileNum;
        }

        public String getPerformance() {
            String performance;

            // Groups pile types under three labels: 1, 4, 5 and 8 are super-fast (超充); 2, 6, 7 and
            // 9 are slow (慢充); 3 and 10 are fast (快充). Any other type, say 11, gives 未知类型11.
            switch (pileType) {
                case 1:
                case 4:
                case 5:
                case 8:
                    performance = "超充";
                    break;
                case 2:
                case 6:
                case 7:
                case 9:
                    performance = "慢充";
                    break;
                case 3:
                case 10:
                    performance = "快充";
                    break;
                default:
                    performance = "未知类型" + pileType;
                    break;
            }

            return performance;
        }

        public Spanned getState() {
            String state = "";
            // Each gun becomes a green "枪 - N" followed by an amber 充电中 (charging) label, with a
            // <br> before every gun after the first. Guns 1 and 2 give two lines, an empty list
            // gives an empty Spanned, and a null list throws.
            for (int i = 0; i < gunInfos.size(); i++) {
                if (i == 0) {
                    state += "<font color= '#37b111'>枪 - " + gunInfos.get(i).gunNum + " </font> <font color= '#f1a225'>充电中</font>";
                } else {
                    state += "<br>" + "<font color= '#37b111'>枪 - " + gunInfos.get(i).gunNum + " </font> <font color= '#f1a225'>充电中</font>";
                }
            }

            return Html.fromHtml(state);

        }

        public static class ChargeGunInfo {
            @SerializedName("gunNum")
            public int gunNum;

            @SerializedName("gunStatus")
            public int gunStatus;
        }
    }

    @SerializedName("pileInfos")
    public List<ChargePileInfo> pileInfos;
}
