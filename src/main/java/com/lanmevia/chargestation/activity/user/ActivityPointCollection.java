/*
 * Lets the user pick a charging point's location by moving the map. Each camera move shows the new
 * centre's coordinates and clears the address. When the move ends, a reverse-geocode query for the
 * centre is sent asynchronously, and onRegeocodeSearched fills the address fields only if its
 * result matches the latest query. The OK button forwards the address, region names and
 * coordinates to ActivityPointMsg. The placeholder address text, set in onCameraChange and checked
 * in onClick, keeps OK inactive while a lookup is pending. A result from the search list and the
 * locate button only move the camera, which re-enters the same path.
 */
package com.lanmevia.chargestation.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.activity.pile.ActivityPointMsg;
import com.lanmevia.chargestation.amap.base.BaseMapGeographyActivity;

import java.util.Locale;

/**
 * 采集充电点位置
 */
public class ActivityPointCollection extends BaseMapGeographyActivity {

    /**
     * Extra keys under which putLocationMsg passes the picked location to ActivityPointMsg.
     */
    public static final String CHARGE_COLLECTION_ADDRESS = "charge_collection_address";
    public static final String CHARGE_COLLECTION_CITY = "charge_collection_city";
    public static final String CHARGE_COLLECTION_COUNTRY = "charge_collection_country";
    public static final String CHARGE_COLLECTION_LNG = "charge_collection_lng";
    public static final String CHARGE_COLLECTION_LAT = "charge_collection_lat";
    public static final String CHARGE_COLLECTION_PROVINCE = "charge_collection_province";

    /**
     * Extra keys read in onActivityResult from the search list's result bundle.
     */
    public static final String FROM_SEARCH_LIST_LON = "from_search_list_lon";
    public static final String FROM_SEARCH_LIST_LAT = "from_search_list_lat";

    /**
     * Filled by onRegeocodeSearched from the latest accepted result and never cleared on a camera
     * move, so they keep their last values until a newer matching result replaces them.
     */
    private String address;
    private String mProvince;
    private String city;
    private String country;
    /**
     * Set on every camera change, so they describe the current map centre even before its address
     * has arrived.
     */
    private double longitude;
    private double latitude;

    private TextView mTextLng;//经度
    private TextView mTextLat;//纬度
    private TextView tvAddress;//地址
    /**
     * Latest reverse-geocode query sent; reset to null on each camera move so that results of
     * earlier queries are not accepted.
     */
    private RegeocodeQuery mRegeocodeQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_collection);
        // setupView looks up the three TextViews that the camera and geocode callbacks below write
        // to.
        setupView(savedInstanceState);
        setupData();
    }

    @SuppressWarnings("NullableProblems")
    private void setupView(Bundle savedInstanceState) {

        setupToolBar2();
        initMapView(savedInstanceState);
        setCameraChangeListener();
        initLocationStyle();
        initGeocodeSearch();

        findViewById(R.id.textview_ok).setOnClickListener(this);
        findViewById(R.id.imagebutton_location).setOnClickListener(this);

        mTextLng = (TextView) findViewById(R.id.charge_collection_lng);
        mTextLat = (TextView) findViewById(R.id.charge_collection_lat);
        tvAddress = (TextView) findViewById(R.id.charge_collection_address);

    }

    private void setupData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从搜索列表返回的位置
        if (requestCode == 50009 && resultCode == 50010) {

            Bundle bundle = data.getExtras();
            double longitude = bundle.getDouble(FROM_SEARCH_LIST_LON);
            double latitude = bundle.getDouble(FROM_SEARCH_LIST_LAT);
            // Zoom level 16 is applied here, unlike with the locate button; the camera move then
            // runs the geocode path through onCameraChange and onCameraChangeFinish.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.textview_ok:
                // OK acts only once a real address is shown: the placeholder set by
                // onCameraChange, or empty text, means no lookup has succeeded for the current
                // centre.
                if (!tvAddress.getText().toString().equals("获取当前地址中…") && !tvAddress.getText().toString().equals("")) {
                    putLocationMsg();
                }
                break;
            case R.id.imagebutton_location:
                // Recentres on the position cached in AppContext and keeps the current zoom level;
                // the resulting camera move fetches a fresh address.
                AppContext ac = AppContext.getInstance();
                double mLatitude = ac.getLat();
                double mLongitude = ac.getLng();
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLatitude, mLongitude)));
                break;
        }
    }

    /**
     * Sends the coordinates of the current centre together with the address fields of the latest
     * accepted lookup; onClick calls this only while a real address is displayed, so both describe
     * the same position.
     */
    private void putLocationMsg() {
        Intent intent = new Intent(this, ActivityPointMsg.class);
        intent.putExtra("key_model", 0);
        intent.putExtra(CHARGE_COLLECTION_ADDRESS, address);
        intent.putExtra(CHARGE_COLLECTION_PROVINCE, mProvince);
        intent.putExtra(CHARGE_COLLECTION_CITY, city);
        intent.putExtra(CHARGE_COLLECTION_COUNTRY, country);
        intent.putExtra(CHARGE_COLLECTION_LNG, longitude);
        intent.putExtra(CHARGE_COLLECTION_LAT, latitude);
        startActivity(intent);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        tvAddress.setText("获取当前地址中…");
        // With the query cleared, results from a lookup still in flight fail the equality check in
        // onRegeocodeSearched.
        mRegeocodeQuery = null;
        LatLng target = cameraPosition.target;
        longitude = target.longitude;
        latitude = target.latitude;
        // Six decimals with Locale.CHINA, so 116.3974284 is shown as 经度：116.397428 with a dot
        // separator whatever the device locale.
        mTextLng.setText(String.format(Locale.CHINA, "经度：%.6f", longitude));
        mTextLat.setText(String.format(Locale.CHINA, "纬度：%.6f", latitude));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLng latLng = cameraPosition.target;
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // The query is recorded before it is sent, so onRegeocodeSearched can tell its result from
        // older ones.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        mRegeocodeQuery = query;
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        System.out.print(rCode);

        // 1000 表示逆地理编码成功
        if (rCode == 1000) {
            // On a failed or partial result, or one for an earlier camera position, the previous
            // fields and the placeholder text remain, so OK stays blocked.
            if (result != null && (result.getRegeocodeQuery() == null || result.getRegeocodeQuery().equals(mRegeocodeQuery))
                    && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                tvAddress.setText(addressName);
                address = addressName;
                mProvince = result.getRegeocodeAddress().getProvince();
                // The district, not a country name, is stored in country, and putLocationMsg sends
                // it under CHARGE_COLLECTION_COUNTRY.
                city = result.getRegeocodeAddress().getCity();
                country = result.getRegeocodeAddress().getDistrict();
            }
        }
    }
}
