/*
 * Groups nearby map points into one cluster marker. The constructor seeds the cluster with one
 * point and converts a fixed screen-pixel box around it into lat/lng bounds. The caller tests
 * candidates with containPoint and adds them with addMarker. finish then averages the points into
 * a center and builds MarkerOptions whose icon shows the point count. A static panel bitmap is
 * built once and copied for each cluster's icon.
 */
package com.lanmevia.chargestation.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.lanmevia.chargestation.R;

import java.util.ArrayList;

/**
 *
 * 将数组中的各个点整合成一个聚合点
 */

public class MarkerCluster {

    /**
     * Holds every absorbed point, with the seed first; its size becomes the number drawn on the
     * icon.
     */
    private ArrayList<LatLng> mPoints;
    private LatLngBounds mBounds;
    private Object mObj;
    private Context mContext;

    private MarkerOptions options;

    public MarkerCluster(Context context, LatLng latLng, Projection projection) {
        mContext = context;
        mPoints = new ArrayList<>();
        mPoints.add(latLng);
        // Half-width of the box in screen pixels, so the box is a 120 px square centered on the
        // seed.
        int grid = 60;
        Point p = projection.toScreenLocation(latLng);

        Point sw, ne;
        // Screen y grows downward, so sw is below-left of the seed and ne is above-right.
        sw = new Point(p.x - grid, p.y + grid);
        ne = new Point(p.x + grid, p.y - grid);
        LatLng LLne = projection.fromScreenLocation(ne);
        LatLng LLsw = projection.fromScreenLocation(sw);
        // LatLngBounds needs the south latitude not to exceed the north one; if the projection
        // returns them inverted, only the latitudes are swapped.
        if (LLne.latitude < LLsw.latitude) {
            LatLng _ne = new LatLng(LLsw.latitude, LLne.longitude);
            LatLng _sw = new LatLng(LLne.latitude, LLsw.longitude);
            mBounds = new LatLngBounds(_sw, _ne);
        } else
            mBounds = new LatLngBounds(LLsw, LLne);
    }

    /**
     * The box is fixed at construction, so adding points never widens it.
     */
    public boolean containPoint(LatLng latLng) {
        return mBounds.contains(latLng);
    }

    public void addMarker(LatLng latLng) {
        mPoints.add(latLng);
    }

    /**
     * Call this after the last addMarker and before getOptions; until then both getOptions and
     * getUserData return null.
     */
    public void finish() {
        mObj = this;
        int size = mPoints.size();
        LatLng center;
        if (size == 1)
            center = mPoints.get(0);
        else {
            double mLatitude, mLongitude;
            mLatitude = mLongitude = 0.0;
            for (LatLng op : mPoints) {
                mLatitude += op.latitude;
                mLongitude += op.longitude;
            }
            // Example: points (30,120) and (32,122) give center (31,121).
            center = new LatLng(mLatitude / size, mLongitude / size);
        }
        // zIndex equals the point count, so larger clusters draw above smaller ones.
        options = new MarkerOptions().anchor(0.5f, 0.5f)
                .position(center)
                .title("聚合点").icon(getMarkerIcon(mContext, size))
                .draggable(false).zIndex(size).setFlat(true);
    }

    public MarkerOptions getOptions() {
        return options;
    }

    private BitmapDescriptor getMarkerIcon(Context context, int number) {
        Bitmap bitmap = getPanelWithNumber(context, number);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Shared by all clusters and built from the context of the first icon request.
     */
    private static Bitmap mPanel;

    private Bitmap getPanelWithNumber(Context context, int number) {
        Bitmap bm = getPanel(context);
        Bitmap.Config bitmapConfig = bm.getConfig();
        if (bitmapConfig == null)
            bitmapConfig = Bitmap.Config.ARGB_8888;
        // The copy is mutable, so each cluster draws its digit on its own bitmap and never on the
        // shared cached panel.
        bm = bm.copy(bitmapConfig, true);
        String digit = number + "";
        Canvas canvas = new Canvas(bm);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - white
        paint.setColor(Color.rgb(255, 255, 255));
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        // Size scales with density, e.g. 24 px at density 2.
        paint.setTextSize((int) (12 * scale));

        Rect bounds = new Rect();
        paint.getTextBounds(digit, 0, digit.length(), bounds);
        // Example: for a 40x40 panel with 14x12 text bounds, x = 13 and the baseline y = 26, which
        // centers the digits.
        int x = (bm.getWidth() - bounds.width()) / 2 ;
        int y = (bm.getHeight() + bounds.height()) / 2 ;

        canvas.drawText(digit, x, y, paint);
        return bm;
    }

    private Bitmap getPanel(Context context) {
        if (mPanel == null) {
            ImageView markerImg = new ImageView(context);
            markerImg.setImageResource(R.drawable.ico_map_cluster_digit_2);
            // UNSPECIFIED lets the ImageView take its drawable's intrinsic size.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            markerImg.measure(w, h);
            markerImg.layout(0, 0, markerImg.getMeasuredWidth(),
                    markerImg.getMeasuredHeight());
            markerImg.buildDrawingCache();
            mPanel = markerImg.getDrawingCache();
        }
        return mPanel;
    }

    public Object getUserData() {
        return mObj;
    }
}
