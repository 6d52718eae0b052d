/*
 * Drives the DC charging screen for one pile gun. It either opens idle from scanned pile data or
 * joins a session that is already charging, then polls the server every five seconds while
 * charging. startChargeRefresh and stopChargeRefresh switch the whole screen between its charging
 * and idle looks and set the flag that the poll runnable checks. The poll runnable sends one
 * request, and the refresh handler posts it again. Start requests (auto-full, or custom through a
 * second activity) and the stop request go through APIForCharge; their handlers can end in a
 * result dialog or a bill dialog, and dismissing either one closes the activity.
 */
package com.lanmevia.chargestation.activity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForCharge;
import com.lanmevia.chargestation.base.EBaseActivity;
import com.lanmevia.chargestation.bean.JsonChargeRefresh;
import com.lanmevia.chargestation.bean.JsonPileTariff;
import com.lanmevia.chargestation.bean.JsonQrScan;
import com.lanmevia.chargestation.dialog.DialogBill;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.net.EHttpResponse;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.DynamicWave;

public class ActivityChargingDC extends EBaseActivity implements View.OnClickListener {
	public static final String TAG = ActivityChargingDC.class.getSimpleName();

	/**
	 * Delay in milliseconds between one refresh reply and the next poll. Every re-post in the
	 * refresh handler uses it; stop-request failures re-post with no delay.
	 */
	public static final int INTERVAL_DATA_REFRESH = 5 * 1000;
	/**
	 * Intent extra that selects how setupData starts. CHARGE_ACTION_WAIT opens the idle screen,
	 * CHARGE_ACTION_CHARGING starts polling, and a missing or other value closes the activity.
	 */
	public static final String KEY_CHARGE_ACTION = "key_charge_action";
	public static final int CHARGE_ACTION_WAIT = 0;
	public static final int CHARGE_ACTION_CHARGING = 1;

	/**
	 * Mode labels for getChargeMethodSpan. Each begins with the same five-character prefix, and
	 * that span offsets depend on.
	 */
	public static final String STR_CHARGE_MODE_AUTO = "当前模式：自动充满";
	public static final String STR_CHARGE_MODE_ENERGY = "当前模式：按电量充电(%d度)";
	public static final String STR_CHARGE_MODE_MONEY = "当前模式：按金额充电(%d元)";
	public static final String STR_CHARGE_MODE_TIME = "当前模式：按时间充电(%d分钟)";

	/**
	 * Last SOC percent shown. Callers compare against it so the fill and bubble animations are
	 * only rebuilt when the value actually changes.
	 */
	private int mChargePercent = 0;

	/**
	 * True between startChargeRefresh and stopChargeRefresh. The poll runnable sends nothing while
	 * it is false.
	 */
	private boolean mFlagIsRefreshing = false;
	/**
	 * Whether a session is known to be charging. onStart and onStop use it to resume or pause
	 * polling; it stays true across a pause.
	 */
	private boolean mFlagIsCharging = false;

	private ImageView mImageLayerMask, mImageLayerInner, mImageLayerOuter;
	private ImageView mImageLayerBubble1, mImageLayerBubble2;
	private DynamicWave mImageLayerBubbleWave;
	/**
	 * Kept so the running bubble animators can be cancelled before new ones start and when the
	 * activity is destroyed.
	 */
	private ObjectAnimator mAniBubble1, mAniBubble2;

	private TextView mTextChargeValue, mTextChargeTip, mTextChargeAuto, mTextChargeCustom, mTextChargeStop, mTextChargeMode, mTextChargeTimePrice;
	private TextView mTextVolt, mTextCurrent, mTextCost, mTextElectric;
	private TextView mTextElectricPrice, mTextChargeSpeed, mTextServicePrice;

	private Context mContext;

	private String mPileSn, mGunNum;

	private DialogResult mDialog;
	private DialogBill mBill;
	private PopupWindow mPop;

