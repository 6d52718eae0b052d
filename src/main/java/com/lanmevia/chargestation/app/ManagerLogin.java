/*
 * Holds only the key names for stored login credentials and user profile fields; it has no storage
 * logic of its own.
 */
package com.lanmevia.chargestation.app;

/**
 * 用户登录信息管理
 */
public class ManagerLogin {

    // 用户登录信息Key名称
    public static final String KEY_LOGIN_NAME = "loginUser";
    public static final String KEY_LOGIN_PASSWORD = "loginPassword";

    // 用户个人信息
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NICK_NAME = "userNickName";
    public static final String KEY_USER_REGISTER_DATE = "registerDate";
    public static final String KEY_USER_REGISTER_NUMBER = "registerNumber";

}
