/*
 * Shows one direct-current charging session for a pile gun, either in a waiting state where the
 * user starts a charge or in a charging state that polls the server. A charge starts through
 * startCharge, with automatic-full mode or with a mode and limit returned from the custom-charge
 * screen; a successful reply stores the order number and begins polling. Polling posts
 * mChargeStateRefresh on the percent label's handler, and mRefreshCallBack then reposts it after
 * INTERVAL_DATA_REFRESH ms, binds live readings, or stops and queries the order once the status is
 * no longer charging or starting. Stopping calls the stop API, waits 4000 ms on a Timer, then
 * queries the order; that reply opens a bill dialog or a result dialog, and dismissing either
 * finishes with result code 3376. The shared flags mFlagIsRefreshing and mFlagIsCharging decide
 * whether a poll may run and whether onStart and onStop pause and resume it.
 */
package com.lanmevia.chargestation.activity.charge;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.chargestation.R;
import com.lanmevia.chargestation.api.APIForOkhttp;
import com.lanmevia.chargestation.base.BaseActivity;
import com.lanmevia.chargestation.bean.JsonBase;
import com.lanmevia.chargestation.bean.JsonChargeRefresh;
import com.lanmevia.chargestation.bean.JsonOrder;
import com.lanmevia.chargestation.bean.JsonPileScan;
import com.lanmevia.chargestation.bean.JsonPileTariff;
import com.lanmevia.chargestation.bean.JsonStartCharge;
import com.lanmevia.chargestation.dialog.DialogBill;
import com.lanmevia.chargestation.dialog.DialogResult;
import com.lanmevia.chargestation.util.CheckUtil;
import com.lanmevia.chargestation.util.GlobalResult;
import com.lanmevia.chargestation.util.GsonUtils;
import com.lanmevia.chargestation.view.DynamicWave;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 直流充电
 */

public class ActivityChargingDc extends BaseActivity implements View.OnClickListener {

    //充电执行状态
    public static final int CHARGE_ACTION_WAIT = 0;
    /**
     * Values of the KEY_CHARGE_ACTION extra read in setupData: 0 opens the idle screen from
     * QR-scan data, 1 resumes polling an existing order, and any other value, including the -1
     * default for a missing extra, closes the screen.
     */
    public static final int CHARGE_ACTION_CHARGING = 1;

    //刷新时间间隔（ms）
    public static final int INTERVAL_DATA_REFRESH = 5000;

    // 充电模式 Intent 关键字
    public static final String KEY_CHARGE_ACTION = "key_charge_action";

    //电压等级
    private static final int VOLTAGE_BNS_12 = 1;
    private static final int VOLTAGE_BNS_24 = 2;

    // 充电模式提示
    public static final String STR_CHARGE_MODE_TIME = "当前模式：按时间充电(%d分钟)";
    /**
     * Templates take the mode's limit in getChargeMethodSpan; all start with the same
     * five-character label, and the span offsets there are counted against this exact wording.
     */
    public static final String STR_CHARGE_MODE_MONEY = "当前模式：按金额充电(%d元)";
    public static final String STR_CHARGE_MODE_ENERGY = "当前模式：按电量充电(%d度)";
    /**
     * Has no placeholder and is used as is for mode 4; its nine characters match the 0–5 and 5–9
     * spans in getChargeMethodSpan.
     */
    public static final String STR_CHARGE_MODE_AUTO = "当前模式：自动充满";

    public static final String TAG = ActivityChargingDc.class.getSimpleName();

    /**
     * Set to this activity in setupView so the anonymous callbacks can build Toasts with it.
     */
    private Context mContext;

    private TextView mTexStopCode,
            mTextChargeTip, // 充电状态
            mTextChargeMode,//充电模式提示
            mTextChargeValue, // 电量百分比
            mTextChargeTimePrice ,//分时电价
            mTextVolt, // 电压
            mTextCurrent, // 电流
            mTextElectric, // 已充电量
            mTextServicePrice,//服务费价格
            mTextChargeSpeed , //充电速度
            mTextElectricPrice, // 电费单价
            mTexServiceUnit ,//服务费单位
            mTextCost , //已充费用
            mTextChargeAuto ,//自动充满
            mTextChargeCustom , //自定义充电
            mTextChargeStop; // 停止充电

    /**
     * bindData makes this row visible and fills mTexStopCode once live data arrives.
     */
    private LinearLayout mLinearStopCode; //停充结果CODE

    //动画层
    private ImageView mImageLayerInner , //内环层

