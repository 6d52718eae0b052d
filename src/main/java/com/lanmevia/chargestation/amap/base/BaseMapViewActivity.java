package com.lanmevia.chargestation.amap.base;

import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.BaseActivity;

/**
 * MapView id: R.id.mapview (the layout of every subclass holds a com.amap.api.maps.MapView with
 * android:id="@+id/mapview").
 * <p>
 * Base class for screens with one map: initMapView() finds the MapView in the content view and
 * takes its AMap; the MapView's life cycle follows the activity's.
 */
public class BaseMapViewActivity extends BaseActivity {

    protected MapView mapView;
    protected AMap aMap;

    /**
     * 初始化地图，需在setContentView之后调用
     */
    protected void initMapView(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
