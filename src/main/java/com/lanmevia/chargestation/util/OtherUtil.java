/*
 * Static helper that builds a station's share link and opens the share dialog for it.
 */
package com.lanmevia.chargestation.util;

import android.content.Context;

import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.dialog.DialogShare;

/**
 * Small helpers without a better home: sharing a station.
 */
public class OtherUtil {

    /**
     * 分享充电站：打开分享对话框，分享该充电站的网页地址
     */
    public static void share(Context context, int pointId, String name) {
        // The id goes in as a query parameter, resolved against the API root; for example, pointId
        // 12 gives ".../station/share.do?pointId=12".
        String url = ChargeStationURL.getAbsoluteApiUrlFromRoot("/station/share.do?pointId=" + pointId);
        DialogShare dialog = new DialogShare(context, url, name);
        dialog.show();
    }
}