                      mImageLayerMask , //水波遮罩层
                      mImageLayerBubble1 , //气泡层1
                      mImageLayerBubble2 , //气泡层2
                      mImageLayerOuter;//外环层
    //动态波
    private DynamicWave mImageLayerBubbleWave;
    //气泡动画
    private ObjectAnimator mAniBubble1, mAniBubble2;

    /**
     * Tariff from the latest successful refresh reply; it stays null until then, and showTimePrice
     * does nothing while it is null.
     */
    public JsonPileTariff mChargeTariff;

    /**
     * Last state-of-charge percent from the server; stopChargeRefresh redraws with it, so the idle
     * screen keeps the last known value instead of resetting to 0.
     */
    private int mChargePercent = 0; // 百分比
    /**
     * True while polling may run; mChargeStateRefresh checks it before each request, and
     * stopChargeRefresh, stopCharge and onDestroy clear it.
     */
    private boolean mFlagIsRefreshing = false; // 设置刷新状态
    /**
     * Set when the server reports orderStatus 1 or a start request succeeds, and cleared after a
     * successful stop; onStart and onStop only resume or pause polling while it is set.
     */
    private boolean mFlagIsCharging = false; // 设置充电状态

    /**
     * Mode code as switched on in getChargeMethodSpan: 1 energy, 2 time, 3 money, 4 automatic
     * full; it comes from the intent, from chargeAutoFull or from the custom-charge result.
     */
    private int mChargeType; //充电种类
    /**
     * Limit shown in the mode text; -1 until set, 0 when the charging intent lacks it, and
     * unchanged for automatic full, where mode 4 ignores it.
     */
    private int mChargeNum = -1; //充电预计
    /**
     * Set only in the waiting path; it supplies the pile code and tcu and is passed on to the
     * custom-charge screen.
     */
    private JsonPileScan.pileScan mQrScanData;

    private int mCount = 0;

    /**
     * Sent with each startCharge request; it is read only from the scan data, so it stays 0 when
     * the screen opens in the charging path.
     */
    private int mTcu;
    private String mPileSn; // 充电桩条码
    /**
     * Comes from the start reply or from the intent; every refresh, stop and order query is sent
     * with it.
     */
    private String orderNo; //订单号
    /**
     * Defaults to 1 when the extra is absent; it is sent with each startCharge request and shown
     * in the speed label.
     */
    private int mGunNum; //枪号

