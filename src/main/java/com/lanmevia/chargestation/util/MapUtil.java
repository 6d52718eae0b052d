/*
 * Computes distances from, and starts navigation from, the current position stored in AppContext.
 * calculateDistanceEx returns raw meters, while calculateDistance formats them for display.
 * startNavi checks whether the external AMap app is installed. If it is, a dialog lets the user
 * choose between the in-app GPSNaviActivityMap screen and the external app; otherwise in-app
 * navigation starts directly. Both paths launch activities from the given context.
 */
package com.lanmevia.chargestation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.amap.activity.GPSNaviActivityMap;

import java.util.Locale;

public class MapUtil {

    /**
     * Returns the straight-line distance in meters, unformatted.
     */
    public static float calculateDistanceEx(double lat, double lng) {
        double latBegin = AppContext.getInstance().getLat();
        double lngBegin = AppContext.getInstance().getLng();
        return AMapUtils.calculateLineDistance(new LatLng(latBegin, lngBegin),
                new LatLng(lat, lng));
    }

    /**
     * 计算当前位置到指定经纬度坐标的距离，
     * 超过1000米以公里显示，否则以米显示
     *
     * @param lat 终点的纬度
     * @param lng 终点的经度
     * @return 距离
     */
    public static String calculateDistance(double lat, double lng) {
        double latBegin = AppContext.getInstance().getLat();
        double lngBegin = AppContext.getInstance().getLng();
        float distance = AMapUtils.calculateLineDistance(new LatLng(latBegin, lngBegin),
                new LatLng(lat, lng));
        // Example: 1534.6 m gives "1.5 km"; exactly 1000 m stays in meters as "1000 m"; the int
        // cast truncates, so 999.9 m shows "999 m". The decimal separator follows the device
        // locale.
        if (distance > 1000)
            return String.format(Locale.getDefault(), "%.1f km", distance / 1000f);
        else
            return String.format(Locale.getDefault(), "%d m", (int) distance);
    }

    /**
     * When the external app is installed, context must be able to host an AppCompat AlertDialog,
     * which in practice means an Activity.
     */
    public static void startNavi(final Context context, final double destLat, final double destLng) {
        final double beginLat = AppContext.getInstance().getLat();
        final double beginLng = AppContext.getInstance().getLng();
        if (appInstalledOrNot(context, "com.autonavi.minimap")) {
            String[] items = {"APP内导航", "高德地图导航[推荐]"};
            new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into items: 0 chooses in-app navigation and any other
                    // index chooses the external app.
                    if (which == 0)
                        MapUtil.goToAmapSDKNav(context, beginLat, beginLng, destLat, destLng);
                    else
                        MapUtil.goToAmapAppNav(context, destLat, destLng);

                }
            }).create().show();
        } else {
            goToAmapSDKNav(context, beginLat, beginLng, destLat, destLng);
        }
    }

    private static void goToAmapSDKNav(Context context, double beginLat, double beginLng, double destLat, double destLng) {
        Intent gpsNaviIntent = new Intent(context, GPSNaviActivityMap.class);
        Bundle bundle = new Bundle();
        // The start point is read from AppContext again at launch time rather than taken from the
        // beginLat and beginLng arguments.
        bundle.putDouble("naviStartLat", AppContext.getInstance().getLat());
        bundle.putDouble("naviStartLng", AppContext.getInstance().getLng());
        bundle.putDouble("naviStopLat", destLat);
        bundle.putDouble("naviStopLng", destLng);
        gpsNaviIntent.putExtras(bundle);
        // REORDER_TO_FRONT brings an existing navigation activity forward instead of stacking a
        // second one.
        gpsNaviIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(gpsNaviIntent);
    }

    private static void goToAmapAppNav(Context context, double destLat, double destLng) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // Locale.CHINA keeps '.' as the decimal separator so the URI coordinates parse; %f writes
        // six decimals, e.g. 31.230416.
        String uriString = String.format(Locale.CHINA,
                "androidamap://navi?sourceApplication=%s&lat=%f&lon=%f&dev=1&style=2",
                "chargestation",
                destLat,
                destLng);
        Uri uri = Uri.parse(uriString);
        // Restricting the intent to this package sends it straight to that app with no chooser.
        intent.setPackage("com.autonavi.minimap");
        intent.setData(uri);
        context.startActivity(intent);
    }

    private static boolean appInstalledOrNot(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException for an uninstalled package, which maps
            // to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }
}
