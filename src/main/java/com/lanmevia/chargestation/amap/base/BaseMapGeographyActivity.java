/*
 * Adds geocoding, location-layer styling and camera-change hooks to BaseMapViewActivity for map
 * screens. The activity registers itself as the listener for geocode results, clicks and camera
 * moves, and every one of those handlers is empty here. initGeocodeSearch must run before
 * mGeocodeSearch is used, and setCameraChangeListener must run before any camera callbacks arrive.
 */
package com.lanmevia.chargestation.amap.base;

import android.graphics.BitmapFactory;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanmevia.chargestation.R;

public class BaseMapGeographyActivity extends BaseMapViewActivity implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, AMap.OnCameraChangeListener {

    /**
     * Stays null until initGeocodeSearch creates it, with this activity as both the context and
     * the result listener.
     */
    public GeocodeSearch mGeocodeSearch;


    /**
     * 设置地图视角改变监听器
     */
    public void setCameraChangeListener() {
        aMap.setOnCameraChangeListener(this);
    }


    /**
     * 设置定位样式
     */
    public void initLocationStyle() {
        if (mapView != null) {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // Locations are requested every 2000 milliseconds, and the marker icon is decoded from
            // the location_marker drawable.
            myLocationStyle.interval(2000L);
            myLocationStyle.myLocationType(1);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker));
            myLocationStyle.myLocationIcon(bd);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
    }


    /**
     * 初始化逆地址编码
     *
     */
    public void initGeocodeSearch() {
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * -方法必须重写
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
    }


    /**
     * -方法必须重写
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }


    /**
     * Left empty like the other callbacks, so registering for camera changes has no effect unless
     * these methods are overridden.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

}
