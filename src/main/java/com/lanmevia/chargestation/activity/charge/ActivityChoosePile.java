/*
 * Shows the pile found by a scan next to the user's existing order, then starts charging from it.
 * setupData reads pileSn from the intent and requests scan data. mScanCallback stores the reply in
 * result and fills the book block from orderInfo and the current block from pileInfor_2. The
 * confirm button reads that same result, so it proceeds only after a response with data has
 * arrived.
 */
package com.lanmevia.chargestation.activity.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ActivityChoosePile extends BaseActivity implements View.OnClickListener {
	
	private Context mContext;
	private TextView mPoint,mSn,mStyle,mCost,mPerformance;
	private TextView mBookPoint,mBookSn,mBookStyle,mBookCost,mBookPerformance;
	
	/**
	 * Written by mScanCallback and read by onClick; null until the scan request returns.
	 */
	private JsonPileScan result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_charge);
		setupView();
		setupData();
	}

	public void setupView() {
		setupToolBar2();
		mPoint = (TextView) findViewById(R.id.point);
		mSn = (TextView) findViewById(R.id.sn);
		mStyle = (TextView) findViewById(R.id.style);
		mCost = (TextView) findViewById(R.id.cost);
		mPerformance = (TextView) findViewById(R.id.performance);
		mBookPoint = (TextView) findViewById(R.id.book_point);
		mBookSn = (TextView) findViewById(R.id.book_sn);
		mBookStyle = (TextView) findViewById(R.id.book_style);
		mBookCost = (TextView) findViewById(R.id.book_cost);
		mBookPerformance = (TextView) findViewById(R.id.book_performance);
		findViewById(R.id.layout_current).setOnClickListener(this);
		findViewById(R.id.layout_book).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
	}
	
	private com.zhy.http.okhttp.callback.Callback<String> mScanCallback = new  StringCallback() {
		@Override
		public void onError( Call call,  Exception e,  int id) {
			dismissMyProgressDialog();
			Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response,  int id) {
			// Book fields come from orderInfo and the plain fields from pileInfor_2. Gun numbers
			// get the 号 suffix, so 2 shows as "2号".
			result = GsonUtils.toBeanInt(JsonPileScan.class,response);
			dismissMyProgressDialog();
			if(null != result.data){
				mBookPoint.setText(result.data.orderInfo.stationAddress);
				mBookSn.setText(result.data.orderInfo.stationName);
				mBookStyle.setText(result.data.orderInfo.pileName);
				mBookCost.setText(result.data.orderInfo.gunNo + "号");
				
				mPoint.setText(result.data.pileInfor_2.stationAddress);
				mSn.setText(result.data.pileInfor_2.stationName);
				mStyle.setText(result.data.pileInfor_2.pileName);
				mCost.setText(result.data.pileInfor_2.gunNo + "号");
			}
		}

		@Override
		public void onAfter( int id) {
			 super.onAfter(id);
			dismissMyProgressDialog();
		}
	};
	
	private void setupData() {
		// pileSn must be present in the extras; it names the pile whose data the request fetches.
		String pileSnCurrent = getIntent().getExtras().getString("pileSn");
		showMyProgressDialog(true, false, "提交中...");
		mRequest = APIForOkhttp.getScanData(pileSnCurrent,mScanCallback);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//现场充电
			case R.id.btn_sure:
				if (result == null || result.data == null) {
					Toast.makeText(mContext, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent();
				// The whole scan data goes along as a single extra, next to the charge action
				// flag.
				intent.putExtra("JsonQrScan", result.data);
				// 现场充电，点击当前
				intent.putExtra("key_charge_action", 0);
					// The size of pileInfor_2.list picks the screen. Size 0 opens the AC or DC
					// screen directly, chosen by gunType and given the pile's gunNo; size 1 opens
					// the single-gun screen, 2 the double-gun screen, and 3 or more the multi-gun
					// screen.
					if(result.data.pileInfor_2.list.size() == 0){
						intent.putExtra("gunNum", result.data.pileInfor_2.gunNo);
						if(result.data.pileInfor_2.gunType == 0){
							intent.setClass(mContext, ActivityChargingAc.class);
						}else{
							intent.setClass(mContext, ActivityChargingDc.class);
						}
					}else if(result.data.pileInfor_2.list.size() == 1){
						intent.setClass(mContext, ActivitySingleGun.class);
					}else if(result.data.pileInfor_2.list.size() == 2){
						intent.setClass(mContext, ActivityDoubleGun.class);
					}else if(result.data.pileInfor_2.list.size() > 2){
						intent.setClass(mContext, ActivityMultiGun.class);
					}
				// This page finishes after starting the next one, so back does not return to it.
				startActivity(intent);
				finish();
				break;
		}
	}
}
