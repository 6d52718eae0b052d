/*
 * Lets the user pick a point on an AMap map and sends its coordinates, address and region to the
 * server for the point whose id came in the intent. The location client started by activate
 * supplies a fix, and the first good fix moves the camera there once. Each camera move records the
 * camera centre and clears the address fields. When a move ends, a reverse geocode query starts,
 * and its matching result fills the address and region fields. submit sends the request only once
 * all of these fields are set, and mResponse reports the outcome in a dialog and closes the
 * activity after a success.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.dialog.DialogTranslucent;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.Locale;

/**
 * 纠正地图信息
 */
public class ActivityCorrectGeography extends EBaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Log tag used when the reverse geocode result is logged.
     */
    public static final String TAG = ActivityCorrectGeography.class.getSimpleName();

    private MapView mapView;
    private AMap aMap;
    private Context mContext;

    /**
     * Written both by the location callback and by camera moves, so whichever ran last is what
     * submit sends.
     */
    private double mLat;
    private double mLng;
    private String mAddress;
    private String mProvince;
    private String mCity;
    /**
     * Holds the district from the reverse geocode result; submit sends it as the third region
     * field.
     */
    private String mCountry;
    /**
     * The latest query sent to the geocoder; onRegeocodeSearched ignores results that belong to
     * any other query.
     */
    private RegeocodeQuery mRegeocodeQuery;
    /**
     * Id of the point being corrected, read from the "Id" intent extra.
     */
    private int mPointId;

    private TextView mTextAddress;
    private TextView mTextLng;
    private TextView mTextLat;

    // 定位相关
    private GeocodeSearch mGeocodeSearch;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, so each activation gets a
     * new client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Non-null only between activate and deactivate; location results that arrive outside that
     * window are ignored.
     */
    private OnLocationChangedListener mListener;
    /**
     * Makes the camera jump to the first good fix only, so later fixes don't pull the map away
     * from a spot the user has chosen.
     */
    private boolean mIsFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_geography);
        setupView(savedInstanceState);
        setupData();
    }

    private void setupView(Bundle savedInstanceState) {
        setupToolBar2();

        // Kept for the dialogs built inside the anonymous response callback.
        mContext = this;

        mTextAddress = (TextView) findViewById(R.id.textview_address);
        mTextLat = (TextView) findViewById(R.id.textview_lat);
        mTextLng = (TextView) findViewById(R.id.textview_lng);
        // The submit button is the only view routed to onClick here.
        findViewById(R.id.textview_submit).setOnClickListener(this);

        /********************************************** 地图初始化 ***********************************************/
        mapView = (MapView) findViewById(R.id.map);
        // 必须要写
        mapView.onCreate(savedInstanceState);
        // 初始化地图控制器对象
        aMap = mapView.getMap();
        // UI属性设置
        aMap.getUiSettings().setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示，非必需设置。
        aMap.getUiSettings().setTiltGesturesEnabled(false); // 禁止地图倾斜
        aMap.getUiSettings().setRotateGesturesEnabled(false); // 禁止地图旋转
        aMap.getUiSettings().setZoomControlsEnabled(false); // 设置缩放按钮是否显示
        // 地图交互事件设置
        aMap.setLocationSource(this); // 设置定位监听
        // Camera callbacks drive the coordinate labels and the reverse geocode lookups.
        aMap.setOnCameraChangeListener(this);

        // 地图画面设置
        aMap.setMyLocationEnabled(true); // 可触发定位并显示当前位置
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.location_marker));
        // Alpha 0 makes the accuracy circle invisible, so only the marker icon shows the current
        // position.
        MyLocationStyle ms = new MyLocationStyle();
        ms.strokeColor(Color.argb(0, 0, 0, 0));                             // 设置圆形的边框颜色
        ms.radiusFillColor(Color.argb(0, 0, 0, 0));                         // 设置圆形的填充颜色
        ms.myLocationIcon(bd);
        aMap.setMyLocationStyle(ms);

        /********************************************** 地址解析初始化 ***********************************************/
        mGeocodeSearch = new GeocodeSearch(this);                           // 地址搜索类对象
        mGeocodeSearch.setOnGeocodeSearchListener(this);                    // 地址搜索监听，需要实现OnGeocodeSearchListener接口的两个方法
    }

    private void setupData() {
        // Defaults to 0 when the extra is missing, and 0 is then sent as the point id.
        mPointId = getIntent().getIntExtra("Id", 0);
    }


    /********************************************** 地址解析回调 ***********************************************/
    // 根据地址搜索到坐标信息时回调【正向地理编码】
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    // 当根据坐标搜索到地址点信息时回调【逆向地理编码】
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only rCode 1000 for the current camera position is handled. Any other result leaves the
        // address text and the region fields as they were.
        if (rCode == 1000) {
            // A result whose query is null is accepted. Otherwise it must equal mRegeocodeQuery,
            // so a late reply for an earlier camera stop can't overwrite the address for the
            // current one.
            if (result != null && (result.getRegeocodeQuery() == null || result.getRegeocodeQuery().equals(mRegeocodeQuery))
                    && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                // Township and street are only logged; they are not stored or submitted.
                Log.d(TAG, result.getRegeocodeAddress().getTownship());
                Log.d(TAG, result.getRegeocodeAddress().getStreetNumber().getStreet());

                mTextAddress.setText(addressName);
                mAddress = addressName;

                // Province, city and district are stored together with the address, so checkInput
                // sees all four fields set after one successful lookup.
                mProvince = result.getRegeocodeAddress().getProvince();
                mCity = result.getRegeocodeAddress().getCity();
                mCountry = result.getRegeocodeAddress().getDistrict();
            }
        }
    }


    /********************************************** 地图相关接口实现 ***********************************************/
    // 地图必须要实现的方法
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();

        // Stops and destroys the location client while the activity is paused, so no location
        // updates arrive in the background.
        deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Only the submit button's id is handled; other ids fall through with no effect.
        switch (v.getId()) {
            case R.id.textview_submit:      // 提交地址
                submit();
                break;

            default:

                break;
        }
    }

    private void submit() {
        if (!checkInput()) {
            // No request is sent until a full position and address are known; the user only sees
            // this failure dialog.
            DialogTranslucent dialog = new DialogTranslucent(mContext, null, "处理失败", "请先获取正确的地理信息！");
            dialog.show();
            return;
        }

        // The progress dialog is dismissed in mResponse.onEFinish.
        showMyProgressDialog(true, true, "提交中...");
        // The request object is kept in the base class field mMainRequest; the reply arrives
        // asynchronously in mResponse.
        mMainRequest = ChargeStationAPI.correctPointGeography(mPointId, mLat, mLng,
                mProvince, mCity, mCountry, mAddress, mResponse);
    }

    private boolean checkInput() {
        // A latitude or longitude of exactly 0 counts as "no position yet". The address and region
        // fields are only set by a successful reverse geocode and cleared when the camera moves, so
        // nothing can be submitted until a lookup for the current position has succeeded.
        return !(mLat == 0 || mLng == 0 || mAddress == null || mProvince == null || mCity == null || mCountry == null);
    }

    /********************************************** 定位回调 ***********************************************/
    // 定位成功
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are used only while activated (listener set) and when the error code is 0.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                // 显示定位结果
                mListener.onLocationChanged(aMapLocation);

                // A fix overwrites the coordinates but leaves the address fields unchanged.
                mLat = aMapLocation.getLatitude();
                mLng = aMapLocation.getLongitude();

                AppContext appContext = AppContext.getInstance();
                // The fix is also saved app-wide through AppContext.
                appContext.setLocation(mLat, mLng);                         // 将经纬度保存的Application

                if (mIsFirstLocation) {
                    // Zoom level 18 is a close street-level view centred on the fix.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 18f));
                    mIsFirstLocation = false;
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // This fires repeatedly while the map moves. It records the camera centre, shows a
        // placeholder and clears the address until the next lookup. The address lookup waits for
        // onCameraChangeFinish, so one query runs per gesture.
        mTextAddress.setText("获取当前地址中…");
        mAddress = null;
        mProvince = null;
        mCity = null;
        mCountry = null;
        mRegeocodeQuery = null;
        LatLng latLng = cameraPosition.target;
        mLng = latLng.longitude;
        mLat = latLng.latitude;
        // Six decimals in the Chinese locale; for example a longitude of 116.4 shows as
        // "经度：116.400000".
        mTextLng.setText(String.format(Locale.CHINA, "经度：%.6f", mLng));
        mTextLat.setText(String.format(Locale.CHINA, "纬度：%.6f", mLat));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        //逆向地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型
        LatLng latLng = cameraPosition.target;
        // LatLonPoint takes latitude first, then longitude.
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery rQuery = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        // Stored before the async call so that the callback can tell whether a result is for this
        // query.
        mRegeocodeQuery = rQuery;
        mGeocodeSearch.getFromLocationAsyn(rQuery);
    }


    // activate方法
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // If a client already exists, only the listener is replaced and no second client is
        // started.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位
            mlocationClient.startLocation();
        }
    }

    // deactivate方法
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            // Stops updates before destroying the client; nulling it below lets the next activate
            // build a fresh one.
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /******************************* 接口回调 ********************************/
    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            // The reply is parsed as JsonBase, and the success dialog appears only when the base
            // class check handleResponseStatus returns true.
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(result)) {
                DialogTranslucent dialog = new DialogTranslucent(mContext,
                        ContextCompat.getDrawable(mContext, R.drawable.ico_toast_success), "提交成功", "感谢你的大力支持！");
                // The activity closes when the success dialog is dismissed, returning the user to
                // the previous screen.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        finish();
                    }
                });
                dialog.show();
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            super.onEErrorResponse(error);
            // Any Volley error is shown to the user as a network connection failure.
            DialogTranslucent dialog = new DialogTranslucent(mContext, null, "提交失败", "网络连接失败！");
            dialog.show();
        }

        @Override
        public void onEFinish() {
            // Hides the progress dialog that submit showed.
            super.onEFinish();
            dismissMyProgressDialog();
        }
    };


}
