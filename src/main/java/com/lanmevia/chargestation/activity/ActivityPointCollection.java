/*
 * Lets the user pick a place on a map and passes its address and coordinates to ActivityPointMsg.
 * The map centres on the device location once, and after that the camera centre is the candidate
 * point. While the camera moves, onCameraChange shows six-decimal coordinates and a placeholder
 * address. When it stops, onCameraChangeFinish starts an asynchronous reverse-geocode, and its
 * result fills address, province, city and district if it matches the latest query. The AMap
 * location client is created in activate and torn down in deactivate on every pause, and each
 * valid fix also updates the shared position in AppContext.
 */
package com.lanmevia.chargestation.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.base.EBaseActivity;

import java.text.DecimalFormat;

public class ActivityPointCollection extends EBaseActivity implements
        View.OnClickListener, AMapLocationListener, LocationSource,
        AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Extra keys under which putLocationMsg hands the chosen place to ActivityPointMsg; the LNG
     * and LAT keys carry doubles.
     */
    public static final String CHARGE_COLLECTION_ADDRESS = "charge_collection_address";
    public static final String CHARGE_COLLECTION_PROVINCE = "charge_collection_province";
    public static final String CHARGE_COLLECTION_CITY = "charge_collection_city";
    public static final String CHARGE_COLLECTION_COUNTRY = "charge_collection_country";
    public static final String CHARGE_COLLECTION_LNG = "charge_collection_lng";
    public static final String CHARGE_COLLECTION_LAT = "charge_collection_lat";

    /**
     * Extra keys read from a request 50009 result with code 50010 to move the camera to a searched
     * position.
     */
    public static final String FROM_SEARCH_LIST_LON = "from_search_list_lon";
    public static final String FROM_SEARCH_LIST_LAT = "from_search_list_lat";
    /**
     * Cleared after the first valid fix, so later fixes do not pull the camera away from where the
     * user has dragged it.
     */
    private boolean isFirstLoacation = true; // 地图图标定位动画执行变量

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;
    private GeocodeSearch mGeocodeSearch;
    private TextView tvAddress, tvLng, tvLat;
    /**
     * Set only by a reverse-geocode result that passes the checks in onRegeocodeSearched, so they
     * keep the previous place's values until then.
     */
    private String address, mProvince, city, country;
    /**
     * Six-decimal strings used for display only, while longitude and latitude keep the
     * full-precision values sent on OK.
     */
    private String lng, lat;
    private double longitude, latitude;
    /**
     * Holds the latest query issued. It is cleared when the camera starts moving, so a result that
     * reports its own query is dropped until a new query is sent.
     */
    private RegeocodeQuery mRegeocodeQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_collection);
        setupView(savedInstanceState);
        setupData();
    }

    private void setupView(Bundle savedInstanceState) {
        setupToolBar2();
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        mapView = (MapView) findViewById(R.id.charge_collection_map);// 获取地图控件引用
        // MapView must receive the activity lifecycle; this onCreate is matched by the onResume,
        // onPause, onSaveInstanceState and onDestroy calls below.
        mapView.onCreate(savedInstanceState);// 创建地图
        aMap = mapView.getMap();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setTiltGesturesEnabled(false);// 倾斜手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);// 旋转手势
        aMap.getUiSettings().setZoomControlsEnabled(false);// 禁止缩放按钮
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnCameraChangeListener(this);// 地图界面改变监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        // 定位蓝点样式
        MyLocationStyle ms = new MyLocationStyle();
        // A fully transparent stroke and fill hide the accuracy circle, leaving only the custom
        // marker icon.
        ms.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        ms.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker));
        ms.myLocationIcon(bd);
        aMap.setMyLocationStyle(ms);
        findViewById(R.id.textview_ok).setOnClickListener(this);
        findViewById(R.id.imagebutton_location).setOnClickListener(this);

        // 底部地址状态栏
        tvLng = (TextView) findViewById(R.id.charge_collection_lng);
        tvLat = (TextView) findViewById(R.id.charge_collection_lat);
        tvAddress = (TextView) findViewById(R.id.charge_collection_address);
    }


    private void setupData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 50009 returning 50010 zooms the camera to the searched point at level 16, and
        // that camera change then starts a new reverse-geocode.
        if (requestCode == 50009 && resultCode == 50010) {
            Bundle bundle = data.getExtras();
            double lon = bundle.getDouble(FROM_SEARCH_LIST_LON);
            double lat = bundle.getDouble(FROM_SEARCH_LIST_LAT);
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    lat, lon), 16));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause, and a later activate call builds
        // a new one because mlocationClient is then null.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_ok: // 采点标签开始
                // The placeholder or an empty label means no address has arrived for the current
                // camera position, so OK does nothing.
                if (!tvAddress.getText().toString().equals("获取当前地址中…")
                        && !tvAddress.getText().toString().equals("")) {
                    putLocationMsg();
                }
                break;
            case R.id.imagebutton_location: // 快速定位
                AppContext ac = AppContext.getInstance();
                // Recentres on the last fix stored in AppContext and keeps the current zoom.
                double lat = ac.getLat();
                double lng = ac.getLng();
                aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                lat, lng)));
                break;
            default:
                break;
        }
    }



    private void putLocationMsg() {
        Intent intent = new Intent(this, ActivityPointMsg.class);
        intent.putExtra("key_model", 0);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_ADDRESS,
                address);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_PROVINCE,
                mProvince);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_CITY, city);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_COUNTRY,
                country);
        // Raw double coordinates are sent, not the six-decimal strings shown on screen.
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_LNG,
                longitude);
        intent.putExtra(ActivityPointCollection.CHARGE_COLLECTION_LAT,
                latitude);
        startActivity(intent);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        // Only one client exists at a time; a repeated activate only replaces the listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();// 开始定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed, not just stopped, and the field is reset so activate builds
            // a fresh one.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            // Error code 0 is a valid fix. Failed fixes are ignored and isFirstLoacation stays
            // set, so the first valid fix still centres the map.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                double geolat = aMapLocation.getLatitude();
                double geolng = aMapLocation.getLongitude();
                AppContext appContext = AppContext.getInstance();
                // setMyLocation and the location button both read the position back from
                // AppContext.
                appContext.setLocation(geolat, geolng);
                if (isFirstLoacation) {
                    isFirstLoacation = false;
                    setMyLocation();
                }
            }
        }
    }

    /**
     * 初次定位成功
     */
    private void setMyLocation() {
        AppContext ac = AppContext.getInstance();
        double lat = ac.getLat();
        double lng = ac.getLng();
        // The first fix uses zoom 18, closer than the 16 used for search results.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lng), 18));
    }

    /**
     * 地图界面改变监听回调函数
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // This placeholder blocks OK until the reverse-geocode for the final position arrives.
        tvAddress.setText("获取当前地址中…");
        mRegeocodeQuery = null;
        LatLng latLng = position.target;
        longitude = latLng.longitude;
        latitude = latLng.latitude;
        //经纬度仅保留小数点后六位
        DecimalFormat df = new DecimalFormat("#.000000");
        lng = df.format(latLng.longitude);
        lat = df.format(latLng.latitude);
        tvLng.setText("经度: " + lng);
        tvLat.setText("纬度: " + lat);
    }

    /**
     * 获取地址监听回调函数
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        LatLng latLng = position.target;
        // LatLonPoint takes latitude first; the query also carries a 200 m search radius and the
        // AMAP coordinate type.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
                latLng.latitude, latLng.longitude), 200,
                GeocodeSearch.AMAP);
        // Stored before sending, so onRegeocodeSearched can compare the returned query with it.
        mRegeocodeQuery = query;
        mGeocodeSearch.getFromLocationAsyn(query);// 发起逆向地理反查地址
    }

    /**
     * 获取地址并反馈给底部地址状态栏
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        System.out.print(rCode);
        // 1000 is the AMap search success code. On failure, with no formatted address, or for an
        // earlier camera position, the placeholder stays and OK remains blocked.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && (result.getRegeocodeQuery() == null || result.getRegeocodeQuery().equals(mRegeocodeQuery))) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                tvAddress.setText(addressName);
                address = addressName;
                mProvince = result.getRegeocodeAddress().getProvince();
                city = result.getRegeocodeAddress().getCity();
                // The district goes into the country field and later into the
                // CHARGE_COLLECTION_COUNTRY extra.
                country = result.getRegeocodeAddress().getDistrict();
            }
        }
    }

    /**
     * Only getFromLocationAsyn is ever called on mGeocodeSearch, so this forward-geocode callback
     * has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }
}
