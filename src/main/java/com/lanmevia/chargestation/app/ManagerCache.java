/*
 * Static helpers for app storage on external storage. They check whether the SD card is mounted,
 * provide the offline map directory under the app's external files dir, and measure or empty the
 * external cache dir by recursive walks. The map directory is outside the cache dir, so cleanCache
 * leaves it alone.
 */
package com.lanmevia.chargestation.app;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * 地图缓存manager
 */
public class ManagerCache {
    private static final String CACHE_MAP="map";

    public static boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取离线地图缓存目录
     * @param context
     * @return
     */
    public static String getOfflineMapCacheDir(Context context) {
        File cacheDir = new File(context.getExternalFilesDir(null), CACHE_MAP);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The trailing slash lets callers append file names directly.
        return cacheDir.toString() + "/";
    }

    /**
     * 获取缓存大小
     * @param context
     * @return 单位MB
     */
    public static String getCacheSize(Context context) {
        File cacheDir = context.getExternalCacheDir();
        long size = getDirSize(cacheDir);
        // Decimal megabytes to two places, e.g. 2,345,678 bytes gives 2.345678 and returns "2.35".
        return String.format(Locale.CHINA, "%.2f", size / 1000.0 / 1000.0);
    }

    /**
     * 获取目录大小
     *
     * @param dir
     * @return 单位B
     */
    private static long getDirSize(File dir) {
        long dirSize = 0;
        File[] files = dir == null ? null : dir.listFiles();
        // A null, missing or unreadable directory yields null here and counts as 0 bytes.
        if (files == null) return dirSize;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                dirSize += getDirSize(file);
            } else if (file != null && file.isFile()) {
                dirSize += file.length();
            }
        }
        return dirSize;
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void cleanCache(Context context) {
        File cacheDir = context.getExternalCacheDir();
        deleteDir(cacheDir);

    }
    /**
     * Deletes files recursively but leaves every directory, including subfolders, in place.
     */
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                deleteDir(file);
            } else if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }
}
