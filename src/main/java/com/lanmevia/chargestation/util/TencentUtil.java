/*
 * Logs a message at the chosen level and shows it as a short Toast. The Toast is posted to the
 * activity's UI thread, so callers on other threads can use it.
 */
package com.lanmevia.chargestation.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * QQ 分享回调的提示：在 UI 线程弹出 Toast，并按给定级别写日志。
 */
public class TencentUtil {

    private static final String TAG = "TencentUtil";

    public static void toastMessage(Activity activity, String message) {
        // A null level falls through to the debug log.
        toastMessage(activity, message, null);
    }

    /**
     * logLevel 为日志级别："e" 写错误日志，其它写调试日志。
     */
    public static void toastMessage(final Activity activity, final String message, String logLevel) {
        if ("e".equals(logLevel)) {
            Log.e(TAG, message);
        } else {
            Log.d(TAG, message);
        }
        // Logging happens at once on the calling thread; only the Toast waits for the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
