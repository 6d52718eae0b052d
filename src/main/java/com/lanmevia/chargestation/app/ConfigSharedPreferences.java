package com.lanmevia.chargestation.app;

/**
 * App全局的共享Preferences参数，在此统一管理方便查找.
 * <ol>
 * <strong>规则：</strong>
 * <li>名称遵循 《模块_参数》 原则：
 * <li>以CHARGE_STATION为SharedPreferences文件名，以
 * <li>下边的参数为key名称。
 */
public class ConfigSharedPreferences {
    /**
     * 充电站-共享参数文件名
     */
    public static final String CHARGE_STATION = "ChargeStation";

    /**
     * 城市Key
     */
    public static final String KEY_CITY = "key_city";

    /**
     * 默认城市
     */
    public static final String DEFAULT_CITY = "北京";

    /**
     * 开机广告id
     */
    public static final String KEY_AD_WELCOME_ID = "key_ad_welcome_id";

    /**
     * 开机广告显示图片URL
     */
    public static final String KEY_AD_WELCOME_IMAGE_URL = "key_ad_welcome_image_url";

    /**
     * 开机广告跳转URL
     */
    public static final String KEY_AD_WELCOME_LINK_URL = "key_ad_welcome_link_url";

    /**
     * 开机广告 是否显示
     */
    public static final String KEY_AD_WELCOME_IS_SHOW = "key_ad__welcome_is_show";

    /**
     * 开机广告 是否已更新
     */
    public static final String KEY_AD_WELCOME_IS_REFRESH = "key_ad__welcome_is_refresh";

}
