/*
 * Shows the charging pile passed in the launching Intent, lets the user pick a booking length and,
 * where allowed, a gun, and sends the booking to the server. onCreate inflates the layout,
 * setupView binds the views and click handlers, then setupData fills them from the JsonPointPile
 * and sets the default choices. The indexes mBespeakIndex and mGunIndex are shared by the pickers
 * in onClick, by refreshBespeakCost and by the submit request, so they must stay valid indexes
 * into their parallel arrays. The reply goes to mResponse, which shows a result dialog; closing a
 * success dialog returns RESULT_OK to the caller.
 */
package com.lanmevia.chargestation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.ChargeStationAPI;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonMyBookResult;
import com.lanmevia.chargestation.bean.JsonPointPile;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;

import java.util.Locale;

/**
 * 提交电桩预约
 */
public class ActivityReservePileCommit extends EBaseActivity implements View.OnClickListener{
	public static final String KEY_SERVICE_FEE = "key_service_fee";
	/**
	 * Templates for the pile details; STR_T_4 takes a price string and an integer minute count,
	 * e.g. "1.50" and 10.
	 */
	public static final String STR_T_1 = "编    号：%s";
	public static final String STR_T_2 = "序列号：%s";
	public static final String STR_T_3 = "类    型：%s";
	public static final String STR_T_4 = "收    费：%s元 / %d分钟";
	public static final String TAG = ActivityReservePileCommit.class.getSimpleName();
	/**
	 * BESPEAK_TIMES holds the booking length in minutes sent to the server and BESPEAK_TIMES_INFO
	 * the matching picker label, so both must keep the same length and order.
	 */
	private static final int[] BESPEAK_TIMES = {5, 15, 30};
	private static final String[] BESPEAK_TIMES_INFO = {"5分钟" , "15分钟" ,"30分钟"};
	/**
	 * GUN_CHOOSE holds the gun code sent with the booking and GUN_INFO its label; mGunIndex
	 * indexes both.
	 */
	private static final String[] GUN_CHOOSE = {"01", "02"};
	private static final String[] GUN_INFO = {"枪号01" , "枪号02"};
	public Context mContext;
	/**
	 * Starts at 1, so 15 minutes is preselected until the user picks another length.
	 */
	private int mBespeakIndex = 1;
	private int mGunIndex = 0;
	private TextView mTextPileNum;
	private TextView mTextPileSn;
	private TextView mTextPileType;
	private TextView mTextPileFee;
	private TextView mTextGun;
	private TextView mTextCost;
	private TextView mTextBespeakTime;
	private ImageView mImageview;
	private LinearLayout mLayoutSelectTime;
	private LinearLayout mLayoutGunChoose;
	private DialogResult mDialog;
	/**
	 * Set once in setupData from the Intent; if it stays null the activity finishes at once.
	 */
	private JsonPointPile mCurrentPile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_pile_commit);
		// setupView must run first because setupData writes into the views it looks up.
		setupView();
		setupData();
	}

	private void setupView() {
		setupToolBar2();
		mContext = this;
		mTextPileNum = (TextView) findViewById(R.id.textview_pile_num);
		mTextPileSn = (TextView) findViewById(R.id.textview_pile_sn);
		mTextPileType = (TextView) findViewById(R.id.textview_pile_type);
		mTextPileFee = (TextView) findViewById(R.id.textview_pile_fee);
		mTextGun = (TextView) findViewById(R.id.textview_gun);
		mTextCost = (TextView) findViewById(R.id.textview_bespeak_cost);
		mTextBespeakTime = (TextView) findViewById(R.id.textview_bespeak_time);
		mImageview = (ImageView) findViewById(R.id.imageview);

		mLayoutSelectTime = (LinearLayout) findViewById(R.id.layout_bespeak_time);
		mLayoutSelectTime.setOnClickListener(this);

		// Shown only for pile types 6 and 7, and made clickable in setupData only when both guns
		// are free.
		mLayoutGunChoose = (LinearLayout) findViewById(R.id.layout_gun_choose);

		findViewById(R.id.textview_submit).setOnClickListener(this);

	}

	/**
	 * Reads the pile from the extra keyed by JsonPointPile.KEY; if it is missing, a toast is shown
	 * and the activity finishes without filling any view.
	 */
	private void setupData() {
		Intent intent = getIntent();
		mCurrentPile = intent.getParcelableExtra(JsonPointPile.KEY);
		if(mCurrentPile != null) {
			if(mCurrentPile.pileType == 6 || mCurrentPile.pileType == 7) {
				mLayoutGunChoose.setVisibility(View.VISIBLE);
			}
			// Pile number is zero-padded to two digits, so 3 shows as #03.
			mTextPileNum.setText(String.format(STR_T_1, String.format("#%02d", mCurrentPile.pileNum)));
			mTextPileSn.setText(String.format(STR_T_2, mCurrentPile.pileSn));
			mTextPileType.setText(String.format(STR_T_3, JsonPointPile.getPileType(mContext, mCurrentPile.pileType)));
			// Fee uses two decimals under Locale.CHINA, e.g. bookMoney 1.5 and perMinutes 10 show
			// 1.50 per 10 minutes.
			mTextPileFee.setText(String.format(STR_T_4,String.format(Locale.CHINA, "%.2f", mCurrentPile.bookMoney), mCurrentPile.perMinutes));
			mTextBespeakTime.setText(BESPEAK_TIMES_INFO[mBespeakIndex]);
			// 3 = gun is free
			if(mCurrentPile.gunA == 3 && mCurrentPile.gunB != 3) {
				mGunIndex = 0;
				mTextGun.setText(GUN_INFO[mBespeakIndex]);
				mImageview.setVisibility(View.GONE);
			}
			else if(mCurrentPile.gunA != 3 && mCurrentPile.gunB == 3) {
				mGunIndex = 1;
				mTextGun.setText(GUN_INFO[mBespeakIndex]);
				mImageview.setVisibility(View.GONE);
			}
			else if(mCurrentPile.gunA == 3 && mCurrentPile.gunB == 3) {
				mGunIndex = 0;
				mTextGun.setText(GUN_INFO[mBespeakIndex]);
				mLayoutGunChoose.setOnClickListener(this);
			}
			else {
				mGunIndex = 0;
				mTextGun.setText(GUN_INFO[mBespeakIndex]);
			}
			// Final gun label comes from mGunIndex, whichever branch ran above.
			mTextGun.setText(GUN_INFO[mGunIndex]);
			// Cost depends on both mBespeakIndex and the pile, so it is computed only once both
			// are set.
			refreshBespeakCost();
		}
		else{
			Toast.makeText(this, "错误：无法获取参数!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.textview_submit:
				showMyProgressDialog(true, true, "提交中...");
				// Sends the pile serial, the chosen minutes and the gun code; the progress dialog
				// stays up until onEFinish in mResponse closes it.
				mMainRequest = ChargeStationAPI.bespeakPile(mCurrentPile.pileSn, BESPEAK_TIMES[mBespeakIndex], GUN_CHOOSE[mGunIndex], mResponse);
				break;
			case R.id.layout_bespeak_time:
				// Picker preselects the current length; choosing one updates the index, the label
				// and the cost, while cancel leaves all three unchanged.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("选择预约时长")
						.setCancelable(true)
						.setNegativeButton(R.string.common_cancel, null)
						.setSingleChoiceItems(BESPEAK_TIMES_INFO, mBespeakIndex ,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										mBespeakIndex = which;
										mTextBespeakTime.setText(BESPEAK_TIMES_INFO[mBespeakIndex]);
										refreshBespeakCost();
									}
								})
						.create();
				dialog.show();
				break;
			case R.id.layout_gun_choose:
				// Gun picker changes only the gun index and label, since the cost does not depend
				// on the gun.
				AlertDialog dialog2 = new AlertDialog.Builder(this)
						.setTitle("选择预约枪号")
						.setCancelable(true)
						.setNegativeButton(R.string.common_cancel, null)
						.setSingleChoiceItems(GUN_INFO, mGunIndex ,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										mGunIndex = which;
										mTextGun.setText(GUN_INFO[mGunIndex]);
									}
								})
						.create();
				dialog2.show();
				break;
			default:break;
		}
	}

	/**
	 * Closing the success dialog in any way sets RESULT_OK and finishes, so the caller learns the
	 * booking went through.
	 */
	private void successDialog(String msg) {
		mDialog = new DialogResult(this, true, "预约成功", msg);
		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDialog != null)
					mDialog.dismiss();
				ActivityReservePileCommit.this.setResult(RESULT_OK);
				ActivityReservePileCommit.this.finish();
			}
		});
	}

	/**
	 * Failure dialog leaves the activity open so the user can change the choices and submit again.
	 */
	private void failedDialog(String msg) {
		mDialog = new DialogResult(this, false, "预约失败", msg);
		mDialog.show();
	}

	/**
	 * Cost is bookMoney per started perMinutes block: minutes divided by perMinutes with integer
	 * division, plus one block if there is a remainder. With perMinutes 10 and bookMoney 1.50, 15
	 * minutes gives 15/10=1 plus 1 for remainder 5, so 2 blocks and ￥3.00; 30 minutes gives 3
	 * blocks and ￥4.50.
	 */
	private void refreshBespeakCost() {
		if(mCurrentPile == null) {
			Log.e(TAG, "当前电桩对象为空，无法更新");
		}
		else {
			String t;
			// A zero perMinutes would divide by zero, so the cost shows 0.00 instead.
			if(mCurrentPile.perMinutes == 0) {
				t = "0.00";
				Log.e(TAG, "当前电桩 有参数为0，无法计算");
			}
			else {
				boolean flag = false;
				if((BESPEAK_TIMES[mBespeakIndex] % mCurrentPile.perMinutes) == 0) {
					flag = true;
				}
				double result = mCurrentPile.bookMoney * ( BESPEAK_TIMES[mBespeakIndex] / mCurrentPile.perMinutes + (flag? 0 : 1));
				t = String.format(Locale.CHINA, "%.2f", result);
			}
			mTextCost.setText(" ￥ " + t);
		}
	}

	/**
	 * Maps the server reply: an unparsable reply or any non-OK status other than the token errors
	 * shows a failure dialog, OK shows success, and an invalid or missing token sends the user to
	 * login.
	 */
	private final EHttpResponse mResponse = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {
			JsonMyBookResult result = GsonUtils.toBean(JsonMyBookResult.class, response);
			if (result == null) {
				failedDialog("获取服务器数据为空");
			} else if (result.status == GlobalResult.OK.getStatus()) {
				successDialog("你可以在  '我的 -> 我的预约' 查看详情");
			} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
				jumpToLogin(ActivityReservePileCommit.this, false);
			} else {
				failedDialog(result.message);
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			failedDialog("抱歉，当前电桩预约失败，请重新预约");
			Log.d(TAG, error.toString());
		}

		@Override
		public void onEFinish() {
			super.onEFinish();
			dismissMyProgressDialog();
		}
	};
	
}
