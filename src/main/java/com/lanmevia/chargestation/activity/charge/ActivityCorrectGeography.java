/*
 * Lets the user pick a corrected location for a charging point by panning a map. While the camera
 * moves, onCameraChange shows the centre's latitude and longitude and clears the address fields.
 * When it stops, onCameraChangeFinish starts an asynchronous reverse-geocode query, and
 * onRegeocodeSearched fills province, city, district and a trimmed address if the reply belongs to
 * that latest query. Submitting works only once the coordinates are non-zero and all four text
 * fields are filled. The data then goes to ChargeStationAPI.correctPointGeography, and the screen
 * finishes after the success dialog is dismissed.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.amap.base.BaseMapGeographyActivity;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.dialog.DialogTranslucent;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.Locale;

/**
 * 充电桩详情-纠正地理位置
 */
public class ActivityCorrectGeography extends BaseMapGeographyActivity {

    public static final String TAG = ActivityCorrectGeography.class.getSimpleName();
    private Context mContext;
    private TextView mTextAddress, mTextLng, mTextLat;
    private int mPointId;
    private double mLat, mLng;
    /**
     * mCountry holds the district returned by the geocoder, not a country.
     */
    private String mProvince, mCity, mCountry, mAddress;
    /**
     * Holds the query last issued for the camera position, and is null while the camera is moving.
     * Replies to any other query are ignored.
     */
    private RegeocodeQuery mRegeocodeQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_geography);
        initView(savedInstanceState);
        // Runs after initView because the error toast in initData uses mContext, which initView
        // sets.
        initData();
    }

    private void initView(Bundle savedInstanceState) {
        setupToolBar2();
        mContext = this;
        initTextView();
        initMapView(savedInstanceState);
        setCameraChangeListener();
        initLocationStyle();
        initGeocodeSearch();
    }

    private void initTextView() {
        mTextAddress = (TextView) findViewById(R.id.textview_address);
        mTextLat = (TextView) findViewById(R.id.textview_lat);
        mTextLng = (TextView) findViewById(R.id.textview_lng);
        findViewById(R.id.textview_submit).setOnClickListener(this);

    }

    private void initData() {
        // -1 marks a missing "Id" extra, and the screen closes right after telling the user.
        mPointId = getIntent().getIntExtra("Id", -1);
        if (mPointId == -1) {
            Toast.makeText(mContext, "传入参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_submit:
                submit();
                break;
        }
    }

    private void submit() {
        if (checkInput()) {
            submitData();
        } else {
            showErrorDialog("处理失败", "请先获取正确的地理信息！");
        }
    }

    private void submitData() {
        // Checks the id a second time, so no request goes out when the extra was missing.
        if (mPointId != -1) {
            showMyProgressDialog(true, true, "提交中...");
            mMainRequest = ChargeStationAPI.correctPointGeography(mPointId, mLat, mLng, mProvince, mCity, mCountry, mAddress,mResponse);
        }
    }

    private void showErrorDialog(String eResult, String eTip) {
        DialogTranslucent dialog = new DialogTranslucent(mContext, null, eResult, eTip);
        dialog.show();
    }

    private boolean checkInput() {
        // A zero latitude or longitude counts as no position yet. Both start at 0, so submitting
        // before the first camera change shows the error dialog.
        return mLat != 0 && mLng != 0 && !checkInputEmpty();
    }

    private boolean checkInputEmpty() {
        return mAddress == null || mProvince == null || mCity == null || mCountry == null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // This runs while the camera moves. The coordinates update at once, and the province,
        // city, district and address are cleared until onRegeocodeSearched fills them again.
        Log.e(TAG, "onCameraChange: ");
        mTextAddress.setText("获取当前地址中…");
        mProvince = null;
        mCity = null;
        mCountry = null;
        mAddress = null;
        // Clearing the pending query makes a reply to an earlier query fail the equals check in
        // onRegeocodeSearched until onCameraChangeFinish stores the new one.
        mRegeocodeQuery = null;
        LatLng latLng = cameraPosition.target;
        mLng = latLng.longitude;
        mLat = latLng.latitude;
        // Formats six decimals with Locale.CHINA, which uses a dot as the decimal separator, for
        // example 经度：116.397128.
        mTextLng.setText(String.format(Locale.CHINA, "经度：%.6f", mLng));
        mTextLat.setText(String.format(Locale.CHINA, "纬度：%.6f", mLat));
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        LatLonPoint point = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        // Searches within a radius of 200 around the final centre, with coordinates in the
        // "autonavi" type.
        RegeocodeQuery query = new RegeocodeQuery(point, 200.0f, "autonavi");
        mRegeocodeQuery = query;
        // The query runs asynchronously, and the answer comes back through onRegeocodeSearched.
        mGeocodeSearch.getFromLocationAsyn(query);

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only code 1000 with a non-null formatted address, for the current camera position, is
        // used. Any other result leaves the previous address fields unchanged.
        if (i == 1000 && regeocodeResult != null && (regeocodeResult.getRegeocodeQuery() == null || regeocodeResult.getRegeocodeQuery().equals(mRegeocodeQuery))
                && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
            String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            Log.d(TAG, regeocodeResult.getRegeocodeAddress().getTownship());
            Log.d(TAG, regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet());
            mTextAddress.setText(addressName);
            mProvince = regeocodeResult.getRegeocodeAddress().getProvince();
            mCity = regeocodeResult.getRegeocodeAddress().getCity();
            mCountry = regeocodeResult.getRegeocodeAddress().getDistrict();
            // Strips the province and city from the formatted address but keeps the district. For
            // example, "广东省深圳市南山区科技路" with 广东省 and 深圳市 becomes "南山区科技路".
            if (addressName.contains(mProvince))
                addressName = addressName.replace(mProvince, "");
            if (addressName.contains(mCity))
                addressName = addressName.replace(mCity, "");

            // mAddress is set last, so checkInput passes only once all four fields come from the
            // same reply.
            mAddress = addressName;
            Log.d(TAG, addressName);
        }
    }

    private final EHttpResponse mResponse = new EHttpResponse() {
        @Override
        public void onEResponse(String response) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if(handleResponseStatus(result)){
                // The activity finishes only when this dialog is dismissed, not when it appears.
                DialogTranslucent dialog = new DialogTranslucent(mContext, ContextCompat.getDrawable(mContext, R.drawable.ico_toast_success), "提交成功", "感谢你的大力支持！");
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }

        @Override
        public void onEErrorResponse(VolleyError error) {
            super.onEErrorResponse(error);
            // Shown after the base handler for network errors, and the screen stays open for
            // another try.
            showErrorDialog("提交失败", "网络连接失败！");
        }

        @Override
        public void onEFinish() {
            super.onEFinish();
            // Closes the progress dialog opened in submitData.
            dismissMyProgressDialog();
        }
    };

}
