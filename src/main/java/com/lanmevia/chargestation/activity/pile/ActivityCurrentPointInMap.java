/*
 * Centers a map on one charging point passed in the intent and marks it with an icon chosen from
 * the point's operator id. If no point is passed, the map keeps its default view and has no
 * marker.
 */
package com.lanmevia.chargestation.activity.pile;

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
        // The map must be set up with the saved state before setupData uses aMap.
        initMapView(savedInstanceState);
    }

    private void setupData() {

        //DATA JsonPoint
        JsonPoint mPoint = getIntent().getParcelableExtra(JsonPoint.KEY);
        if (mPoint != null) {
            // Zoom level 14, centered on the point; the marker below uses the same coordinates, so
            // it appears at the center.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mPoint.lat, mPoint.lng), 14));//移动地图中心
            //Marker
            PileVendors mPileVendors = new PileVendors(this);
            // The icon is picked through PileVendors from operatorId, so points from different
            // operators get different markers.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), mPileVendors.getMarkerIcon(mPoint.operatorId));
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.
                    fromBitmap(icon);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(new LatLng(mPoint.lat, mPoint.lng))
                    .draggable(false)
                    .title(mPoint.name)
                    .icon(bitmapDescriptor);
            aMap.addMarker(markerOption);
        }
    }
}
