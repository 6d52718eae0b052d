/*
 * Android application object that, in onCreate, builds the app-wide networking stack and exposes
 * itself through getInstance(). The stack is a Volley queue, an OkHttp client handed to
 * OkHttpUtils with SSL set up from the raw ca resource, a caching OkHttp client behind the Picasso
 * singleton, and the IWXAPI handle. It also holds the session: saveUserInfo keeps token, login
 * time and expiry in memory and the user name (and, in two overloads, the password) in the
 * "ChargeStation" preferences, while logout and clearLoginState undo it. Login and the push client
 * ID may arrive in either order; both paths call bindGetUiCID, which registers the ID once both
 * exist. Other components post Messages through sendMessage to a handler created on the main
 * thread.
 */
package com.lanmevia.chargestation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanmevia.chargestation.api.APIForUser;
import com.lanmevia.chargestation.api.ChargeStationURL;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonMyMessage;
import com.lanmevia.chargestation.db.MessageDatabase;
import com.lanmevia.chargestation.util.Des;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.util.NotificationUtil;
import com.lanmevia.chargestation.wrapper.okhttp.MyInterceptor;
import com.lanmevia.chargestation.wrapper.okhttp.OkHttp3DownLoader;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class AppContext extends MultiDexApplication {

    static public final String TAG = AppContext.class.getSimpleName();

    private RequestQueue mVolleyRequestQueue;
    /**
     * Assigned in onCreate, so getInstance() returns null before the application has been created.
     */
    private static AppContext instance;
    /**
     * Static so sendMessage can be static; it is created in onCreate, which runs on the main
     * thread, so messages are handled there, and sendMessage needs onCreate to have run first.
     */
    private static MyAppHandler mHandler;

    private int mMaxRegisterNumber;

    /**
     * -1 means no user id is known; clearLoginState puts it back to -1.
     */
    private int mUserId = -1;
    private String mUserNickName = "";

    private String pushClientId = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        init();
        if(mHandler == null){
            mHandler = new MyAppHandler();
        }
    }

    public int isSubmitted;

    private void init(){
        isLogin = false;
        mMaxRegisterNumber = 5;

        initVolley();

        initOKHttp();

        initPicasso();

        initWX();

        // Field initialisers run at construction, before onCreate, so these assignments replace
        // 113.905971 and 22.969091; until setLocation is called, getLng and getLat return 113.0
        // and 22.0.
        lng = 113.000000;
        lat =  22.000000;

    }

    private void  initVolley(){
        mVolleyRequestQueue = Volley.newRequestQueue(this);
        mVolleyRequestQueue.start();
    }

    private void initOKHttp(){

        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{this.getResources().openRawResource(R.raw.ca)}, null, null);

        // Connect timeout 10000 ms is 10 s and read timeout 30000 ms is 30 s.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("OKHTTP"))
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        OkHttpUtils.initClient(okHttpClient);
    }

    private void initPicasso(){
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor( new MyInterceptor() )
                .cache(new Cache(getExternalCacheDir(), 100L * 1024L * 1024L ))
                .build();
        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3DownLoader( client ) )
                .build();

        // Picasso accepts a singleton only once and only before its default instance is first
        // obtained, throwing IllegalStateException otherwise, so this must run before any image
        // load.
        Picasso.setSingletonInstance(picasso);
    }

    private IWXAPI wxAPI;
    public IWXAPI getWxApi(){
        return wxAPI;
    }
    private void initWX(){
        String APP_ID = getResources().getString(R.string.weixin_app_id);
        wxAPI = WXAPIFactory.createWXAPI(this,null);
        wxAPI.registerApp(APP_ID);
    }

    public RequestQueue getVolleyQueue(){
        return mVolleyRequestQueue;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * what 0 with a String obj shows that text as a notification; what 1 with a String obj becomes
     * the push client ID.
     */
    public static void sendMessage(Message msg)
    {
        mHandler.sendMessage(msg);
    }

    //显示消息
    private void showNotifyMsg(String msg)
    {
        // Acts only while isLogin() holds, i.e. the flag is set and not expired; otherwise the
        // message is dropped without being stored.
        if(isLogin())
        {
            // The database is opened and closed for each message, and the message is stored under
            // the saved login user name.
            MessageDatabase messageDB =new MessageDatabase(this);
            JsonMyMessage item = new JsonMyMessage(getLoginUserName(),msg);
            messageDB.insertMessage(item);
            messageDB.close();
            hasUnreadMessage = true;
            NotificationUtil.showString(this,msg);
        }
    }

    private boolean isLogin = false;
    private Date loginDatetime;
    private String token;
    private int expires;
    public int userRole = 0;
    private double lng = 113.905971;
    private double lat = 22.969091;

    public boolean isLogin() {
        Log.e("isLogin=========", "" + isLogin);
        Log.e("isLogin=========e", "" + isLoginExpired());
        return isLogin && !isLoginExpired();
    }

    public String getToken() {
        return token;
    }

    /**
     * A new map is built on each call, so a caller may add headers without affecting other
     * callers.
     */
    public Map<String, String> getHeaders()
    {
        // 一些默认头信息
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-Type", "application/json");
        map.put("uuid", "YOUR_CLIENT_UUID");
        map.put("appid", "YOUR_WECHAT_APP_ID");
        map.put("loginSource", "0");

        return map;
    }

    public double getLng() {
        return lng;
    }
    public double getLat() {
        return lat;
    }
    public void setLocation(double lat, double lng){
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Leaves userRole unchanged, unlike the overloads below; the Date taken here starts the expiry
     * window checked by isLoginExpired.
     */
    public void saveUserInfo(String token, String loginUser, String loginPassword, int expires)
    {
        this.token = token;
        this.isLogin = true;
        this.loginDatetime = new Date();
        this.expires = expires;

        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        sp.edit().putString("loginUser", loginUser).putString("loginPassword", loginPassword).apply();
        // If the push client ID arrived before login, registration happens here.
        bindGetUiCID();
    }

    public boolean isLoginExpired()
    {
        // expires counts seconds from loginDatetime; 0 (never logged in, or reset by
        // clearLoginState) counts as expired. Example: expires 3600 and 3600.9 s elapsed gives mt
        // 3600 by integer division, still valid; at 3601 s it is expired.
        if (expires != 0) {
            long mt = (System.currentTimeMillis() - loginDatetime.getTime()) / 1000;
            if (mt > expires)
                return true;
            else
                return false;
        }
        return true;
    }

    /**
     * 存储用户信息和个推ID
     */
    public void saveUserInfo(String token, String loginUser, String loginPassword, int expires, int userRole) {
        this.token = token;
        this.isLogin = true;
        this.loginDatetime = new Date();
        this.expires = expires;
        this.userRole = userRole;

        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        sp.edit().putString("loginUser", loginUser).putString("loginPassword", loginPassword).apply();
        bindGetUiCID();
    }

    /**
     * 存储用户信息和个推ID, 不保存密码
     */
    public void saveUserInfo(String token, String loginUser, int expires, int userRole) {
        this.token = token;
        this.isLogin = true;
        this.loginDatetime = new Date();
        this.expires = expires;
        this.userRole = userRole;

        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        // Only the user name is written, so any password stored by an earlier login stays in
        // preferences.
        sp.edit().putString("loginUser", loginUser).apply();
        bindGetUiCID();
    }

    /**
     * 获得用户角色
     */
    public int getUserRole() {
        return userRole;
    }

    private String dateToString(Date date) {
        return new SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(date);
    }

    public String getLoginUserName()
    {
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        // Reads the same key as getUserPhoneNumber; returns "" when nothing is stored.
        return sp.getString("loginUser", "");
    }

    public String getLoginPassword()
    {
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        return sp.getString("loginPassword", "");
    }

    public void setLoginPassword(String loginPassword)
    {
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        sp.edit().putString("loginPassword", loginPassword).apply();
    }

    public String getUserPhoneNumber()
    {
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        return sp.getString("loginUser", "");
    }

    public void setUserInfo(int userId, String nickName)
    {
        mUserId = userId;
        mUserNickName = nickName;
    }

    public String getUserNickName()
    {
        return mUserNickName;
    }

    public int getMyUserId()
    {
        return mUserId;
    }

    public String getCurrentCityName() {
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        return  sp.getString("key_city", "北京");
    }

    public void setCurrentCityName(String city) {
        // Null or empty names are ignored so the stored city is kept; getCurrentCityName falls
        // back to its fixed default only when none was ever stored.
        if (city == null || "".equals(city))
            return;

        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        sp.edit().putString("key_city", city).apply();
    }

    /**
     * 退出登录, 清除保存的登录信息
     */
    public void logout() {
        // In-memory state is cleared first; then role 0 removes only the password, role 1 removes
        // password and user name, and any other role leaves preferences untouched. userRole itself
        // is not reset.
        clearLoginState();
        if (userRole == 0) {
            SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
            sp.edit().remove("loginPassword").apply();
        }
        else if (userRole == 1) {
            SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
            sp.edit().remove("loginPassword").apply();
            sp.edit().remove("loginUser").apply();
        }
    }

    public void clearLoginState()
    {
        // Touches no preferences and leaves userRole, pushClientId and hasUnreadMessage as they
        // are.
        this.isLogin = false;
        this.token = null;
        this.expires = 0;
        mUserId = -1;
        mUserNickName = "";
    }

    public String getPushClientId() {
        return pushClientId;
    }

    public void setPushClientId(String pushClientId) {
        this.pushClientId = pushClientId;
        // When a login already exists, the new ID is registered at once.
        bindGetUiCID();
    }

    private void bindGetUiCID() {
        // Reads the raw isLogin field rather than isLogin(), so expiry is not checked here.
        // Success is logged only when the body parses to a non-null JsonBase whose status equals
        // GlobalResult.OK; every failure is only logged, with no retry.
        if (isLogin && pushClientId != null && token != null) {
            Log.d(TAG, "cid:" + pushClientId);
            APIForUser.registerGetUiCID(pushClientId, new com.zhy.http.okhttp.callback.Callback<String>() {
                @Override
                public String parseNetworkResponse(Response response, int id) throws Exception {
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e(TAG, "上传CID失败");
                    Log.e(TAG, e.getMessage());
                }

                @Override
                public void onResponse(String response, int id) {
                    JsonBase result = GsonUtils.toBean(JsonBase.class, response);
                    if (result != null && result.status == GlobalResult.OK.getStatus())
                        Log.i(TAG, "上传CID成功");
                    else
                        Log.i(TAG, "上传CID失败");
                }
            });
        }
    }

    private static final String KEY = "YOUR_DES_KEY";

    public String getSign(String mobile, String timestamp) throws Exception {
        // Example: mobile 13800000000 and timestamp 1500000000 give
        // "mobile=13800000000&timeStamp=1500000000".
        String strMd5 = "mobile=" + mobile + "&timeStamp=" + timestamp;
        // The UTF-8 bytes go to Des.MD5Encrypt, and that result, with KEY, to Des.encrypt; any
        // exception from either propagates to the caller.
        String resultMd5 =Des.MD5Encrypt(strMd5.getBytes("UTF-8"));
        String resultDes = Des.encrypt(resultMd5,KEY);
        return resultDes;
    }

    public int getApplicationVersionCode(){
        // Stays 0 if the package lookup throws, since the exception is only printed.
        int versionCode = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void saveVersionCode(int code){
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        sp.edit().putInt("application_version_code", code).apply();
    }

    public int getSaveVersionCode(){
        SharedPreferences sp = getSharedPreferences("ChargeStation", Context.MODE_PRIVATE);
        // Returns -1 when no code has been saved yet.
        return sp.getInt("application_version_code", -1);
    }

    private static class MyAppHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {

            // Any other what value is ignored; both handled cases cast obj to String.
            switch (msg.what)
            {
                case 0:{
                    String text = (String)msg.obj;
                    AppContext.getInstance().showNotifyMsg(text);
                }
                break;
                case 1:
                    String cid = (String) msg.obj;
                    AppContext.getInstance().setPushClientId(cid);
            }
        }
    }

    private boolean hasUnreadMessage = false;

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setHasUnreadMessage(boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public int getWorkNetMode() {
        return ChargeStationURL.workNetMode;
    }

    public void setWorkNetMode(int mode) {
        // Logging out first clears the session, and, depending on role, stored credentials, before
        // ChargeStationURL.workNetMode changes.
        logout();
        ChargeStationURL.workNetMode = mode;
    }

    /**
     * Written only here in this class; the public field can also be read directly.
     */
    public void setCertification(int isSubmitted) {
        this.isSubmitted = isSubmitted;
    }
}
