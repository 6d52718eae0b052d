package com.lanmevia.chargestation.amap.util;

/**
 * 通用的结果码
 */
public class AMapResultCode {

    /**
     * 正常结果码
     */
    public final static int OK = 1000;
}
