/*
 * Ties one AMap MapView, and optionally one location client, to a fragment's life cycle. A
 * subclass calls initMapView after inflating its layout. That call creates the MapView from the
 * saved state and registers this fragment for marker clicks, map clicks and camera moves.
 * initLocation, if called, starts a high-accuracy client that asks for addresses and reports each
 * fix to the given listener. onDestroyView stops and releases both objects and nulls them. The
 * null checks in onResume, onPause and onSaveInstanceState therefore do nothing before initMapView
 * or after the view is gone.
 */
package com.lanmevia.chargestation.amap.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lanmevia.chargestation.R;

/**
 * MapView id: R.id.mapview (the fragment's layout holds a com.amap.api.maps.MapView with
 * android:id="@+id/mapview").
 * <p>
 * Base class for fragments with one map: initMapView() finds the MapView in the fragment's view,
 * takes its AMap and registers the marker-click, map-click and camera listeners, whose empty
 * methods subclasses override; initLocation() starts the location client. The MapView's life cycle
 * follows the fragment's.
 */
public class BaseMapFragment extends Fragment implements AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.OnCameraChangeListener, View.OnClickListener {

    /**
     * Set only by initMapView; it is null before that call and after onDestroyView, which is why
     * every life-cycle callback checks it.
     */
    protected MapView mapView;
    protected AMap aMap;
    /**
     * Set by initLocation and released and nulled in onDestroyView.
     */
    protected AMapLocationClient mLocationClient;

    /**
     * 初始化地图，在onCreateView中inflate之后调用
     */
    protected void initMapView(Bundle savedInstanceState, View view) {
        // If the layout has no view with this id, findViewById returns null and the next line
        // throws a NullPointerException.
        mapView = view.findViewById(R.id.mapview);
        // The MapView needs onCreate with the saved state before its map is taken on the next
        // line.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * 初始化并启动定位，结果回调给listener
     */
    protected void initLocation(Context context, AMapLocationListener listener) {
        // The long-lived client gets the application context rather than the activity, so it does
        // not hold the activity.
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // The option is applied before the listener is set and before startLocation, so the first
        // fix already uses high accuracy and carries an address.
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(listener);
        mLocationClient.startLocation();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false does not consume the click, so AMap's default marker handling still
        // runs.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location is stopped before onDestroy releases the client; nulling the field makes a
        // second onDestroyView a no-op.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // The MapView lives in the fragment's view, so it is destroyed with that view; nulling it
        // keeps the other callbacks from reaching a destroyed map.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }
}
