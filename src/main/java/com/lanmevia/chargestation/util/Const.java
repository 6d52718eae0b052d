/*
 * Shared integer message and request codes plus string keys that other classes use to tag messages
 * and extras. The MSG_ codes and the address codes are offsets from MSG_SUCCESS, so changing
 * MSG_SUCCESS moves all of them together.
 */
package com.lanmevia.chargestation.util;

/**
 * Description: 静态常量定义<br/>
 */
public class Const {

    // 根据网络连接情况返回的消息
    public static final int MSG_SUCCESS = 1000;// 获取目标数据成功
    /**
     * With MSG_SUCCESS at 1000, the failure codes are 2000, 2001 and 2002, no-data is 3000 and the
     * server-error code is 4000.
     */
    public static final int MSG_FAILED_NET = MSG_SUCCESS + 1000;// 网络异常,无法获取目标数据
    public static final int MSG_FAILED_RECIEVE = MSG_SUCCESS + 1001;
    public static final int MSG_FAILED_DECODE = MSG_SUCCESS + 1002;//  服务器返回数据 解码异常
    public static final int MSG_NO_DATA = MSG_SUCCESS + 2000;// 无更多数据
    public static final int MSG_FAILED_STATE = MSG_SUCCESS + 3000;// 服务器错误

    // 根据消息类型返回的消息
    public static final int MODIFY_ADDRESS = MSG_SUCCESS + 3002;//修改常用地址，返回地址的数据
    public static final int MODIFY_ADDRESS_FINISH = MSG_SUCCESS + 3003;//监听地址修改成功

    //  请求发起方intent 使用的key值 和请求码
    public static final String KEY_USER = "user";

    /**
     * Register codes sit at 10001 and 20001, while the login through recharge codes run
     * consecutively from 50001 to 50012, so a new code has to avoid these values.
     */
    public static final int CODE_REQUEST_REGISTER = 10001;
    public static final int CODE_RESPONSE_REGISTER = 20001;

    public static final int CODE_REQUEST_LOGIN = 50001;
    public static final int CODE_RESPONSE_LOGIN_SUCCESS = 50002;
    public static final int CODE_RESPONSE_LOGIN_FAILED = 50003;
    public static final int CODE_REQUEST_EDIT = 50004;
    public static final int CODE_RESPONSE_FINISH = 50005;
    public static final int CODE_REQUEST_GETIMAGE_BYCROP = 50006;
    public static final int CODE_REQUEST_GETIMAGE_BYSDCARD = 50007;
    public static final int CODE_REQUEST_GETIMAGE_BYCAMARA = 50008;
    public static final int CODE_REQUEST_LOCATE = 50009;
    public static final int CODE_REQUEST_LOCATE_SUCCESS = 50010;
    public static final int CODE_REQUEST_RECHARGE = 50011;
    public static final int CODE_REQUEST_RECHARGE_SUCCESS = 50012;



    /**
     * The city request uses 60002, next to the point-detail request's 60001 below.
     */
    public static final int CODE_REQUEST_CITY = 60002;

    //未初始化密码存储的key值
    public static final String KEY_PILE_SN = "pileSn";
    //详情请求
    public static final int CODE_REQUEST_POINT = 60001;

    // 车消息中“修改”的显示
    public static final String CAR_MSG_MODIFY="modify";
    //消息之后的成功数据【用于验证密码是否是默认的】
    public static final String KEY_ID = "Id";
    public static final String KEY_GOODS_NAME="name";
    //存储当前所在的城市
    public static final String KEY_CITY = "key_city";

    /**
     * Key names for a navigation start and end point, each passed as separate latitude and
     * longitude values.
     */
    public static final String NAVI_START_LAT = "naviStartLat";
    public static final String NAVI_START_LNG = "naviStartLng";
    public static final String NAVI_STOP_LAT = "naviStopLat";
    public static final String NAVI_STOP_LNG = "naviStopLng";

    /**
     * The lowercase "city" differs from KEY_CITY's "key_city", so the two are distinct keys.
     */
    public static final String CITY="city";
    public static final String POINT_DETAIL_INDEX = "point_detail_index";
    public static final String ISMODIFY = "ismodify";

}
