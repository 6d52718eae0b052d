package com.lanmevia.chargestation.amap.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.amap.base.BaseMapViewActivity;

/**
 * Stand-in for in-app navigation: no AMap turn-by-turn navigation package fits beside the map
 * SDK here, so this screen only shows the start and end points as markers with a straight line
 * between them, the camera fitting both. Started by MapUtil with the extras naviStartLat,
 * naviStartLng, naviStopLat and naviStopLng.
 */
public class GPSNaviActivityMap extends BaseMapViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_navi_map);
        setupToolBar2();
        setToolbar2Title("导航");
        initMapView(savedInstanceState);
        setupData();
    }

    private void setupData() {
        Bundle bundle = getIntent().getExtras();
        final LatLng start = new LatLng(bundle.getDouble("naviStartLat"), bundle.getDouble("naviStartLng"));
        final LatLng stop = new LatLng(bundle.getDouble("naviStopLat"), bundle.getDouble("naviStopLng"));

        aMap.addMarker(new MarkerOptions().position(start).title("起点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
        aMap.addMarker(new MarkerOptions().position(stop).title("终点")
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        aMap.addPolyline(new PolylineOptions().add(start, stop).width(10).color(Color.rgb(30, 136, 229)));

        aMap.moveCamera(CameraUpdateFactory.changeLatLng(stop));
        // The bounds can only be fitted once the map has its size.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                LatLngBounds bounds = new LatLngBounds.Builder().include(start).include(stop).build();
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        });
    }
}
