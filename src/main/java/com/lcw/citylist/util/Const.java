package com.lcw.citylist.util;

/**
 * 文件名：Const
 * <p/>
 * 描述： 常量
 */
public class Const {
    /**
     * Keys kept in one place so every user refers to the same string.
     */
    public static final String CITY = "city";
    public static final String KEY_CITY = "key_city";
}
