/*
 * Keeps the welcome ad in sync with the server. refresh sends the stored ad id to
 * ChargeStationAPI. The mResponseWelcome callback writes the returned ad into the CHARGE_STATION
 * SharedPreferences file. When the returned id differs from the stored one and the ad is to be
 * shown, it also downloads the image on a background thread into the app's external files
 * directory under a fixed name. getWelcomeADInfo reads the stored fields back and
 * getWelcomeADImage points at that fixed file, so the image exists only after a refresh has
 * finished a download.
 */
package com.lanmevia.chargestation.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonADsWelcome;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.lanmevia.chargestation.app.ConfigSharedPreferences.CHARGE_STATION;
import static com.lanmevia.chargestation.app.ConfigSharedPreferences.KEY_AD_WELCOME_ID;
import static com.lanmevia.chargestation.app.ConfigSharedPreferences.KEY_AD_WELCOME_IMAGE_URL;
import static com.lanmevia.chargestation.app.ConfigSharedPreferences.KEY_AD_WELCOME_IS_REFRESH;
import static com.lanmevia.chargestation.app.ConfigSharedPreferences.KEY_AD_WELCOME_IS_SHOW;
import static com.lanmevia.chargestation.app.ConfigSharedPreferences.KEY_AD_WELCOME_LINK_URL;

/**
 * 广告Manager，主要负责广告的查询、下载，保存等.
 */
public final class ManagerADs {
    public static final String TAG = ManagerADs.class.getSimpleName();

    /**
     * 开机广告图片名
     */
    public static final String AD_IMAGE_NAME_WELCOME_1 = "ad_image_welcome_0.jpg";

    /**
     * Used for SharedPreferences and the external files directory, including from the network
     * callback, for the lifetime of this object.
     */
    private Context mContext;

    public ManagerADs(Context context) {
        mContext = context;
    }

    /**
     * 从后台刷新一下广告信息
     */
    public void refresh() {
        // getWelcomeADInfo always builds a new object and never returns null; before any save it
        // yields id 0, which is the id sent on first run.
        JsonADsWelcome data = getWelcomeADInfo();
        ChargeStationAPI.getWelcomeADsInfo(data.id,mResponseWelcome);
    }


    /**
     * 存储开机广告信息
     * @param data
     */
    private void saveWelcomeADInfo(JsonADsWelcome data) {
        SharedPreferences sp = mContext.getSharedPreferences(CHARGE_STATION, Context.MODE_PRIVATE);
        sp.edit()
                .putInt(KEY_AD_WELCOME_ID, data.id)
                .putString(KEY_AD_WELCOME_IMAGE_URL, data.imageURL)
                .putString(KEY_AD_WELCOME_LINK_URL, data.linkURL)
                .putBoolean(KEY_AD_WELCOME_IS_SHOW, data.isShow)
                .putBoolean(KEY_AD_WELCOME_IS_REFRESH, data.isRefreshed)
                .apply();
    }


    /**
     * Handles the reply to the request started by refresh.
     */
    private final EHttpResponse mResponseWelcome = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonADsWelcome result = GsonUtils.toBean(JsonADsWelcome.class, response);
            // An unparseable body (null bean) or a non-OK status is dropped, and the stored ad
            // stays as it was.
            if(result!=null&&result.status==GlobalResult.OK.getStatus()){
                JsonADsWelcome pre =getWelcomeADInfo();
                // Same id as stored: only the metadata (URLs, flags) is rewritten and the image
                // already on disk is kept. E.g. stored id 7, reply id 7 saves only; reply id 8
                // saves, then downloads if isShow.
                if(pre!=null&&pre.id==result.id){
                    saveWelcomeADInfo(result);
                }else{
                    saveWelcomeADInfo(result);
                    if(result.isShow){
                        // Downloads to the same directory and file name that getWelcomeADImage
                        // reads, replacing any earlier image.
                        String dir=mContext.getExternalFilesDir(null).getPath();
                        downloadFile(result.imageURL,dir,AD_IMAGE_NAME_WELCOME_1);
                    }
                }
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            // Failures are only logged, so the stored ad data is unchanged.
            Log.e(TAG, error.getMessage(), error.getCause());

        }
    };


    /**
     * @param destURL  目标(下载)地址
     * @param dir      本地目录
     * @param fileName 文件命
     */
    private static void downloadFile(final String destURL, final String dir, final String fileName) {
        // Runs on a new thread so the blocking HttpURLConnection I/O stays off the caller's
        // thread; nothing reports completion back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    URL url = new URL(destURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.connect();
                    // getContentLength gives -1 when the server sends no length, and the loop then
                    // reads until end of stream.
                    long fileLength = conn.getContentLength();
                    in = conn.getInputStream();

                    File file = new File(dir, fileName);
                    out = new FileOutputStream(file);

                    byte[] buffer = new byte[1024];
                    int len;
                    long readLength = 0L;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        readLength += len;
                        // Stops at the advertised length, e.g. a 2500-byte length reads 1024 +
                        // 1024 + 452 bytes and breaks at 2500.
                        if (fileLength > 0 && readLength >= fileLength) {
                            break;
                        }
                    }

                    out.flush();
                } catch (Exception e) {
                    // Any failure (bad URL, timeout, I/O) is printed and not reported to the
                    // caller.
                    e.printStackTrace();
                } finally {
                    // Each resource is closed in its own try, so a failure closing one does not
                    // skip the others.
                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
            }
        }
        ).start();
    }


    /**
     * 获取开机广告信息
     *
     * @return 如果是默认广告，那么ID==0；
     */
    public JsonADsWelcome getWelcomeADInfo() {
        // Missing keys fall back to id 0, empty URLs and false flags, which the doc comment treats
        // as the default ad.
        JsonADsWelcome data = new JsonADsWelcome();
        SharedPreferences sp = mContext.getSharedPreferences(CHARGE_STATION, Context.MODE_PRIVATE);
        data.id = sp.getInt(KEY_AD_WELCOME_ID, 0);
        data.imageURL = sp.getString(KEY_AD_WELCOME_IMAGE_URL, "");
        data.linkURL = sp.getString(KEY_AD_WELCOME_LINK_URL, "");
        data.isShow = sp.getBoolean(KEY_AD_WELCOME_IS_SHOW, false);
        data.isRefreshed = sp.getBoolean(KEY_AD_WELCOME_IS_REFRESH, false);
        return data;
    }

    /**
     * 获取开机广告的本地文件Uri
     * @return
     */
    public Uri getWelcomeADImage() {
        // Returns the Uri whether or not the image has been downloaded; the file may not exist
        // until a download completes.
        File file = new File(mContext.getExternalFilesDir(null), AD_IMAGE_NAME_WELCOME_1);
        return Uri.fromFile(file);
    }


}