    /**
     * Stays open through the delayed order query and is closed in orderCallBack.onAfter, or
     * earlier when the stop request fails.
     */
    private ProgressDialog mPDialog;
    /**
     * Runs the delayed order query after a successful stop; onDestroy cancels it so the query does
     * not start after the screen is gone.
     */
    private Timer mStopTimer;
    /**
     * The result and bill dialogs exclude each other: each show method returns early if the other
     * exists, and dismissing either closes the other and finishes the activity.
     */
    private DialogResult mDialog;
    private DialogBill mBill;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_dc);
        // setupView runs first because setupData and the refresh methods write into the views it
        // looks up.
        setupView();
        setupData();
    }

    //UI初始化
    private void setupView() {
        mContext = this;
        mTexStopCode = (TextView)findViewById(R.id.stop_code);
        mLinearStopCode = (LinearLayout)findViewById(R.id.linear_stop_code);
        mTextChargeSpeed = (TextView)findViewById(R.id.textview_charge_speed);
        mTextVolt = (TextView) findViewById(R.id.voltage);
        mTextCurrent = (TextView) findViewById(R.id.current);
        mTextCost = (TextView)findViewById(R.id.textview_cost);
        mTextElectric = (TextView) findViewById(R.id.textview_electricity);
        mTextChargeTip = (TextView) findViewById(R.id.textview_charge_tip); // 充电状态
        mTextElectricPrice = (TextView)findViewById(R.id.textview_charge_electricit_price);
        mTextChargeTimePrice = (TextView)findViewById(R.id.textview_charge_time_price);
        mTextChargeTimePrice.setOnClickListener(this);
        mTextServicePrice = (TextView)findViewById(R.id.textview_charge_service_price);
        mTexServiceUnit = (TextView)findViewById(R.id.service_price_unit);
        mTextChargeMode = (TextView)findViewById(R.id.textview_charge_mode);
        //动画层
        mImageLayerMask = (ImageView)findViewById(R.id.iamgeview_dc_layer_mask);
        mImageLayerInner = (ImageView)findViewById(R.id.iamgeview_dc_layer_inner_ring);
        mImageLayerOuter = (ImageView)findViewById(R.id.iamgeview_dc_layer_outer_ring);
        mImageLayerBubble1 = (ImageView)findViewById(R.id.iamgeview_dc_layer_bubble1);
        mImageLayerBubble2 = (ImageView)findViewById(R.id.iamgeview_dc_layer_bubble2);
        mImageLayerBubbleWave = (DynamicWave)findViewById(R.id.iamgeview_dc_layer_wave);
        mTextChargeValue = (TextView) findViewById(R.id.textview_charge_value); // 电量百分比

        findViewById(R.id.toolbar_back).setOnClickListener(this);

        //自动充满，自定义充电，停止充电
        mTextChargeAuto = (TextView)findViewById(R.id.textview_charge_auto_full);
        mTextChargeCustom = (TextView)findViewById(R.id.textview_charge_custom);
        mTextChargeStop = (TextView) findViewById(R.id.textview_charge_stop);
        // Click listeners are attached only when all three action buttons exist in the inflated
        // layout.
        if ((mTextChargeAuto != null) && (mTextChargeCustom != null) && (mTextChargeStop != null)) {
            mTextChargeAuto.setOnClickListener(this);
            mTextChargeCustom.setOnClickListener(this);
            mTextChargeStop.setOnClickListener(this);
        }

        //初始化百分比
        setCurrentChargeValue(0);
    }

    //加载数据
    private void setupData() {
        // With the -1 default, a missing extra falls into the final else branch and finishes.
        int action = getIntent().getIntExtra(KEY_CHARGE_ACTION, -1);
        if (action == CHARGE_ACTION_CHARGING) { // 显示正在充电界面
            mPileSn = getIntent().getStringExtra("pileSn");
            mGunNum = getIntent().getIntExtra("gunNum",1);
            orderNo = getIntent().getStringExtra("orderNo");
            mChargeType = getIntent().getIntExtra("chargingType",-1);
            mChargeNum = getIntent().getIntExtra("chargingNumber",0);
            mTextChargeSpeed.setText("直流(枪"+mGunNum+")");
            // mFlagIsCharging stays false here until a reply reports orderStatus 1, so onStop does
            // not pause polling before that reply.
            startChargeRefresh();
        }else if(action == CHARGE_ACTION_WAIT){//显示待充电界面
            mQrScanData = getIntent().getParcelableExtra("JsonQrScan");
            if (mQrScanData == null) {
                Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The pile code and tcu are kept from the scan so a later startCharge call targets
            // this pile.
            mPileSn = mQrScanData.pileInfor_2.pileSn;
            mGunNum = getIntent().getIntExtra("gunNum",1);
            mTcu =(mQrScanData.pileInfor_2.tcu);
            mTextChargeSpeed.setText("直流(枪"+mGunNum+")");
            // No polling is running yet; this call only gives the screen its idle look, with the
            // start buttons shown and readings zeroed.
            stopChargeRefresh();
        }else {
            Toast.makeText(this, "缺少必要的参数！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 功  能：充电百分比设置
     * 参  数：value 百分比，范围0-100，超出范围时只输出警告
     */
    private void setCurrentChargeValue(int value) {
        // 条件检查
        if (value < 0 || value > 100) {
            // Out-of-range values are logged and ignored, so the label and animations keep their
            // previous state.
            Log.w(TAG, "电量必须在0-100%之间！");
            return;
        }

        // 数据显示设置
        String str = value+"%";
        // For value 45 the string is "45%": the spans make "45" 60dp white and the last character
        // "%" 20dp white, so the split is always one character from the end.
        SpannableString span = new SpannableString(str);

        span.setSpan(new AbsoluteSizeSpan(60, true), 0, str.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //数值部分
        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置颜色
        span.setSpan(new AbsoluteSizeSpan(20, true), str.length()-1, (str.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //单位
        span.setSpan(new ForegroundColorSpan(Color.WHITE), str.length()-1, (str.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置单位颜色

        mTextChargeValue.setText(span);

        // 动画层数据设置
        mImageLayerBubbleWave.clearAnimation();
        // View animations on the wave and bubbles are cleared; the bubbles are then driven by the
        // property animators below.
        mImageLayerBubble1.clearAnimation();
        mImageLayerBubble2.clearAnimation();

        // Before the first layout pass getHeight returns 0, so the call from setupView computes a
        // rise of zero.
        int heightMask = mImageLayerMask.getHeight(); // 遮罩高度
        // The rise in pixels is proportional to the percent: a 300px mask at 45% gives
        // (int)(300*45/100.0) = 135.
        int height = (int) (heightMask*value/100.0); //波浪垂直距离

        //波浪动画
        mImageLayerBubbleWave.setCurrentValue(value);

        Log.d(TAG, "遮罩高度："+mImageLayerMask.getHeight()+"px， 遮罩宽度："+mImageLayerMask.getWidth());
        Log.d(TAG, "波浪高度："+mImageLayerMask.getHeight()+"px， 波浪宽度："+mImageLayerMask.getWidth());

        //气泡动画
        int heightBubble1 = mImageLayerBubble1.getHeight();//气泡1
        // Both old animators are cancelled before new ones are built, so repeated updates do not
        // stack competing translations on the same views.
        if (mAniBubble1 != null) mAniBubble1.cancel();
        if (mAniBubble2 != null) mAniBubble2.cancel();
        // Bubble 1 moves from its own height up by the rise every 4 seconds, and a repeat count of
        // -1 (ObjectAnimator.INFINITE) loops it until it is cancelled; with height 60 and rise 135
        // it goes from 60 to -75.
        ObjectAnimator ani = ObjectAnimator.ofFloat(mImageLayerBubble1, "translationY",heightBubble1,heightBubble1-height).setDuration(4000);
        ani.setRepeatCount(-1);
        ani.start();
        mAniBubble1 = ani;

        int heightBubble2 = mImageLayerBubble2.getHeight();//气泡2
        // Bubble 2 follows the same path at half the speed, 8 seconds per pass, so the two bubbles
        // drift out of step.
        ani = ObjectAnimator.ofFloat(mImageLayerBubble2, "translationY",heightBubble2,heightBubble2-height).setDuration(8000);
        ani.setRepeatCount(-1);
        ani.start();
        mAniBubble2 = ani;

    }



    @Override
    public void onClick(View v) {
        // Back finishes without setting a result; the stop button and the two start buttons are
        // shown in turn, the stop button while charging and the start buttons while waiting.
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

            case R.id.textview_charge_custom: // 自定义充电
                chargeCustom();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the tariff's time-of-day prices, rendered from HTML, in a popup centred under the
     * price label.
     */
    private void showTimePrice() { // 显示时间段电价
        if(mChargeTariff != null){
            View view = getLayoutInflater().inflate(R.layout.pop_pile_time_price, new LinearLayout(this), false);
            TextView textview = (TextView)view.findViewById(R.id.textview_pile_time_price);
            String str =mChargeTariff.timePrices();
            textview.setText(CheckUtil.textFromHtml(str));
            // Measuring with 0, 0, which are unspecified specs, before showing gives the content's
            // natural width, which is needed to centre the popup.
            view.measure(0, 0);
            int popupWidth = view.getMeasuredWidth();
            final PopupWindow mPop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPop.setFocusable(true);
            mPop.setOutsideTouchable(true);
            mPop.setBackgroundDrawable(new PaintDrawable(0));
            int[] location = new int[2];
            mTextChargeTimePrice.getLocationOnScreen(location);
            // A label at screen x 100, y 500, width 200 and height 40 with a 300px-wide popup
            // places the popup at x 100+100-150 = 50, y 540, just below the label.
            mPop.showAtLocation(mTextChargeTimePrice, Gravity.NO_GRAVITY, location[0]+mTextChargeTimePrice.getWidth()/2 -popupWidth/2, location[1]+mTextChargeTimePrice.getHeight());
        }

    }

    //自定义充电
    private void chargeCustom() {
        Intent intent = new Intent(this, ActivityCustomCharge.class);
        intent.putExtra("JsonQrScan",mQrScanData);
        // The same REQUEST_CODE constant is checked in onActivityResult, which turns the returned
        // method and limit into a startCharge call.
        startActivityForResult(intent, ActivityChargingAc.REQUEST_CODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes polling when the screen returns, but only for a session confirmed as charging
        // that is not already polling.
        if (mFlagIsCharging && !mFlagIsRefreshing) startChargeRefresh(); // 刷新充电
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses polling while hidden; stopChargeRefresh also gives the view its idle look, which
        // startChargeRefresh reverses on return.
        if (mFlagIsCharging && mFlagIsRefreshing) stopChargeRefresh(); // 停止刷新
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the looping animators, the queued poll and the delayed order query, so no
        // further poll or order query starts after destruction.
        if (mAniBubble1 != null) mAniBubble1.cancel();
        if (mAniBubble2 != null) mAniBubble2.cancel();
        mFlagIsRefreshing = false;
        mTextChargeValue.removeCallbacks(mChargeStateRefresh);
        if (mStopTimer != null) mStopTimer.cancel();
    }

    /**
     * Starts polling with no delay and switches to the charging look: the rings rotate in opposite
     * directions, the stop button and mode line are shown, and the start buttons are hidden.
     */
    private void startChargeRefresh() { //开始刷新充电进度
        mFlagIsRefreshing = true; // 设置刷新状态
        mTextChargeValue.postDelayed(mChargeStateRefresh,0);

        // A linear interpolator keeps the ring rotation at constant speed instead of easing in and
        // out on each loop.
        LinearInterpolator interpolator = new LinearInterpolator();

        Animation animClockwise = AnimationUtils.loadAnimation(this, R.anim.alternate_image_clockwise);
        animClockwise.setInterpolator(interpolator);
        // The outer ring gets its charging background here; stopChargeRefresh swaps it back to the
        // DC mask image.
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
     * Reverses startChargeRefresh: it ends polling, stops the rings, shows the start buttons, and
     * zeroes voltage, current, energy and cost, while the percent is redrawn from mChargePercent
     * rather than reset.
     */
    private void stopChargeRefresh() { // 停止刷新充电进度
        mFlagIsRefreshing = false;
        mTextChargeValue.removeCallbacks(mChargeStateRefresh);
        setCurrentChargeValue(mChargePercent);//设置充电百分比

        mImageLayerOuter.clearAnimation();
        mImageLayerInner.clearAnimation();
        mTextChargeStop.setVisibility(View.GONE);
        mTextChargeAuto.setVisibility(View.VISIBLE);
        mTextChargeCustom.setVisibility(View.VISIBLE);
        mImageLayerOuter.setBackgroundResource(R.drawable.bg_charging_box_dc_background_mask);
        mTextChargeTip.setText("已连接车辆，等待启动充电");
        mTextChargeMode.setVisibility(View.GONE);
        mTextVolt.setText("0.0");
        mTextCurrent.setText(R.string.zero_decimals_two);
        mTextElectric.setText(R.string.zero_decimals_two);
        mTextCost.setText(R.string.zero_decimals_two);
    }

    /**
     * Sends one refresh request per run, and only mRefreshCallBack schedules the next, so each 5 s
     * delay starts after the previous reply or error.
     */
    private Runnable mChargeStateRefresh = new Runnable() {
        @Override
        public void run() {
            // A run drops any other queued run, and once stopChargeRefresh has cleared the
            // refreshing flag it sends nothing, so a late reply cannot revive or double polling.
            mTextChargeValue.removeCallbacks(this);
            if (!mFlagIsRefreshing) return;
            // mRequest holds the current call so the stop dialog's cancel button can cancel
            // whichever request is pending.
            mRequest = APIForOkhttp.refreshCharge(orderNo,mRefreshCallBack);
        }
    };

    //刷新数据回调
    private Callback<String> mRefreshCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // On network failure the tip loses its icon and turns red, and polling continues after
            // the usual 5 s delay.
            mTextChargeTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mTextChargeTip.setText("无法获取服务器数据，请检查当前网络");
            mTextChargeTip.setTextColor(Color.rgb(255, 0, 0));

            mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
        }

        @Override
        public void onResponse(String response, int id) {

            JsonChargeRefresh result = GsonUtils.toBean(JsonChargeRefresh.class, response);
            // A reply that does not parse gets a red message and another poll in 5 s, like a
            // network error.
            if (result == null) {
                mTextChargeTip.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTextChargeTip.setText("获取服务器数据为空");
                mTextChargeTip.setTextColor(Color.rgb(255, 0, 0));
                mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
            }else{
                // Only a status equal to GlobalResult.OK is read as data; otherwise a result
                // dialog shows the server message and no poll is posted, so polling ends here.
                if (result.status == GlobalResult.OK.getStatus()) {
                    mChargeTariff = result.tariff;
                    // orderStatus 1 means charging: the percent view is redrawn only when soc
                    // changed, the readings are bound, and the next poll is scheduled.
                    if(result.data.orderStatus == 1){
                        mFlagIsCharging = true;
                        if(result.data.soc != mChargePercent){
                            mChargePercent = result.data.soc;
                            setCurrentChargeValue(mChargePercent);
                        }
                        bindData(result);
                        mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
                    }else if(result.data.orderStatus == 0){
                        // Status 0 means the charge is starting; only the tip text changes and
                        // polling continues.
                        mTextChargeTip.setText("启动充电中");
                        mTextChargeValue.postDelayed(mChargeStateRefresh, INTERVAL_DATA_REFRESH);
                    }else if(result.data.orderStatus == 4){ //启动超时
                        // Status 4 is a start timeout: polling stops and a result dialog that
                        // closes the screen is shown.
                        stopChargeRefresh();
                        chargeStateDialog("充电提示","启动超时，请重新进行启动操作");
                    }else if(result.data.orderStatus == 2){
                        // Status 2 and every other status end polling and fetch the final order,
                        // whose reply decides between the bill and the result dialog.
                        stopChargeRefresh();
                        //查询订单
                        mRequest = APIForOkhttp.orderQuery(orderNo,orderCallBack);
                    }else{
                        stopChargeRefresh();
                        //查询订单
                        mRequest = APIForOkhttp.orderQuery(orderNo,orderCallBack);
                    }

                } else {
                    chargeStateDialog("充电提示",result.message);
                }

            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
           // Hides the progress dialog from showMyProgressDialog after every refresh call, whether
           // it succeeded or failed.
           dismissMyProgressDialog();
        }
    };


    //停止充电
    private void stopCharge() {
        // Polling halts before the stop request; a refresh reply still in flight may repost the
        // runnable, but that run returns on the cleared flag.
        mTextChargeValue.removeCallbacks(mChargeStateRefresh);
        mFlagIsRefreshing = false;

        mPDialog = new ProgressDialog(this);
        // Back and outside touches cannot close this dialog, so it ends only through its cancel
        // button or a stop reply.
        mPDialog.setCancelable(false);
        mPDialog.setMessage("正在请求停止充电...");
        mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel aborts the pending stop call and restarts polling, leaving the session
                // running.
                if (mRequest != null) mRequest.cancel();
                resumeChargeRefresh();
            }
        });
        mPDialog.show();
        mPDialog.setCanceledOnTouchOutside(false);

        mRequest = APIForOkhttp.stopCharge(orderNo,mStopCallBack);
    }

    /**
     * Restarts polling after a failed or cancelled stop; the guard keeps a second run from being
     * queued when polling is already on.
     */
    private void resumeChargeRefresh() { // 恢复刷新
        if (mFlagIsRefreshing) return;
        mFlagIsRefreshing = true;
        mTextChargeValue.post(mChargeStateRefresh);
    }

    //停充回调
    private Callback<String> mStopCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network error, an unparsable reply or a non-OK status all close the progress
            // dialog and restart polling, treating the session as still charging.
            Toast.makeText(mContext, "无法连接到服务器！", Toast.LENGTH_SHORT).show();
            if (mPDialog != null) mPDialog.dismiss();
            resumeChargeRefresh();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase stopResult = GsonUtils.toBean(JsonBase.class, response);
                if (stopResult == null) {
                    Toast.makeText(mContext, "数据返回错误！", Toast.LENGTH_SHORT).show();
                    if (mPDialog != null) mPDialog.dismiss();
                    resumeChargeRefresh();
                } else {
                    if (stopResult.status == GlobalResult.OK.getStatus()) { // 停止充电成功
                        // On success the session is marked not charging, so onStart will not
                        // restart polling, and the screen takes its idle look while the progress
                        // dialog stays open.
                        mFlagIsCharging = false;
                        stopChargeRefresh();
                        //延迟查询订单
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                    // The task runs on the Timer's own background thread; it
                                    // cancels its one-shot timer and sends the order query from
                                    // there.
                                    mStopTimer.cancel();
                                    mRequest = APIForOkhttp.orderQuery(orderNo,orderCallBack);
                            }
                        };
                        // A new Timer is created for each successful stop, and its task runs once
                        // after 4000 ms.
                        mStopTimer = new Timer();
                        mStopTimer.schedule(task, 4000);
                    } else {
                        Toast.makeText(mContext, stopResult.message, Toast.LENGTH_SHORT).show();
                        if (mPDialog != null) mPDialog.dismiss();
                        resumeChargeRefresh();
                    }
                }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    };

    //查询订单回调
    private Callback<String> orderCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // When the order query fails, the user is told to check the wallet later, and
            // dismissing that dialog closes the screen.
            if(mPDialog != null){
                mPDialog.dismiss();
            }
            chargeStateDialog("充电结束","稍后请到->我的钱包 查看账单");
        }

        @Override
        public void onResponse(String response, int id) {
            JsonOrder result = GsonUtils.toBean(JsonOrder.class, response);
            if (result == null) {
                chargeStateDialog("充电结束","稍后请到->我的钱包 查看账单");
            }else{
                if (result.status == GlobalResult.OK.getStatus()) { // 查询订单成功
                    // receiveFlag 1 marks a settled order, so the bill is shown; any other flag, a
                    // non-OK status or an unparsable reply falls back to the result dialog.
                    if(result.data.receiveFlag == 1){ //已结单
                        showBillDialog(result);
                        Log.e("8888888888888======",""+(result.data.chargingFee+result.data.totalTime+result.data.totalElec));
                    } else{
                        chargeStateDialog("充电结束","稍后请到->我的钱包 查看账单");
                    }

                } else {
                    chargeStateDialog("充电结束","稍后请到->我的钱包 查看账单");
                }

            }

        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the stop progress dialog after every order query; on the path where polling
            // ended by status, the dialog may never have been created.
            if(mPDialog != null){
                mPDialog.dismiss();
            }
        }
    };
    //自动充满
    private void chargeAutoFull() {
        // Requests mode 4 with limit -1; mChargeType is then set to 4 so the mode text built in
        // mStartCallback reads automatic full.
        showMyProgressDialog(true,false,"正在请求......");
        mRequest = APIForOkhttp.startCharge(mPileSn, mGunNum, 4, -1, mTcu, mStartCallback);
        mChargeType = 4;
    }

    //开始充电回调接口
    private Callback<String> mStartCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure only shows a toast; the screen stays in waiting mode so the user
            // can try again.
            Toast.makeText(mContext, R.string.common_tip_resultnull, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStartCharge result = GsonUtils.toBean(JsonStartCharge.class, response);
                if (result == null) {
                    Toast.makeText(mContext, "数据返回错误！", Toast.LENGTH_SHORT).show();
                } else {
                    if (result.status == GlobalResult.OK.getStatus()) {
                        // Every later refresh, stop and order query is sent with the order number
                        // from this reply.
                        orderNo = result.data.orderNo;
                        // Mode text uses mChargeType and mChargeNum as they were set before the
                        // request.
                        mTextChargeMode.setText(getChargeMethodSpan(mChargeType,mChargeNum));
                        //成功后开启动画且开始轮询充电状态
                        mFlagIsCharging = true;
                        // mFlagIsCharging is set just before this call, so from now on onStart and
                        // onStop manage polling for this session.
                        startChargeRefresh();
                    } else {
                        Toast.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
                    }
                }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissMyProgressDialog();
        }
    };

    /**
     * Fills the live readings from a refresh reply: phase A/B/C voltages with one decimal,
     * currents with two, energy with two, and cost as the energy fee plus the service fee.
     */
    private void bindData(JsonChargeRefresh refresh) {
        // Voltages 401.26, 0 and 0 print as "401.3/0.0/0.0".
        mTextVolt.setText(String.format(Locale.CHINA, "%.1f", refresh.data.voltageA)+"/" + String.format(Locale.CHINA, "%.1f", refresh.data.voltageB)+ "/" + String.format(Locale.CHINA, "%.1f", refresh.data.voltageC));
        mTextCurrent.setText(String.format(Locale.CHINA, "%.2f", refresh.data.currentA)+"/" + String.format(Locale.CHINA, "%.2f", refresh.data.currentB)+ "/" + String.format(Locale.CHINA, "%.2f", refresh.data.currentC));
        // An energy fee of 12.5 and a service fee of 3.2 show as "15.70".
        mTextCost.setText(String.format(Locale.CHINA, "%.2f", (refresh.data.yiChongDianFei+refresh.data.yiChongDianFuWuFei)));
        mTextElectric.setText(String.format(Locale.CHINA, "%.2f", refresh.data.yiChongDianLiang));
        //设置百分比UI
        if(mChargePercent != refresh.data.soc){
            setCurrentChargeValue(mChargePercent);
        }

        mTextChargeTip.setText(String.format(Locale.CHINA,"正在充电，已充%d分钟，充电完成后会通知您",refresh.data.min));
        // The normal text colour here undoes the red set by an earlier failed refresh.
        mTextChargeTip.setTextColor(ContextCompat.getColor(this, R.color.tj_text_content_6));
        // The mode text is redrawn on each poll, which also fills it for sessions opened from the
        // charging intent, where mStartCallback never ran.
        mTextChargeMode.setText(getChargeMethodSpan(mChargeType,mChargeNum));
        mLinearStopCode.setVisibility(View.VISIBLE);
        mTexStopCode.setText(refresh.data.stopCode);

    }


    //充电提示框
    private void chargeStateDialog(String mTitle,String msg){
        // No dialog appears while finishing or once the bill is up, and only the first result
        // dialog is created, so later calls keep its first title and message.
        if(isFinishing() || mBill != null)return;
        if(mDialog == null){
            mDialog = new DialogResult(this,true,mTitle,msg);
            mDialog.show();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mBill != null){
                        mBill.dismiss();
                    }
                    // Dismissal returns the launching intent with result code 3376 and closes the
                    // screen.
                    Intent intent = getIntent();
                    setResult(3376,intent);
                    finish();
                }
            });
        }
    }

    //显示充电账单
    public void showBillDialog(JsonOrder refresh){
        // Shows the settled bill unless the activity is finishing or a dialog already exists; like
        // the result dialog, dismissing it finishes with 3376.
        if(isFinishing() || mDialog != null || mBill != null)return;
        mBill = new DialogBill(this,refresh);
        mBill.show();
        mBill.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(mDialog != null){
                    mDialog.dismiss();
                }
                Intent intent = getIntent();
                setResult(3376,intent);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply from the custom-charge screen counts, and both the method and
        // limit extras must be present, with -1 marking a missing one.
        if(requestCode == ActivityChargingAc.REQUEST_CODE && resultCode == RESULT_OK) {
            int mIntMethod = data.getIntExtra("mMethod", -1);
            int mIntLimit = data.getIntExtra("mSelect", -1);
            if(mIntMethod != -1 && mIntLimit != -1){
                showMyProgressDialog(true,false,"正在请求中......");
                // Both are stored before the request so mStartCallback can build the mode text;
                // method 3 with limit 50 gives the money template filled with 50.
                mChargeType = mIntMethod;
                mChargeNum = mIntLimit;
                mRequest = APIForOkhttp.startCharge(mPileSn, mGunNum, mIntMethod, mIntLimit, mTcu, mStartCallback);
            }

        }
    }

    // 充电模式实际变化
    public static SpannableString getChargeMethodSpan(int mode,int value){
        // Builds the styled mode line: the five-character label in grey 13dp, the mode name and
        // opening bracket in black 14dp, the limit and unit in orange 14dp, and the closing
        // bracket in black.
        SpannableString span;
        switch (mode) {
            case 1: //按电量
                // With mode 1 and value 30 the string has 15 characters: 0–5 is the label, 5–11
                // the mode name with its bracket, 11–14 the digits and unit, and 14–15 the closing
                // bracket; more digits only move the last two boundaries, which are measured from
                // the end.
                span = new SpannableString(String.format(Locale.CHINA,STR_CHARGE_MODE_ENERGY,value));
                span.setSpan(new AbsoluteSizeSpan(13,true),0,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(102,102,102)),0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14,true),5,11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK),5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(241,162,37)), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);break;
            case 2: //时间充电
                // The time unit has two characters, so with value 60 the orange span from 11 to
                // length-1 covers the number and both unit characters.
                span = new SpannableString(String.format(Locale.CHINA,STR_CHARGE_MODE_TIME,value));
                span.setSpan(new AbsoluteSizeSpan(13,true),0,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(102,102,102)),0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14,true),5,11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK),5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(241,162,37)), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);break;
            case 3: //按金额
                span = new SpannableString(String.format(Locale.CHINA,STR_CHARGE_MODE_MONEY,value));
                span.setSpan(new AbsoluteSizeSpan(13,true),0,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(102,102,102)),0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14,true),5,11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK),5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(241,162,37)), 11, span.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);break;
            case 4: //自动充满
                span = new SpannableString(STR_CHARGE_MODE_AUTO);
                // Automatic full has no limit, so only the label (0–5) and the mode name (5–9) are
                // styled, which covers the whole nine-character string.
                span.setSpan(new AbsoluteSizeSpan(13,true),0,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.rgb(102,102,102)),0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14,true),5,9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(Color.BLACK),5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                // Any other code, including -1 from a charging intent without the extra, prints an
                // unknown-mode line with no spans.
                span = new SpannableString("当前模式：未知");
                break;
        }
        return span;
    }
}
