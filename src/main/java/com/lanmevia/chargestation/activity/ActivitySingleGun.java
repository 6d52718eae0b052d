/*
 * Prepares a single-gun charge: the pile details from a scanned JsonQrScan are shown, and the
 * gun's connection state is polled every five seconds while the screen is started and the user is
 * logged in. Each reply switches the tip, icon and Next button between connected and disconnected.
 * Next stops the polling and hands the scan data to the DC or AC charging screen, chosen by
 * pileType, then closes this one. Back, from the key or the toolbar, asks for confirmation first.
 */
package com.lanmevia.chargestation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.AppContext;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForCharge;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonGunChargeStatus;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.EToolbar2;

/**
 * 准备充电(单枪)
 */
public class ActivitySingleGun extends EBaseActivity implements View.OnClickListener{
	private TextView mPoint;					//站点名称
	private TextView mSn;						//充电桩编号
	private TextView mStyle;					//充电桩型号
	private TextView mCost;						//收费规则
	private TextView mPerformance;				//充电性能
	private TextView mTip;
	private TextView mGun;
	private TextView mConnect;
	private TextView mNext;								//下一步
	/**
	 * Read from the intent extra "JsonQrScan" and passed on to the charging screen; for AC piles
	 * its chargeGun is set to "01" first.
	 */
	private JsonQrScan mQrScanInfo;						//扫码获取的信息
	private Handler handler;
	/**
	 * Gates scheduleNextPoll. It is set true in onStart (when logged in) and false in onStop and
	 * goToCharging, so a reply that arrives after those does not re-arm the poll.
	 */
	private boolean mPolling;
	/**
	 * Milliseconds passed to postDelayed, so 5000 means five seconds between status requests.
	 */
	public static final int SINGLE_GUN_REFRESH = 5000;	//刷新间隔
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gun);
		setupView();
		setupData();
	}

	private void setupView() {
		mToolbar2 = (EToolbar2)findViewById(R.id.tj_toolbar2);
		mToolbar2.setTitle(getToolBarTitle());
		mToolbar2.getBackView().setOnClickListener(this);
		
		mPoint = (TextView)findViewById(R.id.point);
		mSn = (TextView)findViewById(R.id.sn);
		mStyle = (TextView)findViewById(R.id.style);
		mCost = (TextView)findViewById(R.id.cost);
		mPerformance = (TextView)findViewById(R.id.performance);
		
		mTip = (TextView)findViewById(R.id.activity_tip);
		mGun = (TextView)findViewById(R.id.activity_gun);
		mConnect = (TextView)findViewById(R.id.activity_connect);
		mConnect.setOnClickListener(this);
		
		mNext = (TextView)findViewById(R.id.textview_next);
		mNext.setOnClickListener(this);
		// Next stays unclickable until a poll reports a connected gun.
		mNext.setClickable(false);
	}
	
	private void setupData() {
		// The fields below are read without a null check, so the extra has to be present.
		mQrScanInfo = (JsonQrScan) getIntent().getParcelableExtra("JsonQrScan");
		mPoint.setText(mQrScanInfo.pointName);
		mSn.setText(mQrScanInfo.pileSn);
		mStyle.setText(mQrScanInfo.performance);
		mCost.setText(mQrScanInfo.getPriceTypeString());
		mPerformance.setText(mQrScanInfo.chargeSpeed);
		// The handler is created here, and onStart relies on it, since onCreate runs before
		// onStart.
		handler = new Handler();
	}
	
	@Override
	protected void onStart() {
		// The first request is posted at once; later ones are queued with a delay by
		// scheduleNextPoll.
		if(AppContext.getInstance().isLogin()) {
			mPolling = true;
			handler.post(runnable);
		}
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		mPolling = false;
		// Drops a queued run. A request already in flight can still reply, but with mPolling false
		// it will not queue another.
		handler.removeCallbacks(runnable);
		super.onStop();
	}
	
	private void scheduleNextPoll() {
		if (mPolling) {
			// Removing before posting keeps at most one run queued, even if two replies both
			// schedule.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, SINGLE_GUN_REFRESH);
		}
	}
	
	private void DialogTip() {
		new AlertDialog.Builder(this)
        .setTitle(R.string.common_dialog_tip)
        .setMessage("是否确定退出当前的操作？")
        .setCancelable(false)
        .setPositiveButton(R.string.common_ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        })
        .setNegativeButton(R.string.common_cancel,null)
        .create()
        .show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back opens the confirmation dialog and is consumed. Other keys get the default
		// key handling and its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogTip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.toolbar_back:
			DialogTip();
			break;
		case R.id.activity_connect:
			Intent intent = new Intent(this, ActivityHelp.class);
			startActivity(intent);
			break;
		case R.id.textview_next:
			goToCharging();
			break;
		}
	}
	
	private void goToCharging() {
		// Polling is stopped before the branch, so it also stays stopped when the pile type is
		// unknown and the screen remains open.
		mPolling = false;
		handler.removeCallbacks(runnable);
		if(mQrScanInfo == null) {
			Toast.makeText(this, "参数错误，请返回重新连接！", Toast.LENGTH_SHORT).show();
		} else if(mQrScanInfo.pileType == 1 || mQrScanInfo.pileType == 5 || mQrScanInfo.pileType == 4) {
			Intent intent = new Intent(this, ActivityChargingDC.class);
			intent.putExtra("gunNum", 1);
			intent.putExtra("JsonQrScan", mQrScanInfo);
			intent.putExtra("key_charge_action", 0);
			startActivity(intent);
			// Finishing here means that Back from the charging screen does not return to this one.
			finish();
		} else if(mQrScanInfo.pileType == 2 || mQrScanInfo.pileType == 3){
			Intent intent = new Intent(this, ActivityChargingAC.class);
			mQrScanInfo.chargeGun = "01";
			intent.putExtra("JsonQrScan", mQrScanInfo);
			intent.putExtra("key_charge_action", 0);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this, "无法判断充电桩类型！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private JsonGunChargeStatus result;
	/**
	 * The runnable reposts itself after a normal reply, a non-token error or a network failure. It
	 * stops after an invalid token, or when polling is stopped.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			APIForCharge.getChargeGunStatus(mQrScanInfo.pileSn, new EHttpResponse() {
				@Override
				public void onEResponse(String jsonString) {
					result = GsonUtils.toBean(JsonGunChargeStatus.class, jsonString);

					// A reply that cannot be parsed shows a toast but keeps polling.
					if (result == null) {
						Toast.makeText(ActivitySingleGun.this, R.string.common_tip_resultnull, Toast.LENGTH_SHORT)
								.show();
						scheduleNextPoll();
						return;
					}
					if (result.status == 0) {
						// pileStatue 4, 5 or 7 counts as connected: a 5 shows the connected icon,
						// hides the help link and enables Next. Any other value restores the
						// disconnected state, so unplugging turns Next off again.
						if (result.pileStatue == 4 || result.pileStatue == 5 || result.pileStatue == 7) {
							mGun.setBackgroundResource(R.drawable.ico_charging_gun_connected);
							mTip.setText("连接成功，请点击下一步");
							mTip.setTextColor(ContextCompat.getColor(ActivitySingleGun.this, R.color.tj_text_content_0));
							mConnect.setVisibility(View.GONE);
							mNext.setBackgroundResource(R.drawable.bg_main_button_lg_sprite_2);
							mNext.setClickable(true);
						} else {
							mGun.setBackgroundResource(R.drawable.ico_charging_gun_disconnect);
							mTip.setText("请将充电枪与车辆充电口正确连接");
							mTip.setTextColor(ContextCompat.getColor(ActivitySingleGun.this, R.color.tj_text_content_9));
							mConnect.setVisibility(View.VISIBLE);
							mNext.setBackgroundResource(R.drawable.bg_main_button_sm_black);
							mNext.setClickable(false);
						}
						scheduleNextPoll();
					} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus()) {
						// An invalid token ends polling by not rescheduling, then clears the login
						// state and jumps to login.
						handler.removeCallbacks(runnable);
						AppContext.getInstance().clearLoginState();
						jumpToLogin(ActivitySingleGun.this, true);
					} else {
						Toast.makeText(ActivitySingleGun.this, result.message, Toast.LENGTH_SHORT).show();
						scheduleNextPoll();
					}
				}

				@Override
				public void onEErrorResponse(VolleyError error) {
					// A network failure keeps polling, so the screen recovers on its own when the
					// connection returns.
					scheduleNextPoll();
					Toast.makeText(ActivitySingleGun.this, R.string.common_tip_resultfail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onEFinish() {
					super.onEFinish();
				}
			});
		}
	};
}