	private ProgressDialog mPDialog;

	/**
	 * Scan data passed in for the idle start; it is also forwarded to the custom-charge screen. It
	 * stays null when the screen joins a running session.
	 */
	private JsonQrScan mQrScanData;

	/**
	 * Tariff used by the time-price popup. It is set from scan data when the price type is 2 and
	 * is replaced by every bindData call.
	 */
	public JsonPileTariff mChargeTariff;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charging_dc);

		setupView();

		setupData();
	}

	/**
	 * 
	 * 初始化界面
	 * 
	 */
	private void setupView() {
		mContext = this;

		mTextChargeSpeed = (TextView) findViewById(R.id.textview_charge_speed);
		mTextVolt = (TextView) findViewById(R.id.voltage);
		mTextCurrent = (TextView) findViewById(R.id.current);
		mTextCost = (TextView) findViewById(R.id.textview_cost);
		mTextElectric = (TextView) findViewById(R.id.textview_electricity);

		mTextChargeTip = (TextView) findViewById(R.id.textview_charge_tip);

		mTextElectricPrice = (TextView) findViewById(R.id.textview_charge_electricit_price);
		mTextChargeTimePrice = (TextView) findViewById(R.id.textview_charge_time_price);
		mTextChargeTimePrice.setOnClickListener(this);
		mTextServicePrice = (TextView) findViewById(R.id.textview_charge_service_price);
		mTextChargeMode = (TextView) findViewById(R.id.textview_charge_mode);

		mImageLayerMask = (ImageView) findViewById(R.id.iamgeview_dc_layer_mask);

		mImageLayerInner = (ImageView) findViewById(R.id.iamgeview_dc_layer_inner_ring);
		mImageLayerOuter = (ImageView) findViewById(R.id.iamgeview_dc_layer_outer_ring);

		mImageLayerBubble1 = (ImageView) findViewById(R.id.iamgeview_dc_layer_bubble1);
		mImageLayerBubble2 = (ImageView) findViewById(R.id.iamgeview_dc_layer_bubble2);

		mImageLayerBubbleWave = (DynamicWave) findViewById(R.id.iamgeview_dc_layer_wave);

		mTextChargeValue = (TextView) findViewById(R.id.textview_charge_value);

		findViewById(R.id.toolbar_back).setOnClickListener(this);

		mTextChargeAuto = (TextView) findViewById(R.id.textview_charge_auto_full);
		mTextChargeAuto.setOnClickListener(this);

		mTextChargeCustom = (TextView) findViewById(R.id.textview_charge_custom);
		mTextChargeCustom.setOnClickListener(this);

		mTextChargeStop = (TextView) findViewById(R.id.textview_charge_stop);
		mTextChargeStop.setOnClickListener(this);

		// Views are not laid out yet, so their heights read 0. This call sets the "0%" text, and
		// the bubble animations run over a zero distance.
		setCurrentChargeValue(0);
	}

	/**
	 * 
	 * 初始化数据
	 * 
	 */
	private void setupData() {
		// -1 is the fallback when the extra is absent; it falls through to the final else branch,
		// which shows a toast and finishes.
		int action = getIntent().getIntExtra(KEY_CHARGE_ACTION, -1);
		if (action == CHARGE_ACTION_CHARGING) {
			// 正在充电

			mPileSn = getIntent().getStringExtra("pileSn");
			// Gun numbers are zero-padded to two digits; for example, 1 becomes "01". A missing
			// extra defaults to gun 1. The padded form is what the start, stop and display code
			// use.
			mGunNum = String.format("%02d", getIntent().getIntExtra("gunNum", 1));

			// A running session has no tariff yet, so the price fields show the unknown
			// placeholder until the first refresh reply calls bindData.
			setupTariffView(null);

			mTextChargeSpeed.setText("直流(枪" + mGunNum + ")");
			mFlagIsCharging = true;
			// Posts the first poll with no delay and switches the screen to its charging look.
			startChargeRefresh();

		} else if (action == CHARGE_ACTION_WAIT) {
			// 准备充电

			mQrScanData = getIntent().getParcelableExtra("JsonQrScan");
			// The idle start cannot work without scan data, because the pile serial and tariff
			// both come from it.
			if (mQrScanData == null) {
				Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			mPileSn = mQrScanData.pileSn;
			mGunNum = String.format("%02d", getIntent().getIntExtra("gunNum", 1));

			mTextChargeSpeed.setText("直流(枪" + mGunNum + ")");

			if (mQrScanData != null) {
				setupTariffView(mQrScanData.tariff);
			} else {
				setupTariffView(null);
			}

			// Must follow setupTariffView, because that call makes the time-price button visible
			// for any non-null tariff. Only price type 2 keeps the button visible and stores the
			// tariff for the popup.
			if (mQrScanData.priceTypeEnum == 2) {
				mChargeTariff = mQrScanData.tariff;
				mTextChargeTimePrice.setVisibility(View.VISIBLE);
			} else {
				mTextChargeTimePrice.setVisibility(View.GONE);
			}

			// Called here for its UI side effects: start buttons shown, stop hidden, readings
			// zeroed and the waiting tip set. No poll is queued at this point.
			stopChargeRefresh();
		} else {
			Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void setupTariffView(JsonPileTariff tariff) {
		// A null tariff shows the placeholder for both prices and hides the time-price button.
		if (tariff == null) {
			mTextElectricPrice.setText("未知");
			mTextChargeTimePrice.setVisibility(View.GONE);
			mTextServicePrice.setText("未知");
		} else {
			// The electricity price shown is the one compareTime picks from the tariff; its rules
			// live in JsonPileTariff.
			String mCurrentPrice = tariff.compareTime();

			mTextElectricPrice.setText(mCurrentPrice);
			mTextChargeTimePrice.setVisibility(View.VISIBLE);

			mTextServicePrice.setText(tariff.getServicePriceString());
		}
	}

	/**
	 * 
	 * 根据百分比刷新界面
	 * @param value 0-100
	 */
	private void setCurrentChargeValue(int value) {
		// Values outside 0..100 only log a warning and leave the display and animations as they
		// are.
		if (value >= 0 && value <= 100) {
			String str = value + "%";

			SpannableString span = new SpannableString(str);
			// The digits are large and the trailing "%" is small. For 45, the string "45%" gets
			// 60dp on 0..2 and 20dp on 2..3, both white.
			span.setSpan(new AbsoluteSizeSpan(60, true), 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new AbsoluteSizeSpan(20, true), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.WHITE), str.length() - 1, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			mTextChargeValue.setText(span);
			// Old animations are stopped before new ones start, so repeated calls never stack
			// animators on the same views.
			mImageLayerBubbleWave.clearAnimation();
			mImageLayerBubble1.clearAnimation();
			mImageLayerBubble2.clearAnimation();
			if (mAniBubble1 != null)
				mAniBubble1.cancel();
			if (mAniBubble2 != null)
				mAniBubble2.cancel();

			int heightMask = mImageLayerMask.getHeight();
			// Fill height scales with the mask height; for example, a 400px mask at 45% gives
			// 180px. A mask that is not laid out yet gives 0.
			int height = (int) (heightMask * value / 100.0);

			mImageLayerBubbleWave.setCurrentValue(value);

			Log.d(TAG, "遮罩高度：" + mImageLayerMask.getHeight() + "px， 遮罩宽度：" + mImageLayerMask.getWidth());
			Log.d(TAG, "波浪高度：" + mImageLayerMask.getHeight() + "px， 波浪宽度：" + mImageLayerMask.getWidth());

			// Each bubble rises from an offset equal to its own height up by the fill height,
			// repeating forever. Bubble 1 takes 4s per cycle and bubble 2 takes 8s.
			int heightBubble1 = mImageLayerBubble1.getHeight();

			ObjectAnimator ani = ObjectAnimator.ofFloat(mImageLayerBubble1, "translationY", heightBubble1, heightBubble1 - height).setDuration(4000);
			ani.setRepeatCount(ObjectAnimator.INFINITE);
			ani.start();
			mAniBubble1 = ani;

			int heightBubble2 = mImageLayerBubble2.getHeight();

			ani = ObjectAnimator.ofFloat(mImageLayerBubble2, "translationY", heightBubble2, heightBubble2 - height).setDuration(8000);
			ani.setRepeatCount(ObjectAnimator.INFINITE);
			ani.start();
			mAniBubble2 = ani;

		} else {
			Log.w(TAG, "电量必须在0-100%之间！");
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the back, time-price, stop, auto-full and custom buttons; all of them are
		// registered in setupView.
		switch (v.getId()) {
			case R.id.toolbar_back:
				finish();
				break;
			case R.id.textview_charge_time_price:
				showTimePrice();
				break;
			case R.id.textview_charge_stop:
				stopCharge();
				break;
			case R.id.textview_charge_auto_full:
				chargeAutoFull();
				break;
			case R.id.textview_charge_custom:
				chargeCustom();
				break;

			default:
				break;
		}
	}

	private void showTimePrice() {
		if (mChargeTariff != null) {
			// Does nothing until a tariff is known, either from scan data with price type 2 or
			// from a refresh reply.
			View view = getLayoutInflater().inflate(R.layout.pop_pile_time_price, new LinearLayout(this), false);
			TextView textview = (TextView) view.findViewById(R.id.textview_pile_time_price);
			String str = mChargeTariff.timePrices();
			textview.setText(Html.fromHtml(str));

			// Measuring with UNSPECIFIED gives the popup's natural width before it is shown, so it
			// can be centred.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int popupWidth = view.getMeasuredWidth();

			mPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
			mPop.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));

			int[] location = new int[2];
			mTextChargeTimePrice.getLocationOnScreen(location);
			// Centres the popup under the button. For example, a button at x=100 with width 200
			// and a popup 160 wide gives x = 100+100-80 = 120; y is the button's bottom edge.
			mPop.showAtLocation(mTextChargeTimePrice, Gravity.NO_GRAVITY, location[0] + mTextChargeTimePrice.getWidth() / 2 - popupWidth / 2, location[1] + mTextChargeTimePrice.getHeight());
		}
	}

	private void chargeCustom() {
		Intent intent = new Intent(this, ActivityCustomCharge.class);
		intent.putExtra("JsonQrScan", mQrScanData);
		// The request code must match the one checked in onActivityResult, which reads the chosen
		// method and limit.
		startActivityForResult(intent, 30376);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Resumes polling for a session still marked as charging once the screen is visible again.
		if (mFlagIsCharging && !mFlagIsRefreshing)
			startChargeRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Polling pauses while the screen is hidden. stopChargeRefresh also resets the screen to
		// its idle look until onStart restarts polling.
		if (mFlagIsCharging && mFlagIsRefreshing)
			stopChargeRefresh();
	}

	@Override
	protected void onDestroy() {
		// Cancels the infinitely repeating bubble animators, which would otherwise keep running on
		// this activity's views.
		if (mAniBubble1 != null)
			mAniBubble1.cancel();
		if (mAniBubble2 != null)
			mAniBubble2.cancel();
		super.onDestroy();
	}

	/**
	 * 
	 * 开始刷新充电状态
	 * 
	 */
	private void startChargeRefresh() {

		mFlagIsRefreshing = true;

		// Posting with zero delay queues the first poll on the main thread, so it runs after the
		// current call returns.
		mTextChargeValue.postDelayed(mChargeStateRefresh, 0);

		LinearInterpolator interpolator = new LinearInterpolator();

		Animation animClockwise = AnimationUtils.loadAnimation(this, R.anim.alternate_image_clockwise);
		animClockwise.setInterpolator(interpolator);
		// Swaps the outer ring to its charging drawable; stopChargeRefresh puts the mask drawable
		// back.
		mImageLayerOuter.setBackgroundResource(R.drawable.ani_charging_box_outer_ring);
		mImageLayerOuter.startAnimation(animClockwise);

		Animation animAntiClockwise = AnimationUtils.loadAnimation(this, R.anim.alternate_image_anticlockwise);
		animAntiClockwise.setInterpolator(interpolator);
		mImageLayerInner.startAnimation(animAntiClockwise);

		mTextChargeStop.setVisibility(View.VISIBLE);

		mTextChargeAuto.setVisibility(View.GONE);
		mTextChargeCustom.setVisibility(View.GONE);
		mTextChargeMode.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 停止刷新充电状态
	 * 
	 */
	private void stopChargeRefresh() {

		// Cleared before the callbacks are removed, so a refresh reply already in flight cannot
		// restart polling through the runnable.
		mFlagIsRefreshing = false;

		mTextChargeValue.removeCallbacks(mChargeStateRefresh);

		// Restarts the fill and bubble animations at the last known SOC.
		setCurrentChargeValue(mChargePercent);

		mImageLayerOuter.clearAnimation();
		mImageLayerInner.clearAnimation();

		mTextChargeStop.setVisibility(View.GONE);

		mTextChargeAuto.setVisibility(View.VISIBLE);
		mTextChargeCustom.setVisibility(View.VISIBLE);

		mImageLayerOuter.setBackgroundResource(R.drawable.bg_charging_box_dc_background_mask);

		mTextChargeTip.setText("已连接车辆，等待启动充电");

		mTextChargeMode.setVisibility(View.GONE);

		mTextVolt.setText("0.0");
		mTextCurrent.setText("0.00");
		mTextElectric.setText("0.00");
		mTextCost.setText("0.00");
	}

	/**
	 * 
	 * 停止充电
	 * 
	 */
	private void stopCharge() {
		// Polling is paused while the stop request is pending. Cancel, a network error, an
		// unreadable reply or an unexpected status resumes it at once through post().
		mTextChargeValue.removeCallbacks(mChargeStateRefresh);

		// The dialog cannot be dismissed by back or outside touch. It closes through its Cancel
		// button or when the stop request finishes (onEFinish).
		mPDialog = new ProgressDialog(this);

		mPDialog.setCancelable(false);

		mPDialog.setMessage("正在请求停止充电...");
		mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancels the stop request through the shared request handle before polling
				// resumes.
				if (mMainRequest != null) {
					mMainRequest.cancel();
				}

				mTextChargeValue.post(mChargeStateRefresh);
			}
		});
		mPDialog.show();
		mPDialog.setCanceledOnTouchOutside(false);

		// The handle is kept so the Cancel button can cancel this request.
		mMainRequest = APIForCharge.stopCharge(mPileSn, mGunNum, mResponseStopCharege);
	}

	/**
	 * 
	 * 自动充满
	 * 
	 */
	private void chargeAutoFull() {
		showMyProgressDialog(true, false, "请求中...");
		// Method "4" with no limit is the auto-full mode, which getChargeMethodSpan labels case 4.
		mMainRequest = APIForCharge.startCharge(mPileSn, "4", null, mGunNum, mResponseFullCharge);
	}

	/**
	 * 
	 * 获取充电状态
	 * 
	 */
	private Runnable mChargeStateRefresh = new Runnable() {

		@Override
		public void run() {

			// Each run sends one refresh request and does not reschedule itself. Polling continues
			// only because the response handlers post this runnable again, so any branch that does
			// not re-post ends polling. A run drops any other queued run, and once stopChargeRefresh
			// has cleared the refreshing flag it sends nothing, so a late reply cannot revive polling.
			mTextChargeValue.removeCallbacks(this);
			if (!mFlagIsRefreshing)
				return;
			APIForCharge.refreshCharge(mPileSn, mResponseRefresh);
		}
	};

	/**
	 * 刷新回调
	 */
	private EHttpResponse mResponseRefresh = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {
			JsonChargeRefresh result = GsonUtils.toBean(JsonChargeRefresh.class, response);

			// An unparseable reply shows an error tip and keeps polling.
			if (result == null) {
				mTextChargeTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				mTextChargeTip.setText("获取服务器数据为空");
				mTextChargeTip.setTextColor(Color.rgb(255, 0, 0));

				mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
				return;
			}

			if (result.status == GlobalResult.OK.getStatus()) {
				// Gun state 4 is the charging state here. It refreshes the readings, toggles the
				// time-price button by price type, and polls again.
				if (result.getGunState() == 4) {
					mFlagIsCharging = true;

					// Skips rebuilding the animations when SOC has not changed; bindData makes the
					// same check.
					if (result.SOC != mChargePercent) {
						mChargePercent = result.SOC;

						setCurrentChargeValue(mChargePercent);
					}

					bindData(result);
					if (result.priceTypeEnum == 2) {
						mTextChargeTimePrice.setVisibility(View.VISIBLE);
					} else {
						mTextChargeTimePrice.setVisibility(View.GONE);
					}

					mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
				} else {
					// State 7 only updates the tip and keeps polling.
					if (result.getGunState() == 7) {
						mTextChargeTip.setText("等待充电中");

						mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
					} else if (result.getGunState() == 10) {
						// State 10 is tolerated several times. The counter starts at 0 and counts
						// up on each state-10 reply, so the fifth state-10 reply ends polling and
						// shows the result dialog.
						if (mCount >= 4) {
							mFlagIsCharging = false;
							stopChargeRefresh();
							chargeStateDialog("充电提示", "稍后请到->我的钱包 查看账单");
						} else {
							mCount++;
							mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
						}
					} else {

						// Any other gun state ends the session on screen. The flag is cleared
						// first so onStart will not restart polling.
						mFlagIsCharging = false;
						stopChargeRefresh();
						chargeStateDialog("充电结束", "稍后请到->我的钱包 查看账单");

					}
				}
			} else if (result.status == GlobalResult.CHARGE_FINISH_OK.getStatus()) {
				// A finished-with-bill status ends polling and shows the bill built from this
				// reply.
				mFlagIsCharging = false;
				stopChargeRefresh();
				showBillDialog(result);
			} else if (result.status == GlobalResult.CHARGE_FINISH_NETWORK.getStatus()) {
				mFlagIsCharging = false;
				stopChargeRefresh();
				chargeStateDialog("充电结束", "网络延迟，稍后请到->我的钱包 查看账单");
			} else if (result.status == GlobalResult.TOKEN_INVALID.getStatus() || result.status == GlobalResult.TOKEN_REQUIRED.getStatus()) {
				// Token failures send the user to login and do not re-post, so polling stops.
				jumpToLogin(ActivityChargingDC.this, true);
			} else {
				// Any other status shows the server message in a dialog without re-posting;
				// dismissing that dialog closes the activity.
				chargeStateDialog("充电提示", result.message);
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			// Network errors keep polling on the normal interval after showing the error tip.
			Log.d(TAG, error.getMessage(), error.getCause());

			mTextChargeTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mTextChargeTip.setText("无法获取服务器数据，请检查当前网络");
			mTextChargeTip.setTextColor(Color.rgb(255, 0, 0));
			mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
		}

		@Override
		public void onEFinish() {
			// Also closes the progress dialog shown for start requests, if one is still showing.
			dismissMyProgressDialog();
		}
	};

	/**
	 * 停止充电回调
	 */
	private EHttpResponse mResponseStopCharege = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {

			JsonChargeRefresh result = GsonUtils.toBean(JsonChargeRefresh.class, response);

			// Failures in the stop handler re-post the poll with no delay, because stopCharge
			// removed it.
			if (result == null) {
				Toast.makeText(mContext, "数据返回错误！", Toast.LENGTH_SHORT).show();
				mTextChargeValue.post(mChargeStateRefresh);
			} else if (result.status == GlobalResult.OK.getStatus()) {
				// 已停止充电，已结算
				mFlagIsCharging = false;
				// A stopped-and-settled reply carries the bill, so it goes straight into the bill
				// dialog.
				stopChargeRefresh();
				showBillDialog(result);

			} else if (result.status == GlobalResult.CHARGE_FINISH_NETWORK.getStatus()) {
				mFlagIsCharging = false;
				stopChargeRefresh();
				chargeStateDialog("充电结束", "网络延迟，稍后请到->我的钱包 查看账单");

			} else if (result.status == GlobalResult.CHARGE_FINISH_STOP.getStatus()) {
				// The pile reported charging as already finished; the result dialog points to the
				// wallet for the bill.
				mFlagIsCharging = false;
				mTextChargeValue.removeCallbacks(mChargeStateRefresh);

				stopChargeRefresh();

				chargeStateDialog("充电结束", "充电已完成,请到->我的钱包 查看账单");

			} else {
				// Unrecognised statuses show the server message and resume polling, so the session
				// stays live.
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
				mTextChargeValue.post(mChargeStateRefresh);
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			Toast.makeText(mContext, "无法连接到服务器！", Toast.LENGTH_SHORT).show();
			mTextChargeValue.post(mChargeStateRefresh);
		}

		@Override
		public void onEFinish() {
			super.onEFinish();
			// onEFinish is where the stop progress dialog closes, after the success or error
			// callback.
			if (mPDialog != null) {
				mPDialog.dismiss();
			}
		}
	};

	/**
	 * 启动充电回调
	 */
	private EHttpResponse mResponseFullCharge = new EHttpResponse() {

		@Override
		public void onEResponse(String response) {

			JsonChargeRefresh result = GsonUtils.toBean(JsonChargeRefresh.class, response);

			// Start failures only show a toast; polling is not started and the screen stays idle.
			if (result == null) {
				Toast.makeText(mContext, "数据返回错误！", Toast.LENGTH_SHORT).show();
			} else if (result.status == GlobalResult.OK.getStatus()) {

				// Fills the readings from the start reply before polling begins, so the charging
				// screen does not show zeros first.
				bindData(result);
				mFlagIsCharging = true;
				startChargeRefresh();

			} else {
				Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onEErrorResponse(VolleyError error) {
			// Network errors on start use a shared resource string instead of a server message.
			Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onEFinish() {
			super.onEFinish();
			dismissMyProgressDialog();
		}
	};

	/**
	 * 
	 * 根据充电状态刷新界面信息
	 * 
	 * @param data
	 */
	private void bindData(JsonChargeRefresh data) {

		// All four readings use two decimals, while stopChargeRefresh resets voltage as "0.0".
		mTextVolt.setText(String.format("%.2f", data.voltage));
		mTextCurrent.setText(String.format("%.2f", data.current));
		mTextCost.setText(String.format("%.2f", data.chargeMoney));
		mTextElectric.setText(String.format("%.2f", data.quantity));

		// Updates the stored percent before animating, so the next comparison sees the new value.
		if (mChargePercent != data.SOC) {
			mChargePercent = data.SOC;

			setCurrentChargeValue(mChargePercent);
		}

		// finishTime and remainTime are formatted with %d, as elapsed and remaining minutes.
		mTextChargeTip.setText(String.format("正在充电，已充%d分钟，充满预计需要%d分钟", data.finishTime, data.remainTime));

		mTextChargeTip.setTextColor(ContextCompat.getColor(this, R.color.tj_text_content_6));

		// Each reply replaces the popup tariff, so the time-price popup shows the latest data.
		mChargeTariff = data.tariff;
		setupTariffView(data.tariff);

		mTextChargeMode.setText(getChargeMethodSpan(data.chargeMethod, data.chargeLimit));
	}

	/**
	 * 
	 * 充电超时，或充电停止时，提示对话框
	 * 
	 * @param mTitle
	 * @param msg
	 */
	private void chargeStateDialog(String mTitle, String msg) {
		// Only the first result dialog is shown; later calls do nothing once mDialog is set.
		if (mDialog == null) {
			mDialog = new DialogResult(this, true, mTitle, msg);
			mDialog.show();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the result dialog also closes any bill dialog, then the activity
					// finishes.
					if (mBill != null) {
						mBill.dismiss();
					}
					finish();
				}
			});
		}
	}

	/**
	 * 显示充电账单
	 * 
	 * @param refresh
	 */
	public void showBillDialog(JsonChargeRefresh refresh) {

		// No bill is shown once a result dialog exists; dismissing the bill closes any result
		// dialog and finishes the activity.
		if (mDialog == null) {
			mBill = new DialogBill(this, refresh);
			mBill.show();
			mBill.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignored unless the custom screen returned RESULT_OK; a cancelled pick sends no start
		// request.
		if (requestCode == 30376 && resultCode == RESULT_OK) {
			int mIntMethod = data.getIntExtra("mMethod", -1);
			int mIntLimit = data.getIntExtra("mSelect", -1);

			// -1 marks a missing extra; both the method and the limit are required before
			// starting.
			if (mIntMethod != -1 && mIntLimit != -1) {
				showMyProgressDialog(true, false, "请求中...");

				mMainRequest = APIForCharge.startCharge(mPileSn, mIntMethod + "", mIntLimit + "", mGunNum, mResponseFullCharge);
			}
		}
	}

	/**
	 * Counts state-10 refresh replies; only the refresh handler reads and increments it.
	 */
	private int mCount = 0;

	public static SpannableString getChargeMethodSpan(int mode, int value) {
		SpannableString span;

		// Modes 1, 2 and 3 format the limit into the label; mode 4 has no limit, and other values
		// give the unknown label.
		switch (mode) {
			case 1:
				span = new SpannableString(String.format(STR_CHARGE_MODE_ENERGY, value));
				// Offsets 0..5 cover the five-character label prefix, shown in grey at 13dp.
				span.setSpan(new AbsoluteSizeSpan(13, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Offsets 5..11 cover the six-character mode name plus "(". Every limited mode has
				// the same length here, so the offsets are shared.
				span.setSpan(new AbsoluteSizeSpan(14, true), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The number and unit are orange and the closing ")" is black. For example, energy
				// 30 gives "当前模式：按电量充电(30度)", length 15: the number and unit span 11..14 and ")"
				// spans 14..15.
				span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(241, 162, 37)), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				break;
			case 2:
				span = new SpannableString(String.format(STR_CHARGE_MODE_TIME, value));
				span.setSpan(new AbsoluteSizeSpan(13, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(241, 162, 37)), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 3:
				span = new SpannableString(String.format(STR_CHARGE_MODE_MONEY, value));
				span.setSpan(new AbsoluteSizeSpan(13, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				span.setSpan(new AbsoluteSizeSpan(14, true), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(241, 162, 37)), 11, span.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new AbsoluteSizeSpan(14, true), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			case 4:
				span = new SpannableString(STR_CHARGE_MODE_AUTO);
				span.setSpan(new AbsoluteSizeSpan(13, true), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The auto label has a four-character mode name, so its black span ends at 9 and
				// there is no number part.
				span.setSpan(new AbsoluteSizeSpan(14, true), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			default:
				// Unknown modes get plain text without spans.
				span = new SpannableString("当前模式：未知");
				break;
		}
		return span;
	}
}
