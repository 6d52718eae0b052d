/*
 * Lazily reads the app variant id from the my_appid string resource and caches it; the constants
 * hold variant id strings.
 */
package com.lanmevia.chargestation.app;

import android.content.Context;

import com.lanmevia.chargestation.R;

/**
 * App版本管理.
 * <br/>由于App版本分为了多个定制版本所以，这里是所以版本的地理区域放置.
 */
public class MyVersion {
    public static final String VERSION_ZJTQ = "zj_zjtq";
    public static final String VERSION_HXCD = "hf_hxcd";
    public static final String VERSION_NJYX = "nj_njyx";
    public static final String VERSION_ZSYS = "zs_zsys";
    public static final String VERSION_ZNYD = "dg_znyd";



    /**
     * A static cache shared by all callers, reloaded from resources while it is null or empty.
     */
    private static String version;

    public static String getVersion(Context context) {
        if (version == null || "".equals(version)) {
            version = context.getResources().getString(R.string.my_appid);
        }
        return version;
    }
}
