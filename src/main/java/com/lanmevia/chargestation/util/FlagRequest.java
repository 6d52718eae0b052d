package com.lanmevia.chargestation.util;

/**
 * Holds two integer request flags, 1000 and 1001, that tell reservation and comment requests
 * apart.
 */
public class FlagRequest {

    /** 预约电桩*/
    public static final int REQUEST_RESERVE_PILE = 1000;
    /** 评论车辆*/
    public static final int REQUEST_COMMENT = 1001;
}
