/*
 * Shows one charging point on a map. setupView prepares the map, then setupData reads a JsonPoint
 * parcelable from the intent. It centres the camera on the point at zoom level 14 and adds a fixed
 * marker titled with the point's name. Without that extra, the map opens with no marker.
 */
package com.lanmevia.chargestation.activity.charge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.amap.base.BaseMapViewActivity;
import com.lanmevia.chargestation.bean.JsonPoint;
import com.lanmevia.chargestation.bll.pile.PileVendors;

/**
 * 充电桩-充电站-地图模式，充电桩坐标点
 */
public class ActivityCurrentPointInMap extends BaseMapViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_point_in_map);
        setupView(savedInstanceState);
        setupData();
    }

    private void setupView(Bundle savedInstanceState) {
        setupToolBar2();
        initMapView(savedInstanceState);
    }

    private void setupData() {
        JsonPoint point = getIntent().getParcelableExtra(JsonPoint.KEY);
        if (point != null) {
            this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.lat, point.lng), 14));
            PileVendors vendors = new PileVendors(this);
            // PileVendors picks the marker icon's drawable resource from the point's operatorId,
            // and the drawable is decoded to a bitmap for the descriptor.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), vendors.getMarkerIcon(point.operatorId));
            BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bmp);
            // draggable(false) keeps the marker at the point's coordinates.
            MarkerOptions markerOption = new MarkerOptions().position(new LatLng(point.lat, point.lng)).draggable(false).title(point.name).icon(b);
            aMap.addMarker(markerOption);
        }
    }
}
